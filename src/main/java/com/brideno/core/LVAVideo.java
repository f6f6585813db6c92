package com.brideno.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;

/**
 * One line of a tabNdata file, fields split by "|":
 * filename|displayName|subtitle|productId|videoType|previewVideo|thumbnail|streamLD|streamSD|streamHD|inTime
 * Missing trailing fields are empty; inTime (ms, for chapters) defaults to 0.
 */
public class LVAVideo {

	private final String[] fields = new String[11];
	private final boolean purchased;

	public LVAVideo(Context context, String line) {
		String[] values = line.split("\\|", -1);
		for (int i = 0; i < fields.length; i++) {
			fields[i] = i < values.length ? values[i].trim() : "";
		}
		if (fields[10].length() == 0) {
			fields[10] = "0";
		}
		// "free" and "freewithdownload" count as purchased; others once the store has confirmed them
		// or a BuyAll row's product.
		SharedPreferences purchases = PreferenceManager.getDefaultSharedPreferences(context);
		purchased = getProductId().equals("free") || getProductId().equals("freewithdownload")
				|| purchases.getBoolean("purchased_" + getProductId(), false) || purchases.getBoolean("purchasedAll", false);
	}

	public String getFilename() {
		return fields[0];
	}

	public String getDisplayName() {
		return fields[1];
	}

	public String getSubtitle() {
		return fields[2];
	}

	public String getProductId() {
		return fields[3];
	}

	public String getVideoType() {
		return fields[4];
	}

	public String getPreviewVideo() {
		return fields[5];
	}

	/** The drawable id of the thumbnail named in the data, 0 when there is none. */
	public int getThumbnail(Context context) {
		return context.getResources().getIdentifier(fields[6], "drawable", context.getPackageName());
	}

	public String getStreamLD() {
		return fields[7];
	}

	public String getStreamSD() {
		return fields[8];
	}

	public String getStreamHD() {
		return fields[9];
	}

	public String getInTime() {
		return fields[10];
	}

	public boolean getPurchased() {
		return purchased;
	}

	/** The video's file in the app's external files folder (under Android/data). */
	public File getDownloadFile(Context context) {
		return new File(context.getExternalFilesDir(null), getFilename());
	}

	/** 2 when the video's file is in the download folder, 4 when it is not. */
	public int isDownloaded(Context context) {
		return getDownloadFile(context).exists() ? 2 : 4;
	}
}
