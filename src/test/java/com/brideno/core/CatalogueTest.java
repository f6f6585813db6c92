/*
 * Drives the workouts catalogue on tab 1 of MainActivity against the stub video host: the labels
 * each kind of row shows, playing, previewing, downloading, deleting, purchasing and the chapter
 * views. The VideoHost class rule serves stubs/videos on port 8642 for the whole class, and
 * InAppBilling's static paid flag, which decides whether a purchase goes through, is reset after
 * every test. Rows are built fresh from the list adapter each time they are read, so labels and
 * tags reflect the adapter's current data. Downloads finish off the UI thread, so tests poll with
 * waitFor until the file, label or tag changes.
 */
package com.brideno.core;

import static com.brideno.LynFit.Screens.idle;
import static com.brideno.LynFit.Screens.mainActivityAtTab;
import static com.brideno.LynFit.Screens.shown;
import static com.brideno.LynFit.Screens.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.android.vending.billing.InAppBilling;
import com.brideno.LynFit.MainActivity;
import com.brideno.LynFit.VideoHost;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

	private static final String HOST = "http://localhost:8642/";
	private MainActivity main;
	private ListView list;

	@ClassRule
	public static final VideoHost HOST_RUNNING = new VideoHost();

	@After
	public void storeAnswersUnpaid() {
		// The paid flag is static and would otherwise carry into the next test.
		InAppBilling.setPaid(false);
	}

	private void openCatalogue() {
		// Also called mid-test to stand for a restart: a new main activity shows whether unlocks
		// were stored.
		main = mainActivityAtTab(1);
		list = shown(((LVAGridAllTab) main.getActionBar().getTabAt(1).getTag()).getView(), ListView.class).get(0);
	}

	private View row(int position) {
		// A null convert view makes the adapter inflate a new row, so reading a row never reuses
		// one on screen.
		return list.getAdapter().getView(position, null, list);
	}

	private Button button(int position, int id) {
		return (Button) row(position).findViewById(id);
	}

	/** The row's shown button labels. */
	private String[] labels(int position) {
		View row = row(position);
		Button left = (Button) row.findViewById(R.id.leftButton);
		Button right = (Button) row.findViewById(R.id.rightButton);
		// A hidden left button leaves only the right label, so a free row gives Play alone and a
		// downloadable one gives Play and Download.
		return left.getVisibility() == View.VISIBLE ? new String[] { left.getText().toString(), right.getText().toString() }
				: new String[] { right.getText().toString() };
	}

	private Intent started() {
		return shadowOf(main).getNextStartedActivity();
	}

	private void tapChapter(int position) {
		// Goes through the list's item click listener with id 0, then idles so any download start,
		// toast or purchase posts its result.
		list.performItemClick(row(position), position, 0);
		idle();
	}

	private String chapterTag(int position) {
		// Chapter rows tag downloadSymbol with index|state, such as 0|purchase, which the tests
		// read instead of the icon.
		return (String) row(position).findViewById(R.id.downloadSymbol).getTag();
	}

	@Test
	public void listsTheShippedVideosWithTheLabelsOfTheirKind() {
		openCatalogue();
		// Seven rows; the trailing notes name the kind each checked row stands for.
		assertEquals(7, list.getAdapter().getCount());
		View first = row(0);
		assertEquals("Power 30", ((android.widget.TextView) first.findViewById(R.id.label)).getText().toString());
		assertEquals("A 30 minute full body workout", ((android.widget.TextView) first.findViewById(R.id.sublabel)).getText().toString());
		assertArrayEquals(new String[] { "Play" }, labels(0)); // free
		assertArrayEquals(new String[] { "Play", "Download" }, labels(1)); // freewithdownload
		assertArrayEquals(new String[] { "Preview", "Purchase" }, labels(2)); // unpurchased with a preview
		assertArrayEquals(new String[] { "Details", "Purchase" }, labels(3)); // unpurchased without one
		assertArrayEquals(new String[] { "Preview", "Purchase" }, labels(4)); // BuyAll
		assertArrayEquals(new String[] { "Preview", "Open" }, labels(5)); // goToAnotherView
	}

	@Test
	public void playStreamsPreviewPlaysThePreviewAndDetailsTellsTheVideo() {
		openCatalogue();
		// A free row's right button starts the player with all three qualities and a start time of
		// 0 ms given as a string.
		button(0, R.id.rightButton).performClick();
		Intent play = started();
		assertEquals("com.brideno.LynFit.LVAWatchVideo", play.getComponent().getClassName());
		assertEquals(HOST + "power30.mp4", play.getStringExtra("com.brideno.EXTRA_VIDEO_TITLE_LD"));
		assertEquals(HOST + "power30_sd.mp4", play.getStringExtra("com.brideno.EXTRA_VIDEO_TITLE_SD"));
		assertEquals(HOST + "power30_hd.mp4", play.getStringExtra("com.brideno.EXTRA_VIDEO_TITLE_HD"));
		assertEquals("0", play.getStringExtra("com.brideno.EXTRA_VIDEO_IN_TIME"));

		button(2, R.id.leftButton).performClick();
		assertEquals(HOST + "fatblaster_preview.mp4", started().getStringExtra("com.brideno.EXTRA_VIDEO_TITLE_LD"));

		button(3, R.id.leftButton).performClick();
		AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Recovery Stretch", shadowOf(details).getTitle().toString());
		assertEquals("Cool down and stretch", shadowOf(details).getMessage().toString());
	}

	@Test
	public void downloadBringsTheFileThenPlayOpensItAndDeleteRemovesIt() throws Exception {
		openCatalogue();
		button(1, R.id.rightButton).performClick();
		// The download has landed once the right label reads Delete, and the saved file must match
		// the served bytes.
		waitFor(() -> labels(1)[1].equals("Delete"));
		File file = new File(main.getExternalFilesDir(null), "leancore.mp4");
		assertArrayEquals(Files.readAllBytes(VideoHost.VIDEOS.resolve("leancore.mp4")), Files.readAllBytes(file.toPath()));

		button(1, R.id.leftButton).performClick();
		String played = started().getStringExtra("com.brideno.EXTRA_VIDEO_TITLE_LD");
		assertEquals(file.getPath(), played);
		// Downloads are stored in the app's external files directory.
		assertTrue(played.contains("Android/data"));

		// With the file present the right button deletes it and the row returns to Play and
		// Download.
		button(1, R.id.rightButton).performClick();
		assertFalse(file.exists());
		assertArrayEquals(new String[] { "Play", "Download" }, labels(1));
	}

	@Test
	public void purchaseStaysLockedWhileUnpaidAndUnlocksForGoodOnceTheStoreConfirms() {
		openCatalogue();
		// While unpaid the purchase is refused with a toast and the row keeps its labels.
		button(2, R.id.rightButton).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Not purchased"));
		assertArrayEquals(new String[] { "Preview", "Purchase" }, labels(2));

		InAppBilling.setPaid(true);
		button(2, R.id.rightButton).performClick();
		assertArrayEquals(new String[] { "Play", "Download" }, labels(2));
		// Any purchase also drops Purchase from the BuyAll row, leaving only Preview.
		assertArrayEquals(new String[] { "Preview" }, labels(4)); // BuyAll once a purchase is made

		openCatalogue(); // a restart
		// The unlock must outlive the activity.
		assertArrayEquals(new String[] { "Play", "Download" }, labels(2));
	}

	@Test
	public void buyingTheBuyAllRowUnlocksEveryVideoForGood() {
		openCatalogue();
		InAppBilling.setPaid(true);
		// Buying the BuyAll row unlocks rows 2 and 3 after a restart, and in row 5's chapter view
		// chapter 0 is already playable.
		button(4, R.id.rightButton).performClick();
		openCatalogue(); // a restart
		assertArrayEquals(new String[] { "Play", "Download" }, labels(2));
		assertArrayEquals(new String[] { "Play", "Download" }, labels(3));
		button(5, R.id.rightButton).performClick();
		assertEquals("0|play", chapterTag(0));
	}

	@Test
	public void aDownloadThatLandsRedrawsTheListOnScreen() throws Exception {
		openCatalogue();
		button(1, R.id.rightButton).performClick();
		// The chapter view is opened before the download lands; when it lands the list is redrawn
		// yet must keep showing the chapters.
		button(5, R.id.rightButton).performClick(); // Open, before the download lands
		waitFor(new File(main.getExternalFilesDir(null), "leancore.mp4")::exists);
		// Waiting a little longer and idling gives the download's completion time to post its
		// redraw.
		Thread.sleep(200);
		idle();
		assertEquals("0|purchase", chapterTag(0)); // the chapters stay
		// The first shown button in the window is the chapter view's Back button.
		shown(list.getRootView(), Button.class).get(0).performClick(); // Back
		assertArrayEquals(new String[] { "Play", "Delete" }, labels(1));
	}

	@Test
	public void openShowsOneVideosChaptersWhoseIconsPurchaseThenPlayFromTheChapterStart() {
		openCatalogue();
		// Six chapter rows, of which row 4 is blank.
		button(5, R.id.rightButton).performClick();
		assertEquals(6, list.getAdapter().getCount());
		assertEquals("0|purchase", chapterTag(0));
		tapChapter(0);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Not purchased"));
		tapChapter(4); // a blank row does nothing
		assertNull(started());

		InAppBilling.setPaid(true);
		// Once paid, tapping a locked chapter buys it and the chapters turn to play; playing
		// chapter 1 starts the whole video at 300000 ms, the chapter's start.
		tapChapter(0);
		assertEquals("1|play", chapterTag(1));
		tapChapter(1);
		Intent play = started();
		assertEquals(HOST + "metabolic.mp4", play.getStringExtra("com.brideno.EXTRA_VIDEO_TITLE_LD"));
		assertEquals("300000", play.getStringExtra("com.brideno.EXTRA_VIDEO_IN_TIME"));

		shown(list.getRootView(), Button.class).get(0).performClick(); // Back
		assertEquals(7, list.getAdapter().getCount());
	}

	@Test
	public void chaptersOfSeparateFilesDownloadThenPlayFromTheFile() throws Exception {
		openCatalogue();
		// Row 6's chapters are separate files: tapping one in the download state fetches it, its
		// tag turns to playfromfile, and a second tap plays the local file.
		button(6, R.id.rightButton).performClick();
		assertEquals("0|download", chapterTag(0));
		tapChapter(0);
		waitFor(() -> chapterTag(0).equals("0|playfromfile"));
		tapChapter(0);
		assertEquals(new File(main.getExternalFilesDir(null), "proteins.mp4").getPath(),
				started().getStringExtra("com.brideno.EXTRA_VIDEO_TITLE_LD"));
	}
}
