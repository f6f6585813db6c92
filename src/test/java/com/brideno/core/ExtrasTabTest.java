/*
 * Robolectric tests of the extras tab: each test opens the main activity at tab 2, finds the tab's
 * list, taps rows to bring up a row's overlay of buttons, and checks purchase, streaming, sharing,
 * download, delete and dismissing the overlay. The main and list fields are shared by the helpers
 * and are set only by openExtras, so every test calls it first. The paid flag on InAppBilling is
 * static, and the After method resets it so one test's purchase cannot unlock rows in the next.
 */
package com.brideno.core;

import static com.brideno.LynFit.Screens.idle;
import static com.brideno.LynFit.Screens.mainActivityAtTab;
import static com.brideno.LynFit.Screens.shown;
import static com.brideno.LynFit.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.vending.billing.InAppBilling;
import com.brideno.LynFit.MainActivity;
import com.brideno.LynFit.VideoHost;

import org.junit.After;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ExtrasTabTest {

	/**
	 * Set by openExtras; row and tap read these fields, so both need openExtras to have run.
	 */
	private MainActivity main;
	private ListView list;

	@ClassRule
	public static final VideoHost HOST_RUNNING = new VideoHost();

	@After
	public void storeAnswersUnpaid() {
		InAppBilling.setPaid(false);
	}

	private void openExtras() {
		main = mainActivityAtTab(2);
		// The tab's tag is cast to LVAExtrasTab, and the first ListView shown inside its view is
		// taken as the extras list.
		list = shown(((LVAExtrasTab) main.getActionBar().getTabAt(2).getTag()).getView(), ListView.class).get(0);
	}

	/**
	 * Builds the row from the adapter with no recycled view, so each call shows the adapter's
	 * current state rather than a view built before a click.
	 */
	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Taps the row, then returns its overlay's buttons. */
	private List<Button> tap(int position) {
		list.performItemClick(row(position), position, 0);
		idle();
		// The row is rebuilt after idle because the click changes what the adapter draws; the
		// first child of the overlay view holds the buttons, each cast to Button.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) row(position).findViewById(999999985)).getChildAt(0);
		List<Button> found = new ArrayList<Button>();
		for (int i = 0; i < buttons.getChildCount(); i++) {
			found.add((Button) buttons.getChildAt(i));
		}
		return found;
	}

	private static int icon(Button button) {
		// Buttons carry no text here, so they are told apart by the resource id their background
		// drawable was created from.
		return shadowOf(button.getBackground()).getCreatedFromResId();
	}

	@Test
	public void unpurchasedRowOffersOnlyPurchaseWhichUnlocksOnceTheStoreConfirms() {
		openExtras();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Meet Lyn", ((TextView) row(0).findViewById(R.id.musicLabel)).getText().toString());

		// An unbought row offers one button; with the store answering unpaid, clicking it shows a
		// toast starting "Not purchased".
		List<Button> buttons = tap(0);
		assertEquals(1, buttons.size());
		assertEquals("Purchase", buttons.get(0).getText().toString());
		buttons.get(0).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Not purchased"));

		InAppBilling.setPaid(true);
		// Once the store confirms, a purchase click unlocks the row, which then shows three
		// buttons like row 1.
		tap(0).get(0).performClick();
		assertEquals(3, tap(0).size());
	}

	@Test
	public void streamDownloadPlayDeleteAndShareActOnTheHighlightedVideo() throws Exception {
		openExtras();
		List<Button> buttons = tap(1);
		// Row 1 is bought and not downloaded: its buttons are play, download and share (forward
		// icon), in that order.
		assertEquals(R.drawable.ic_action_play_no_transparency, icon(buttons.get(0)));
		assertEquals(R.drawable.ic_action_download_no_transparency, icon(buttons.get(1)));
		assertEquals(R.drawable.ic_action_forward_no_transparency, icon(buttons.get(2)));

		buttons.get(0).performClick();
		assertEquals("http://localhost:8642/kitchen.mp4", shadowOf(main).getNextStartedActivity().getStringExtra("com.brideno.EXTRA_VIDEO_TITLE_LD"));

		buttons.get(2).performClick();
		Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("In the Kitchen - http://localhost:8642/kitchen.mp4", share.getStringExtra(Intent.EXTRA_TEXT));

		buttons.get(1).performClick();
		File file = new File(main.getExternalFilesDir(null), "kitchen.mp4");
		// The download finishes asynchronously, so the test polls until the file exists and no row
		// is highlighted (-1).
		waitFor(() -> file.exists() && LVAExtrasViewArrayAdapter.getHighlightedItem() == -1);
		buttons = tap(1);
		assertEquals(R.drawable.ic_action_play_no_transparency, icon(buttons.get(0)));
		// After the download, the second button becomes discard, and play passes the local file
		// path instead of the URL.
		assertEquals(R.drawable.ic_action_discard_no_transparency, icon(buttons.get(1)));
		buttons.get(0).performClick();
		assertEquals(file.getPath(), shadowOf(main).getNextStartedActivity().getStringExtra("com.brideno.EXTRA_VIDEO_TITLE_LD"));

		buttons.get(1).performClick();
		// Discard deletes the file straight away, and the row offers download again.
		assertFalse(file.exists());
		assertEquals(R.drawable.ic_action_download_no_transparency, icon(tap(1).get(1)));
	}

	@Test
	public void tappingTheOverlayRemovesIt() {
		openExtras();
		tap(1);
		View highlighted = row(1);
		highlighted.findViewById(999999985).performClick();
		// Both the tapped row view and a freshly built row lack the overlay, so its removal holds
		// in the adapter and not only in the clicked view.
		assertNull(highlighted.findViewById(999999985));
		assertNull(row(1).findViewById(999999985));
	}
}
