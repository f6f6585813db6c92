/*
 * Checks the two kinds of about tab in MainActivity: the plain tab at index 3 and the segmented
 * tab at index 0. Each test opens the main activity at a tab through Screens.mainActivityAtTab,
 * reaches the tab's fragment through the tag on its action bar tab, and inspects only its shown
 * views. The HTML pane is read back from the last loadDataWithBaseURL call on the single shown
 * WebView, so the assertions see exactly the markup the tab generated.
 */
package com.brideno.core;

import static com.brideno.LynFit.Screens.mainActivityAtTab;
import static com.brideno.LynFit.Screens.shown;
import static com.brideno.LynFit.Screens.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.brideno.LynFit.LVAWatchVideo;
import com.brideno.LynFit.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AboutTabsTest {

	/**
	 * Fails unless exactly one WebView is shown, then returns the data last loaded into it.
	 */
	private static String html(View root) {
		List<WebView> panes = shown(root, WebView.class);
		assertEquals(1, panes.size());
		return shadowOf(panes.get(0)).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void plainTabShowsItsFramedHtmlFromTheDefaultsOverItsBackground() {
		MainActivity main = mainActivityAtTab(3);
		View root = ((LVAAboutTabPlain) main.getActionBar().getTabAt(3).getTag()).getView();
		// Width comes first and height second, in pixels; font sizes scale with the height,
		// heading at 0.07 and body at 0.037, rounded, so an 800 px height gives 56px and 30px.
		int[] screen = LVATabUtilities.getScreenSize(main);

		String html = html(root);
		assertTrue(html.contains("Meet Lyn"));
		assertTrue(html.contains("font-size:" + Math.round(screen[1] * 0.07) + "px"));
		assertTrue(html.contains("font-size:" + Math.round(screen[1] * 0.037) + "px"));
		assertTrue(html.contains("color:#1e1e1e"));
		// properties_tab3 has no CellWidthiPhone, so the pane takes the default 0.9 of the width
		WebView pane = shown(root, WebView.class).get(0);
		assertEquals(Math.round(0.9 * screen[0]), pane.getLayoutParams().width);
		// The frame is the first child of the pane's RelativeLayout, drawn with a GradientDrawable
		// and wider than the pane so it shows around it.
		TextView frame = (TextView) ((RelativeLayout) pane.getParent()).getChildAt(0);
		assertTrue(frame.getBackground() instanceof GradientDrawable);
		assertTrue(frame.getLayoutParams().width > pane.getLayoutParams().width);
		// The root's first child carries the tab's portrait background, checked by the resource it
		// was created from.
		assertEquals(main.getResources().getIdentifier("background7portrait", "drawable", main.getPackageName()),
				shadowOf(((ViewGroup) root).getChildAt(0).getBackground()).getCreatedFromResId()); // in support's wrapper
	}

	@Test
	public void plainTabIntroButtonOpensThePlayerAndSocialButtonsOpenTheirLinks() {
		MainActivity main = mainActivityAtTab(3);
		View root = ((LVAAboutTabPlain) main.getActionBar().getTabAt(3).getTag()).getView();

		// withText fails unless a shown view reads exactly this text.
		withText(root, "Play intro video").performClick();
		Intent play = shadowOf(main).getNextStartedActivity();
		assertEquals(LVAWatchVideo.class.getName(), play.getComponent().getClassName());
		// The intro plays in the full-screen player, with its raw name as the LD title.
		assertEquals("intro.webm", play.getStringExtra("com.brideno.EXTRA_VIDEO_TITLE_LD"));

		// The social buttons are taken in drawing order inside socialButtons, and each click must
		// start a view intent for the matching link.
		List<ImageButton> social = shown(root.findViewById(R.id.socialButtons), ImageButton.class);
		String[] links = { "https://www.facebook.com/LynFit", "https://twitter.com/LynFit", "https://www.youtube.com/LynFit" };
		assertEquals(links.length, social.size());
		for (int i = 0; i < links.length; i++) {
			social.get(i).performClick();
			Intent open = shadowOf(main).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, open.getAction());
			assertEquals(links[i], open.getDataString());
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // a sandbox of its own, as a new process: the tab is shown for the first time
	public void plainTabRebuildsItselfOnceWhenFirstShown() {
		// Under native graphics the test runs in a sandbox of its own, so the tab shows for the
		// first time; it logs its background setup under the BRIDENO tag each time it builds, so
		// two entries mean exactly one rebuild.
		mainActivityAtTab(3);
		long builds = ShadowLog.getLogsForTag("BRIDENO").stream()
				.filter(log -> log.msg.equals("Setting up background for LVAAboutTabPlain")).count();
		assertEquals(2, builds);
	}

	@Test
	public void segmentedTabTitlesTheBarAndTappingASegmentReplacesThePane() {
		MainActivity main = mainActivityAtTab(0);
		View root = ((LVAAboutTabSegmentedController) main.getActionBar().getTabAt(0).getTag()).getView();
		// Showing the segmented tab sets the action bar title.
		assertEquals("LynFit", main.getActionBar().getTitle());
		assertTrue(html(root).contains("Train at home"));

		// Three segments; the checked one has white text and the others dark text, and a click
		// swaps both the HTML and the colors.
		List<RadioButton> segments = shown(root, RadioButton.class);
		assertEquals(3, segments.size());
		RadioButton program = segments.get(1);
		assertEquals("Program", program.getText().toString());
		assertEquals(Color.WHITE, segments.get(0).getCurrentTextColor());
		assertEquals(Color.parseColor("#1e1e1e"), program.getCurrentTextColor());

		// The click replaces the pane at once, with no idle needed before the HTML is read again.
		program.performClick();
		assertTrue(html(root).contains("The Program"));
		assertFalse(html(root).contains("Train at home"));
		assertEquals(Color.WHITE, program.getCurrentTextColor());
		assertEquals(Color.parseColor("#1e1e1e"), segments.get(0).getCurrentTextColor());
		assertTrue(program.isChecked());
	}

	@Test
	public void segmentedTabPlaysItsIntroVideoInline() {
		MainActivity main = mainActivityAtTab(0);
		LVAAboutTabSegmentedController about = (LVAAboutTabSegmentedController) main.getActionBar().getTabAt(0).getTag();
		// The tab plays its intro in an inline VideoView from the raw resource and starts it, as
		// the START state shows.
		about.playAboutVideo();

		List<VideoView> videos = shown(about.getView(), VideoView.class);
		assertEquals(1, videos.size());
		assertEquals("android.resource://com.brideno.LynFit/raw/intro", shadowOf(videos.get(0)).getVideoURIString());
		assertEquals(ShadowVideoView.START, shadowOf(videos.get(0)).getCurrentVideoState());
	}
}
