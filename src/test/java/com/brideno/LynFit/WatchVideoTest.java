/*
 * Exercises the LVAWatchVideo player activity: which source it picks from the LD, SD and HD
 * extras, how it falls back and records the chosen quality in the default shared preferences, how
 * it plays raw, local and zip-provider titles, and how its completion chain, error dialog and
 * media controller behave. Each test starts the player through player, which puts the three title
 * extras on the intent and runs the activity to resume. The videoDefinition preference persists
 * across launches within a test, so the order of prefer calls and player launches matters. Before
 * each test ShadowMediaPlayer is told every data source is a 60-second medium, so players given
 * any URI can prepare.
 */
package com.brideno.LynFit;

import static com.brideno.LynFit.Screens.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.VideoView;

import com.brideno.core.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class WatchVideoTest {

	private static final String HOST = "http://localhost:8642/";
	private static final String PROVIDER = "content://com.brideno.LynFit.LVAZipUriProvider/";
	/**
	 * The application context is shared by the intents, the preferences and the content resolver
	 * used here.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Before
	public void deviceKnowsTheMedia() {
		// Every data source is reported as 60000 ms long with no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(60000, 0));
	}

	/**
	 * Each call starts a fresh player that reads the three extras as it is set up; empty or null
	 * extras stand for a quality the title lacks, as the fallback cases below use.
	 */
	private ActivityController<LVAWatchVideo> player(String ld, String sd, String hd) {
		Intent intent = new Intent(context, LVAWatchVideo.class).putExtra("com.brideno.EXTRA_VIDEO_TITLE_LD", ld)
				.putExtra("com.brideno.EXTRA_VIDEO_TITLE_SD", sd).putExtra("com.brideno.EXTRA_VIDEO_TITLE_HD", hd);
		return Robolectric.buildActivity(LVAWatchVideo.class, intent).setup();
	}

	private static VideoView videoView(LVAWatchVideo activity) {
		return (VideoView) activity.findViewById(R.id.videoview);
	}

	/**
	 * ShadowVideoView records the last URI handed to the video view, which is the source the
	 * activity chose.
	 */
	private static String source(LVAWatchVideo activity) {
		return shadowOf(videoView(activity)).getVideoURIString();
	}

	private void prefer(String definition) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("videoDefinition", definition).commit();
	}

	private String preferred() {
		return PreferenceManager.getDefaultSharedPreferences(context).getString("videoDefinition", null);
	}

	/** As VideoView does on a device once it has opened the media. */
	private static LVAWatchVideo anchored(ActivityController<LVAWatchVideo> controller) {
		// Tests that touch the controller's views or its error dialog call this first, so the
		// controller has an anchor as it would on a device.
		controller.get().mc.setAnchorView(videoView(controller.get()));
		return controller.get();
	}

	/**
	 * Only direct children of the media controller are searched, and the first child of the type
	 * wins.
	 */
	private static <T extends View> T controllerChild(LVAWatchVideo activity, Class<T> type) {
		for (int i = 0; i < activity.mc.getChildCount(); i++) {
			if (type.isInstance(activity.mc.getChildAt(i))) {
				return type.cast(activity.mc.getChildAt(i));
			}
		}
		throw new AssertionError("No " + type.getSimpleName() + " in the controller");
	}

	@Test
	public void streamsPlayTheQualityThePreferenceAsksForOrFallBackAndWriteItDown() {
		// With no preference stored, the HD stream is chosen.
		assertEquals(HOST + "hd.mp4", source(player(HOST + "ld.mp4", HOST + "sd.mp4", HOST + "hd.mp4").get()));

		prefer("SD");
		assertEquals(HOST + "sd.mp4", source(player(HOST + "ld.mp4", HOST + "sd.mp4", HOST + "hd.mp4").get()));

		prefer("HD");
		// HD is asked for but missing, so the player falls back to SD and overwrites the
		// preference with SD.
		assertEquals(HOST + "sd.mp4", source(player(HOST + "ld.mp4", HOST + "sd.mp4", "").get()));
		assertEquals("SD", preferred());

		// With only LD available the player falls back again, and LD becomes the stored
		// preference.
		assertEquals(HOST + "ld.mp4", source(player(HOST + "ld.mp4", "", "").get()));
		assertEquals("LD", preferred());

		prefer("HD"); // a stream started with its LD title alone, as the about tab starts one
		// Null SD and HD extras fall back to LD just as empty ones do, even with HD preferred.
		assertEquals(HOST + "ld.mp4", source(player(HOST + "ld.mp4", null, null).get()));
	}

	@Test
	public void offlineStreamsAskToCheckTheConnectionAndClose() {
		// A null active network makes the player treat streams as offline.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		LVAWatchVideo activity = player(HOST + "ld.mp4", "", "").get();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Please check your internet connection and try again later.", shadowOf(dialog).getMessage().toString());
		// The OK button's handler finishes the activity once the looper runs.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void localTitlesPlayFromRawFromTheirFileOrThroughTheProvider() {
		// A name found among the raw resources plays as an android.resource URI without its
		// extension, a full file path plays as given, and any other name goes through the zip
		// content provider.
		assertEquals("android.resource://com.brideno.LynFit/raw/intro", source(player("intro.webm", null, null).get()));
		String downloaded = context.getExternalFilesDir(null) + "/leancore.mp4";
		assertEquals(downloaded, source(player(downloaded, null, null).get()));
		assertEquals(PROVIDER + "clip.mp4", source(player("clip.mp4", null, null).get()));
	}

	@Test
	public void providerOpensTheEntryOfTheExpansionZip() throws Exception {
		byte[] clip = "a clip from the expansion file".getBytes("UTF-8");
		ShadowEnvironment.addExternalDir("sdcard"); // the device's shared storage, where its OBB folder is
		// The provider reads entries out of the main expansion file in the OBB directory, so the
		// test writes one as a zip with a single clip.mp4 entry.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(context.getObbDir(), "main.1.com.brideno.LynFit.obb")))) {
			zip.putNextEntry(new ZipEntry("clip.mp4"));
			zip.write(clip);
		}
		try (InputStream in = context.getContentResolver().openInputStream(Uri.parse(PROVIDER + "clip.mp4"))) {
			assertArrayEquals(clip, in.readAllBytes());
		}
		// An entry the zip lacks must surface as FileNotFoundException from openInputStream.
		try {
			context.getContentResolver().openInputStream(Uri.parse(PROVIDER + "missing.mp4"));
			fail("missing.mp4 opened");
		} catch (FileNotFoundException expected) {
		}
	}

	@Test
	public void completionPlaysTheNextTitleAndClosesAfterTheLast() {
		// A comma-separated LD title is a playlist; part2, given without an extension, plays as
		// part2.mp4. Each completion advances one title, and completion of the last finishes the
		// activity.
		LVAWatchVideo activity = player("part1.mp4,part2,part3.mp4", null, null).get();
		MediaPlayer.OnCompletionListener completion = shadowOf(videoView(activity)).getOnCompletionListener();
		completion.onCompletion(null);
		assertEquals(PROVIDER + "part2.mp4", source(activity));
		completion.onCompletion(null);
		assertEquals(PROVIDER + "part3.mp4", source(activity));
		assertFalse(activity.isFinishing());
		completion.onCompletion(null);
		assertTrue(activity.isFinishing());

		// A playlist of full stream URLs advances the same way.
		LVAWatchVideo streams = player(HOST + "part1.mp4," + HOST + "part2.mp4", "", "").get();
		shadowOf(videoView(streams)).getOnCompletionListener().onCompletion(null);
		assertEquals(HOST + "part2.mp4", source(streams));
	}

	@Test
	public void anErrorOnHdShowsItsDialogAndSwitchesToLd() throws Exception {
		LVAWatchVideo activity = anchored(player(HOST + "ld.mp4", HOST + "sd.mp4", HOST + "hd.mp4"));
		// A standalone player stands in as the failed one: its shadow emulates invalid-state rules
		// and sits in ERROR, so the reset and restart the activity performs must follow real state
		// transitions.
		MediaPlayer mediaPlayer = new MediaPlayer();
		shadowOf(mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		shadowOf(mediaPlayer).setState(ShadowMediaPlayer.State.ERROR); // as the failed player is
		// The listener must return true to report the error as handled.
		assertTrue(shadowOf(videoView(activity)).getOnErrorListener().onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0));

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Error playing HD version", shadowOf(dialog).getTitle().toString());
		// The negative button switches to LD: the preference becomes LD, and the same media player
		// is given the LD URL and ends up playing.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		assertEquals("LD", preferred());
		assertEquals(DataSource.toDataSource(context, Uri.parse(HOST + "ld.mp4")), shadowOf(mediaPlayer).getDataSource());
		assertTrue(mediaPlayer.isPlaying());
	}

	@Test
	public void theSavedPositionIsRestoredOnRecreation() {
		// The position sought before recreation must survive into the new activity instance
		// through the saved state.
		ActivityController<LVAWatchVideo> controller = player(HOST + "ld.mp4", "", "");
		videoView(controller.get()).seekTo(42000);
		controller.recreate();
		assertEquals(42000, videoView(controller.get()).getCurrentPosition());
	}

	@Test
	public void aTouchShowsTheControllerWhoseDropdownChangesQualityAtTheSameTime() {
		LVAWatchVideo activity = anchored(player(HOST + "ld.mp4", HOST + "sd.mp4", HOST + "hd.mp4"));
		// The controller starts hidden and a touch on the activity shows it.
		assertEquals(View.GONE, activity.mc.getVisibility());
		activity.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 10, 10, 0));
		assertEquals(View.VISIBLE, activity.mc.getVisibility());

		// The dropdown lists all three qualities with HD selected; choosing position 1, SD, stores
		// SD, saves the 30000 ms position under currentVideoTime and switches the source to the SD
		// stream.
		Spinner quality = controllerChild(activity, Spinner.class);
		assertEquals(3, quality.getAdapter().getCount());
		assertEquals("HD", quality.getSelectedItem());
		videoView(activity).seekTo(30000);
		quality.setSelection(1);
		idle();
		assertEquals("SD", preferred());
		assertEquals(30000, PreferenceManager.getDefaultSharedPreferences(context).getInt("currentVideoTime", 0));
		assertEquals(HOST + "sd.mp4", source(activity));
	}

	@Test
	public void theFullScreenButtonPutsTheVideoAloneOnTheScreenAtTheSameTime() {
		LVAWatchVideo activity = anchored(player(HOST + "ld.mp4", "", ""));
		VideoView video = videoView(activity);
		video.seekTo(12000);
		// The controller's image button makes the video view the first child of the content view,
		// keeping the 12000 ms position and playing on.
		controllerChild(activity, ImageButton.class).performClick();
		assertEquals(video, ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals(12000, video.getCurrentPosition());
		assertTrue(video.isPlaying());
	}

	@Test
	public void theFullScreenButtonWorksOnTheNextVideoOfAList() {
		// After completion moves a local playlist to its second title, the anchor is set again and
		// full screen must still keep the 5000 ms position and keep playing.
		LVAWatchVideo activity = player("part1.mp4,part2", null, null).get();
		shadowOf(videoView(activity)).getOnCompletionListener().onCompletion(null);
		activity.mc.setAnchorView(videoView(activity));
		videoView(activity).seekTo(5000);
		controllerChild(activity, ImageButton.class).performClick();
		assertEquals(videoView(activity), ((android.view.ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0));
		assertEquals(5000, videoView(activity).getCurrentPosition());
		assertTrue(videoView(activity).isPlaying());
	}
}
