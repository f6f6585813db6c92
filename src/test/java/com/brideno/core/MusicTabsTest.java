/*
 * Tests the music tabs: the list tab at index 4 and the grid tab at index 5. The shared
 * playThrough helper taps tracks to play, stop, switch and replay after a track ends, reading the
 * tab's static player and trackCurrentlyPlaying through suppliers so one script serves both tabs.
 * Those static fields outlive each activity and are cleared before every test. The media player
 * shadow makes each track one second long and fails calls made in the wrong state, so a wrong call
 * order inside a tab shows up as a failure. Other tests check the list after switching tabs, both
 * tabs after the activity is recreated, and the grid's column count in portrait and landscape.
 */
package com.brideno.core;

import static com.brideno.LynFit.Screens.idle;
import static com.brideno.LynFit.Screens.mainActivityAtTab;
import static com.brideno.LynFit.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.brideno.LynFit.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class MusicTabsTest {

	@Before
	public void tracksLastOneSecond() {
		// The device's media player: each track is one second long, and calls made in the wrong
		// state fail as they do on a device
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
		// The players are static, so without this a player left by an earlier test, perhaps
		// finished or released, would be reused.
		LVAMusicListTab.player = null;
		LVAMusicGridTab.player = null;
	}

	private static void tap(AbsListView list, int position) {
		// getChildAt counts visible children, so the index equals the adapter position only while
		// the list sits at its top.
		list.performItemClick(list.getChildAt(position), position, 0);
		idle();
	}

	private static boolean iconShown(AbsListView list, int position) {
		return list.getChildAt(position).findViewById(R.id.playingIcon).getVisibility() == View.VISIBLE;
	}

	/** Plays, stops, switches and plays again after a track has ended, as its tab's player shows. */
	private static void playThrough(AbsListView tracks, Supplier<MediaPlayer> player, Supplier<String> playing) {
		tap(tracks, 0);
		assertTrue(player.get().isPlaying());
		assertEquals("warmup.mp3", playing.get());
		assertTrue(iconShown(tracks, 0));

		// A second tap on the playing track stops it and hides its icon.
		tap(tracks, 0);
		assertFalse(player.get().isPlaying());
		assertFalse(iconShown(tracks, 0));

		tap(tracks, 0);
		// Tapping track 0 restarts it, then tapping track 1 switches: the icon moves from row 0 to
		// row 1.
		tap(tracks, 1);
		assertTrue(player.get().isPlaying());
		assertEquals("workout.mp3", playing.get());
		assertFalse(iconShown(tracks, 0));
		assertTrue(iconShown(tracks, 1));

		// Advancing the clock two seconds runs past the one-second track, so completion fires and
		// the player stops; tapping row 0 must then start a new track on that stopped player.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertFalse(player.get().isPlaying());
		tap(tracks, 0);
		assertTrue(player.get().isPlaying());
		assertEquals("warmup.mp3", playing.get());
		assertTrue(iconShown(tracks, 0));
	}

	@Test
	public void listTabPlaysStopsAndSwitchesTracks() {
		MainActivity main = mainActivityAtTab(4);
		View root = ((LVAMusicListTab) main.getActionBar().getTabAt(4).getTag()).getView();
		assertTrue(texts(root).contains("MUSIC"));
		// The first ListView shown under the tab's view holds the tracks.
		AbsListView tracks = com.brideno.LynFit.Screens.shown(root, android.widget.ListView.class).get(0);
		playThrough(tracks, () -> LVAMusicListTab.player, () -> LVAMusicListTab.trackCurrentlyPlaying);
	}

	@Test
	public void listTabOpenedRightAfterTheGridTabShowsItsTracks() {
		MainActivity main = mainActivityAtTab(5);
		// Opening the grid tab first and the list tab second checks that the list still fills in,
		// with its heading and three tracks.
		main.getActionBar().selectTab(main.getActionBar().getTabAt(4));
		idle();
		View root = ((LVAMusicListTab) main.getActionBar().getTabAt(4).getTag()).getView();
		assertTrue(texts(root).containsAll(java.util.Arrays.asList("MUSIC", "Warm Up", "Workout")));
		AbsListView tracks = com.brideno.LynFit.Screens.shown(root, android.widget.ListView.class).get(0);
		assertEquals(3, tracks.getCount());
		tap(tracks, 1);
		assertEquals("workout.mp3", LVAMusicListTab.trackCurrentlyPlaying);
		assertTrue(LVAMusicListTab.player.isPlaying());
	}

	@Test
	public void bothMusicTabsListTheirTracksAgainWhenTheScreenIsRecreated() {
		for (int tab : new int[] { 4, 5 }) {
			ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
			controller.get().getActionBar().selectTab(controller.get().getActionBar().getTabAt(tab));
			idle();
			controller.recreate();
			idle();
			// After recreate, the test finds the view with id 999991000 in the new activity and
			// expects its first list to hold three tracks again.
			View root = controller.get().findViewById(999991000);
			assertEquals(3, com.brideno.LynFit.Screens.shown(root, AbsListView.class).get(0).getCount());
		}
	}

	@Test
	public void gridTabPlaysInOneColumnInPortraitAndTwoInLandscape() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		controller.get().getActionBar().selectTab(controller.get().getActionBar().getTabAt(5));
		idle();
		// The grid is looked up once and asserted on after each configuration change, so the
		// column count must change on that same view.
		GridView grid = (GridView) controller.get().findViewById(999999986);
		assertTrue(texts(grid.getRootView()).contains("MUSIC"));
		assertEquals(1, grid.getNumColumns());
		playThrough(grid, () -> LVAMusicGridTab.player, () -> LVAMusicGridTab.trackCurrentlyPlaying);

		// "+land" adds the landscape qualifier, and configurationChange passes the new
		// configuration to the activity; "+port" later restores one column.
		RuntimeEnvironment.setQualifiers("+land");
		controller.configurationChange(new Configuration(controller.get().getResources().getConfiguration()));
		idle();
		assertEquals(2, grid.getNumColumns());
		RuntimeEnvironment.setQualifiers("+port");
		controller.configurationChange(new Configuration(controller.get().getResources().getConfiguration()));
		idle();
		assertEquals(1, grid.getNumColumns());
	}
}
