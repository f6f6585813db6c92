/*
 * Drives the app's start sequence under Robolectric: the password screen, the splash screen it
 * leads to, and the tabbed main activity the splash opens. Each test builds a fresh activity
 * through Robolectric's activity controller and drains the main looper with Screens.idle, so
 * posted work and dialog clicks take effect before the assertions run. The password tests rely on
 * an accepted password being stored, so a later password screen skips its form and forwards
 * straight to the splash. The splash tests pause the choreographer so animation frames advance
 * only with the looper clock, which keeps the timing checks exact.
 */
package com.brideno.LynFit;

import static com.brideno.LynFit.Screens.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.brideno.core.LVAAboutTabSegmentedController;
import com.brideno.core.LVAGridAllTab;
import com.brideno.core.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartChainTest {

	/**
	 * Runs the password screen through create, start and resume so its views exist before they are
	 * looked up.
	 */
	private LVAPasswordScreen passwordScreen() {
		return Robolectric.buildActivity(LVAPasswordScreen.class).setup().get();
	}

	/**
	 * Idling after the click lets the resulting dialog or started activity settle before the
	 * caller inspects it.
	 */
	private void enter(LVAPasswordScreen screen, String password) {
		((EditText) screen.findViewById(R.id.editText1)).setText(password);
		screen.findViewById(R.id.button1).performClick();
		idle();
	}

	@Test
	public void wrongPasswordIsRefusedAndItsOkEmptiesTheField() {
		LVAPasswordScreen screen = passwordScreen();
		enter(screen, "not the password");

		// A refused password must start no activity at all.
		assertNull(shadowOf(screen).getNextStartedActivity());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Sorry, wrong password", shadowOf(dialog).getTitle().toString());
		// The positive button's handler runs through the looper, so the idle that follows is
		// needed before the emptied field can be seen.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("", ((EditText) screen.findViewById(R.id.editText1)).getText().toString());
	}

	@Test
	public void rightPasswordOpensTheSplashAndIsRemembered() {
		LVAPasswordScreen screen = passwordScreen();
		enter(screen, "lynfit");
		assertEquals(LVASplashScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());

		// A second screen in the same test shares the stored preferences, so it finds the password
		// already accepted and never inflates the form; that is why the field lookup returns null.
		LVAPasswordScreen nextStart = passwordScreen();
		assertNull(nextStart.findViewById(R.id.editText1));
		Intent splash = shadowOf(nextStart).getNextStartedActivity();
		assertEquals(LVASplashScreen.class.getName(), splash.getComponent().getClassName());
		// The flag is tested bitwise because other flags may be set on the same intent.
		assertTrue((splash.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}

	@Test
	public void splashShowsItsImageThenOpensMainActivityAfterFadeInHoldAndFadeOut() {
		ShadowChoreographer.setPaused(true); // frames, like the clock, move only when the test lets time pass
		LVASplashScreen splash = Robolectric.buildActivity(LVASplashScreen.class).setup().get();
		// The splash image is the first child of the splash layout and is identified by the
		// drawable resource it was created from.
		ImageView image = (ImageView) ((ViewGroup) splash.findViewById(R.id.splashScreenLayout)).getChildAt(0);
		assertEquals(splash.getResources().getIdentifier("splash_screenfull", "drawable", splash.getPackageName()),
				shadowOf(image.getDrawable()).getCreatedFromResId());

		// 3999 ms stops just short of the hand-off, and the next step's 20 ms adds the last
		// millisecond plus one frame, so the hand-off comes only after 4000 ms and a frame.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3999));
		assertNull(shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // 1 ms and a frame
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void backDuringTheSplashKeepsTheMainScreenClosed() {
		ShadowChoreographer.setPaused(true);
		ActivityController<LVASplashScreen> controller = Robolectric.buildActivity(LVASplashScreen.class).setup();
		// Back followed by pause, stop and destroy must cancel the pending hand-off; idling 5000
		// ms, past the 4000 ms the previous test needs, shows that no main activity starts.
		controller.get().onBackPressed();
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertNull(shadowOf(controller.get()).getNextStartedActivity());
	}

	@Test
	public void mainActivityShowsEveryConfiguredTabAndSwitchesBetweenThem() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		ActionBar actionBar = main.getActionBar();
		// Titles are compared index by index, so the order of the tabs matters as well as their
		// count.
		String[] titles = { "About", "Workouts", "Extras", "Lyn", "Music", "Music Grid" };
		assertEquals(titles.length, actionBar.getTabCount());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], actionBar.getTabAt(i).getText());
		}
		// Each tab's tag holds its fragment, and the about fragment at index 0 is added when the
		// activity first shows.
		LVAAboutTabSegmentedController about = (LVAAboutTabSegmentedController) actionBar.getTabAt(0).getTag();
		assertTrue(about.isAdded());

		actionBar.selectTab(actionBar.getTabAt(1));
		idle();
		// Selecting tab 1 detaches the about fragment and makes the grid fragment visible.
		assertFalse(about.isAdded());
		assertTrue(((LVAGridAllTab) actionBar.getTabAt(1).getTag()).isVisible());
		// The main activity's setup is expected to have pointed the core module's WatchVideoClass
		// field at this app's player class.
		assertEquals(LVAWatchVideo.class, com.brideno.core.LVATabUtilities.WatchVideoClass);
	}
}
