package com.brideno.LynFit;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** Test helpers: MainActivity at a tab, the looper, and the views on screen. */
public class Screens {

	public static MainActivity mainActivityAtTab(int tab) {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ActionBar actionBar = activity.getActionBar();
		actionBar.selectTab(actionBar.getTabAt(tab));
		idle();
		return activity;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets the UI thread run until the condition holds, e.g. a download has landed. */
	public static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			idle();
		}
		if (!condition.getAsBoolean()) {
			throw new AssertionError("Timed out");
		}
	}

	/** The shown views of that type under root, in drawing order. */
	public static <T extends View> List<T> shown(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (root.isShown() && type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(shown(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** The texts of the shown TextViews (buttons included) under root. */
	public static List<String> texts(View root) {
		List<String> texts = new ArrayList<String>();
		for (TextView view : shown(root, TextView.class)) {
			texts.add(view.getText().toString());
		}
		return texts;
	}

	/** The shown TextView or button under root with exactly that text. */
	public static TextView withText(View root, String text) {
		for (TextView view : shown(root, TextView.class)) {
			if (view.getText().toString().equals(text)) {
				return view;
			}
		}
		throw new AssertionError("No shown view says " + text + " in " + texts(root));
	}
}
