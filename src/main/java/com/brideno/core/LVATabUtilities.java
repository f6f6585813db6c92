package com.brideno.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.FileUtils;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.vending.billing.InAppBilling;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shared helpers of the tabs: configuration files from res/raw, screen facts, and what the
 * catalogue and extras tabs do with a video (play, download, delete, purchase).
 */
public class LVATabUtilities {

	/** The activity the tabs open to play a video; the app sets it at start. */
	public static Class<?> WatchVideoClass;

	/** properties_app, loaded by the app at start so getAppProperty needs no Context. */
	public static Map<String, String> appProperties = new HashMap<String, String>();

	/**
	 * The Key=Value pairs, one a line, of the raw resource of that name; an empty map when there
	 * is no such resource.
	 */
	public static Map<String, String> readPropertiesFile(Context context, String name) {
		Map<String, String> pairs = new HashMap<String, String>();
		for (String line : readRawLines(context, name)) {
			int equals = line.indexOf('=');
			if (equals > 0) {
				pairs.put(line.substring(0, equals).trim(), line.substring(equals + 1).trim());
			}
		}
		return pairs;
	}

	/** One LVAVideo a non-blank line of the raw resource of that name. */
	public static LVAVideo[] readVideoVariables(Context context, String name) {
		List<LVAVideo> videos = new ArrayList<LVAVideo>();
		for (String line : readRawLines(context, name)) {
			if (line.trim().length() > 0) {
				videos.add(new LVAVideo(context, line));
			}
		}
		return videos.toArray(new LVAVideo[videos.size()]);
	}

