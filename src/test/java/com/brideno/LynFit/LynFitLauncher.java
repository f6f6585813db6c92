package com.brideno.LynFit;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as a device would: the activity the manifest marks as launcher, then each
 * activity the app starts in turn. At the password screen it types -Dpassword=... when given and
 * presses the button; in MainActivity it selects each tab. Every screen's visible texts are
 * printed and a PNG of it saved under target/screens/. It supplies only the device's part: media
 * info for the player and the passing of time.
 * Run: mvn -q test -Dtest=LynFitLauncher [-Dpassword=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LynFitLauncher {

	private int screens;

	@Test
	public void launch() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		String password = System.getProperty("password");
		while (intent != null) {
			Activity activity = start(intent);
			show(activity, activity.getClass().getSimpleName());
			if (activity instanceof LVAPasswordScreen && activity.findViewById(com.brideno.core.R.id.editText1) != null
					&& password != null) {
				((TextView) activity.findViewById(com.brideno.core.R.id.editText1)).setText(password);
				activity.findViewById(com.brideno.core.R.id.button1).performClick();
				idle();
				Dialog dialog = ShadowDialog.getLatestDialog();
				if (dialog != null && dialog.isShowing()) {
					show(dialog.getWindow().getDecorView(), "password dialog");
				}
			}
			if (activity instanceof MainActivity) {
				ActionBar actionBar = activity.getActionBar();
				for (int i = 0; i < actionBar.getTabCount(); i++) {
					actionBar.selectTab(actionBar.getTabAt(i));
					idle();
					show(activity, "tab " + i + " " + actionBar.getTabAt(i).getText());
				}
			}
			// The passing of time, e.g. the splash screen's
			shadowOf(Looper.getMainLooper()).idleFor(30, TimeUnit.SECONDS);
			intent = shadowOf(activity).getNextStartedActivity();
		}
	}

	private Activity start(Intent intent) throws Exception {
		Class<? extends Activity> activityClass = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// While a screen starts, its frames run as time passes, not all at once
		ShadowChoreographer.setPaused(true);
		Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
		// A first frame lays the screen out and starts its animations; then time for it to
		// settle, e.g. the splash image to fade in
		shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
		render(activity.getWindow().getDecorView());
		shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
		ShadowChoreographer.setPaused(false);
		return activity;
	}

	/** A moment passes. */
	private void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
	}

	private void show(Activity activity, String name) throws Exception {
		show(activity.getWindow().getDecorView(), name);
	}

	private void show(View root, String name) throws Exception {
		System.out.println("=== " + name);
		printTexts(root);
		Bitmap bitmap = render(root);
		File file = new File("target/screens", String.format("%02d-%s.png", ++screens, name.replace(' ', '_')));
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("    saved " + file);
	}

	/** Draws a frame as the display would, at the current frame time. */
	private Bitmap render(View root) {
		if (root.getWidth() == 0) { // a dialog's window, which Robolectric leaves unmeasured
			DisplayMetrics screen = root.getResources().getDisplayMetrics();
			root.measure(View.MeasureSpec.makeMeasureSpec(screen.widthPixels, View.MeasureSpec.AT_MOST),
					View.MeasureSpec.makeMeasureSpec(screen.heightPixels, View.MeasureSpec.AT_MOST));
			root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
		}
		Object attachInfo = ReflectionHelpers.getField(root, "mAttachInfo");
		if (attachInfo != null) {
			ReflectionHelpers.setField(attachInfo, "mDrawingTime", SystemClock.uptimeMillis());
		}
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		return bitmap;
	}

	private void printTexts(View view) {
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("    " + ((TextView) view).getText());
		} else if (view instanceof WebView && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
			System.out.println("    " + shadowOf((WebView) view).getLastLoadDataWithBaseURL().data.replaceAll("<[^>]*>", " ").replaceAll("\\s+", " ").trim());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
