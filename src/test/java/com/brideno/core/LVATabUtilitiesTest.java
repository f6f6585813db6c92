/*
 * Tests the static helpers of LVATabUtilities against the app's bundled data files through the
 * Robolectric application context: reading properties and pipe-separated video lines, deciding
 * whether a chapter list is one full video, reporting the screen size category, and failing a
 * download.
 */
package com.brideno.core;

import static com.brideno.LynFit.Screens.waitFor;
import static com.brideno.core.LVATabUtilities.getDeviceSizeCategory;
import static com.brideno.core.LVATabUtilities.readPropertiesFile;
import static com.brideno.core.LVATabUtilities.readVideoVariables;
import static com.brideno.core.LVATabUtilities.singleFullVideo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class LVATabUtilitiesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void propertiesKeepAllAfterTheFirstEqualsSignAndAMissingFileReadsEmpty() {
		Map<String, String> tab3 = readPropertiesFile(context, "properties_tab3");
		// The AboutDesc value itself holds "style=", so the value keeps every '=' after the first
		// one on its line.
		assertTrue(tab3.get("AboutDesc").startsWith("<html><body style=\"color:black;"));
		assertEquals("https://www.facebook.com/LynFit", tab3.get("facebookURL"));
		// A resource name that has no file gives an empty map or an empty array rather than an
		// error.
		assertTrue(readPropertiesFile(context, "properties_tab99").isEmpty());
		assertEquals(0, readVideoVariables(context, "tab99data").length);
	}

	@Test
	public void videoLinesKeepBlankRowsFillMissingFieldsAndCountFreeAsPurchased() {
		LVAVideo[] chapters = readVideoVariables(context, "tab1chapters");
		// Six chapters, the sixth with an empty name: blank lines are kept as entries instead of
		// being skipped.
		assertEquals(6, chapters.length);
		assertEquals("", chapters[5].getDisplayName());
		assertEquals("300000", chapters[1].getInTime());

		LVAVideo[] catalogue = readVideoVariables(context, "tab1data");
		// Fields missing from a line read as "" for the HD stream and "0" for the in time; rows 0
		// and 1 count as purchased while row 2 does not.
		assertEquals("", catalogue[1].getStreamHD());
		assertEquals("0", catalogue[1].getInTime());
		assertTrue(catalogue[0].getPurchased());
		assertTrue(catalogue[1].getPurchased());
		assertFalse(catalogue[2].getPurchased());
	}

	@Test
	public void oneFullVideoIsToldFromChaptersOfSeparateFiles() {
		assertTrue(singleFullVideo(readVideoVariables(context, "tab1chapters")));
		assertFalse(singleFullVideo(readVideoVariables(context, "tab1nutrition")));
	}

	@Test
	public void sizeCategoryIsTheLiteralThatCallersCompareWith() {
		// assertSame checks identity: the method must return the very literal, so callers may
		// compare it with ==; Robolectric's default screen size is normal.
		assertSame("normal", getDeviceSizeCategory(context));
		RuntimeEnvironment.setQualifiers("xlarge");
		assertSame("xlarge", getDeviceSizeCategory(context));
	}

	@Test
	public void aFailedDownloadTellsTheUserAndLeavesNoFile() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A pipe-separated line whose last field is a URL on localhost:8642 that the test expects
		// to fail.
		LVAVideo video = new LVAVideo(activity, "gone.mp4|Gone||free|video|||http://localhost:8642/gone.mp4");
		boolean[] done = { false };
		// downloadVideo works in the background and runs the callback when it ends; the flag is
		// held in an array so the lambda may set it.
		LVATabUtilities.downloadVideo(activity, video, () -> done[0] = true);
		waitFor(() -> done[0]);
		assertEquals("Download failed: Gone", ShadowToast.getTextOfLatestToast());
		assertEquals(4, video.isDownloaded(activity));
		// The partial file, named after the download path plus ".part", must be gone after the
		// failure.
		assertFalse(new File(video.getDownloadFile(activity).getPath() + ".part").exists());
	}
}