	private static List<String> readRawLines(Context context, String name) {
		List<String> lines = new ArrayList<String>();
		int id = context.getResources().getIdentifier(name, "raw", context.getPackageName());
		if (id == 0) {
			return lines;
		}
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(id), "UTF-8"));
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				lines.add(line);
			}
			reader.close();
		} catch (IOException e) {
			Log.e("BRIDENO", "Could not read " + name, e);
		}
		return lines;
	}

	public static String getAppProperty(String key) {
		return appProperties.get(key);
	}

	public static int[] getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new int[] { metrics.widthPixels, metrics.heightPixels };
	}

	public static float getScreenDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/** The screen-layout size as one of the literals "small", "normal", "large", "xlarge", "undefined". */
	public static String getDeviceSizeCategory(Context context) {
		switch (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) {
		case Configuration.SCREENLAYOUT_SIZE_SMALL:
			return "small";
		case Configuration.SCREENLAYOUT_SIZE_NORMAL:
			return "normal";
		case Configuration.SCREENLAYOUT_SIZE_LARGE:
			return "large";
		case Configuration.SCREENLAYOUT_SIZE_XLARGE:
			return "xlarge";
		default:
			return "undefined";
		}
	}

	public static boolean isConnected(Context context) {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	/** TabBackground names the landscape drawable; portrait uses the one with "portrait" appended. */
	public static void setUpTabBackgroundFINAL(Activity activity, RelativeLayout layout, Map<String, String> viewProperties) {
		String background = viewProperties.get("TabBackground");
		if (background != null) {
			if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				background = background + "portrait";
			}
			layout.setBackgroundResource(activity.getResources().getIdentifier(background, "drawable", activity.getPackageName()));
		}
	}

	public static boolean hasAboutVideo(Map<String, String> viewProperties) {
		return viewProperties.get("AboutVideo") != null;
	}

	public static boolean hasSocialMediaButtons(Map<String, String> viewProperties) {
		return viewProperties.get("SocialMediaButtons") != null;
	}

	/**
	 * One button per network in SocialMediaButtons (e.g. "facebook,twitter"), showing the drawable
	 * of that name and opening the link under the network's name plus "URL".
	 */
	public static LinearLayout socialMediaButtonLayout(final Activity activity, Map<String, String> viewProperties) {
		LinearLayout row = new LinearLayout(activity);
		String sizeKey = getDeviceSizeCategory(activity).equals("large") || getDeviceSizeCategory(activity).equals("xlarge")
				? "SocialButtonSizeiPad" : "SocialButtonSizeiPhone";
		int size = (int) (Integer.parseInt(viewProperties.get(sizeKey)) * getScreenDensity(activity) + 0.5f);
		for (String network : viewProperties.get("SocialMediaButtons").split(",")) {
			ImageButton button = new ImageButton(activity);
			button.setBackgroundResource(activity.getResources().getIdentifier(network.trim(), "drawable", activity.getPackageName()));
			button.setLayoutParams(new LinearLayout.LayoutParams(size, size));
			final Uri link = Uri.parse(viewProperties.get(network.trim() + "URL"));
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					activity.startActivity(new Intent(Intent.ACTION_VIEW, link));
				}
			});
			row.addView(button);
		}
		return row;
	}

	/** True when every chapter that names a file names the same one. */
	public static boolean singleFullVideo(LVAVideo[] videos) {
		String filename = null;
		for (LVAVideo video : videos) {
			if (video.getFilename().length() > 0) {
				if (filename != null && !filename.equals(video.getFilename())) {
					return false;
				}
				filename = video.getFilename();
			}
		}
		return true;
	}

	public static boolean alreadyMadeAPurchase(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("alreadyMadeAPurchase", false);
	}

	/** Plays the downloaded file when there is one, else the stream. */
	public static void playVideo(Activity activity, LVAVideo video) {
		if (video.isDownloaded(activity) == 2) {
			playVideoFromFile(activity, video);
		} else {
			streamVideo(activity, video);
		}
	}

	public static void streamVideo(Activity activity, LVAVideo video) {
		watchVideo(activity, video.getStreamLD(), video.getStreamSD(), video.getStreamHD(), video.getInTime());
	}

	public static void playVideoFromFile(Activity activity, LVAVideo video) {
		watchVideo(activity, video.getDownloadFile(activity).getPath(), "", "", video.getInTime());
	}

	public static void previewVideo(Activity activity, LVAVideo video) {
		watchVideo(activity, video.getPreviewVideo(), "", "", "0");
	}

	private static void watchVideo(Activity activity, String titleLD, String titleSD, String titleHD, String inTime) {
		Intent intent = new Intent(activity, WatchVideoClass);
		intent.putExtra("com.brideno.EXTRA_VIDEO_TITLE_LD", titleLD);
		intent.putExtra("com.brideno.EXTRA_VIDEO_TITLE_SD", titleSD);
		intent.putExtra("com.brideno.EXTRA_VIDEO_TITLE_HD", titleHD);
		intent.putExtra("com.brideno.EXTRA_VIDEO_IN_TIME", inTime);
		activity.startActivity(intent);
	}

	/** Fetches the video's stream into the download folder, then runs whenDone on the UI thread. */
	public static void downloadVideo(final Activity activity, final LVAVideo video, final Runnable whenDone) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = video.getDownloadFile(activity);
				File partFile = new File(file.getPath() + ".part");
				try {
					file.getParentFile().mkdirs();
					InputStream in = new URL(video.getStreamLD()).openStream();
					OutputStream out = new FileOutputStream(partFile);
					FileUtils.copy(in, out);
					out.close();
					in.close();
					partFile.renameTo(file);
				} catch (IOException e) {
					Log.e("BRIDENO", "Download failed - " + video.getStreamLD(), e);
					partFile.delete();
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (video.isDownloaded(activity) != 2) {
							Toast.makeText(activity, "Download failed: " + video.getDisplayName(), Toast.LENGTH_LONG).show();
						}
						whenDone.run();
					}
				});
			}
		}).start();
	}

	public static void deleteVideo(Context context, LVAVideo video) {
		video.getDownloadFile(context).delete();
	}

	/**
	 * Asks the store to buy the video's product. A confirmed purchase is recorded on the device,
	 * that of a BuyAll row for every video; an unpaid answer tells the user and leaves the video
	 * locked.
	 */
	public static boolean purchaseVideo(Activity activity, LVAVideo video) {
		if (InAppBilling.purchase(activity, video.getProductId())) {
			PreferenceManager.getDefaultSharedPreferences(activity).edit()
					.putBoolean(video.getVideoType().equals("BuyAll") ? "purchasedAll" : "purchased_" + video.getProductId(), true)
					.putBoolean("alreadyMadeAPurchase", true).commit();
			return true;
		}
		Toast.makeText(activity, "Not purchased: " + video.getDisplayName() + " stays locked", Toast.LENGTH_LONG).show();
		return false;
	}

	public static void showDetails(Activity activity, LVAVideo video) {
		new AlertDialog.Builder(activity).setTitle(video.getDisplayName()).setMessage(video.getSubtitle())
				.setPositiveButton("OK", null).show();
	}
}
