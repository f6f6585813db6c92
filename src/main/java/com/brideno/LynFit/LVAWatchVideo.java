/*
 * Plays one or more videos named in the launching Intent, choosing between low, standard and high
 * definition lists by the "videoDefinition" preference. onCreate splits each comma-separated extra
 * into a title array and picks the list to play. It resolves the first title to a stream, file,
 * raw resource or content-provider URI and starts the VideoView with an LVAMediaController. The
 * activity is its VideoView's listener: onCompletion walks videoCounter through the list,
 * onPrepared applies the start position, and onError falls back to the first LD title. The LD
 * extra is required, since its split has no catch.
 */
package com.brideno.LynFit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.brideno.core.LVAMediaController;
import com.brideno.core.LVATabUtilities;

import java.io.IOException;

public class LVAWatchVideo extends Activity implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener {

	/**
	 * Comma-split copies of the three definition extras; videoTitlesToPlay points at one of them.
	 */
	public String[] videoTitlesToPlay, videoTitlesLD, videoTitlesSD,
			videoTitlesHD;
	/**
	 * Index into videoTitlesToPlay of the video now playing; starts at 0 and only onCompletion
	 * advances it.
	 */
	public int videoCounter;
	/**
	 * Base URI for files served by LVAZipUriProvider, built from the package name in onCreate;
	 * static, so all instances share the latest value.
	 */
	private static Uri CONTENT_URI;
	public LVAMediaController mc;
	/**
	 * Start position in milliseconds; 0 when the extra is missing or not an integer.
	 */
	public int videoInTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LayoutInflater inflater = LayoutInflater.from(this);
		View contentView = inflater.inflate(
				com.brideno.core.R.layout.activity_watch_video, null);

		setContentView(contentView);

		// Get the video url from the Intent
		Intent intent = getIntent();
		String videoTitleLD = intent
				.getStringExtra("com.brideno.EXTRA_VIDEO_TITLE_LD");
		String videoTitleSD = intent
				.getStringExtra("com.brideno.EXTRA_VIDEO_TITLE_SD");
		String videoTitleHD = intent
				.getStringExtra("com.brideno.EXTRA_VIDEO_TITLE_HD");

		// Integer.parseInt throws on a null or non-numeric extra, and the catch turns that into a
		// start at 0.
		try {
			videoInTime = Integer.parseInt(intent
					.getStringExtra("com.brideno.EXTRA_VIDEO_IN_TIME"));
		} catch (Exception e) {
			videoInTime = 0;
		}

		CONTENT_URI = Uri
				.parse("content://" + getPackageName() + ".LVAZipUriProvider");
		Log.d("BRIDENO", "Uri - content://" + getPackageName()
				+ ".LVAZipUriProvider");
		// Split out the multiple files into an array of video titles
		videoTitlesLD = videoTitleLD.split(",");
		// A missing SD or HD extra makes split throw; the catch leaves that array null, which the
		// checks below test for.
		try {
			videoTitlesSD = videoTitleSD.split(",");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			videoTitlesHD = videoTitleHD.split(",");
		} catch (Exception e) {
			e.printStackTrace();
		}

		String videoDefinition = PreferenceManager.getDefaultSharedPreferences(
				this).getString("videoDefinition", "HD");

		// Definition choice applies only to streamed videos; local LD titles play as they are.
		if (videoTitlesLD[0].contains("http")) {
			// Load video files depending on what the user has said she wants
			if (videoDefinition.equals("HD") && videoTitlesHD != null && videoTitlesHD[0].length() > 5) {
				videoTitlesToPlay = videoTitlesHD;
			} else if ((videoDefinition.equals("SD") || videoDefinition
					.equals("HD")) && videoTitlesSD != null && videoTitlesSD[0].length() > 5) {
				PreferenceManager
						.getDefaultSharedPreferences(this).edit()
						.putString("videoDefinition", "SD").commit();
				videoTitlesToPlay = videoTitlesSD;
			} else {
				// If the preference is set to one that isn't available, switch
				// the app preference down to low quality
				PreferenceManager
						.getDefaultSharedPreferences(this).edit()
						.putString("videoDefinition", "LD").commit();
				videoTitlesToPlay = videoTitlesLD;
			}
		} else {
			videoTitlesToPlay = videoTitlesLD;
		}

		Log.d("BRIDENO", "LVAWatchVideo - Playing " + videoTitlesLD[0]);

		VideoView videoView = (VideoView) findViewById(com.brideno.core.R.id.videoview);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnPreparedListener(this);

		// The first title picks the source. An http address streams if online, and a path
		// containing Android/data plays as a file. A name matching a raw resource plays from the
		// package, with the extension dropped, so "intro.mp4" looks up "intro". Anything else goes
		// through the content provider.
		if (videoTitlesToPlay[0].contains("http")) {
			if (LVATabUtilities.isConnected(this)) {
				videoView.setVideoURI(Uri.parse(videoTitlesToPlay[0]));
			} else {
				Log.d("BRIDENO", "Not connected to the internet");
				// Offline, no URI is set and the dialog's OK closes the activity.
				new AlertDialog.Builder(this)
						.setMessage(
								"Please check your internet connection and try again later.")

						.setPositiveButton("OK",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finish();
									}
								}).show();
			}
		} else {
			if (videoTitlesToPlay[0].contains("Android/data")) {
				videoView.setVideoURI(Uri.parse(videoTitlesToPlay[0]));
				ProgressBar progressBar = (ProgressBar) findViewById(com.brideno.core.R.id.progressBar);
				// Local sources hide the progress bar at once; for streams onPrepared hides it.
				progressBar.setVisibility(View.GONE);
			} else {
				if (getResources().getIdentifier(
						videoTitlesToPlay[0].split("\\.")[0], "raw",
						getPackageName()) != 0) {

					Log.d("BRIDENO",
							"Playing video from within the package...");
					String videoPath = "android.resource://" + getPackageName()
							+ "/raw/"
							+ videoTitlesToPlay[0].split("\\.")[0];
					Log.d("BRIDENO", "Video path - " + videoPath);
					videoView.setVideoURI(Uri.parse(videoPath));
					ProgressBar progressBar = (ProgressBar) findViewById(com.brideno.core.R.id.progressBar);
					progressBar.setVisibility(View.GONE);
				} else {
					videoView.setVideoURI(Uri.parse(CONTENT_URI + "/"
							+ videoTitlesToPlay[0]));
					ProgressBar progressBar = (ProgressBar) findViewById(com.brideno.core.R.id.progressBar);
					progressBar.setVisibility(View.GONE);
				}
			}
		}

		// The controller starts hidden; dispatchTouchEvent shows it on any touch.
		mc = new LVAMediaController(this);
		videoView.setMediaController(mc);
		Log.e("BRIDENO", "videoInTime - " + videoInTime);
		// This seek happens before the source is prepared; onPrepared seeks to videoInTime again.
		videoView.seekTo(videoInTime);
		videoView.start();
		mc.setVisibility(View.GONE);
		mc.setVideoView(videoView);

		// Pass the videoTitle to the mediaController
		mc.setVideoFilenameLD(videoTitlesLD[0]);
		if (videoTitlesSD != null) {
			mc.setVideoFilenameSD(videoTitlesSD[0]);
		}
		if (videoTitlesHD != null) {
			mc.setVideoFilenameHD(videoTitlesHD[0]);
		}

		// After recreation, resumes from the position onSaveInstanceState saved under "pos".
		if (savedInstanceState != null) {
			videoView.seekTo(savedInstanceState.getInt("pos"));
			videoView.start();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {

		// On completion of a video we first increase the videoCounter, then we
		// check if we are at the end of the list (if true we
		// need to stop playing the video) else we play the next video.
		videoCounter++;

		// Example: with three titles, finishing the third makes videoCounter 3, equal to the
		// length, so the activity closes.
		if (videoCounter == videoTitlesToPlay.length) {
			finish();
		} else {
			try {
				VideoView videoView = (VideoView) findViewById(com.brideno.core.R.id.videoview);
				// Later streamed videos play from their address; the others go through the content
				// provider, with ".mp4" appended to a title that has no extension.
				String nextTitle = videoTitlesToPlay[videoCounter];
				videoView.setVideoURI(Uri.parse(nextTitle.contains("http") ? nextTitle : CONTENT_URI + "/"
						+ nextTitle + (nextTitle.contains(".") ? "" : ".mp4")));
				// Each following video gets a new controller bound to the same VideoView.
				mc = new LVAMediaController(this);
				mc.setVideoView(videoView);
				videoView.setMediaController(mc);
				videoView.start();
				mc.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		Log.e("BRIDENO", "Prepared!");
		// A non-zero "currentVideoTime" preference then overrides videoInTime; onStop resets it to
		// 0.
		mp.seekTo(videoInTime);
		if (PreferenceManager.getDefaultSharedPreferences(this).getInt(
				"currentVideoTime", 0) != 0) {
			Log.e("BRIDENO", "Adjusting video in time!");
			Log.e("BRIDENO",
					"Adjusting to "
							+ PreferenceManager.getDefaultSharedPreferences(
									this).getInt("currentVideoTime", -1));
			mp.seekTo(PreferenceManager.getDefaultSharedPreferences(this)
					.getInt("currentVideoTime", -1));
		}
		ProgressBar progressBar = (ProgressBar) findViewById(com.brideno.core.R.id.progressBar);
		// Hides the buffering indicator once the source is ready.
		progressBar.setVisibility(View.GONE);
		mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

			@Override
			public void onSeekComplete(MediaPlayer mp) {
			}
		});
	}

	@Override
	public boolean onError(final MediaPlayer mp, int what, int extra) {
		Log.e("BRIDENO", "Error playing video!");

		String videoDefinition = PreferenceManager.getDefaultSharedPreferences(
				this).getString("videoDefinition", "HD");

		// Final copy so the dialog listeners use the controller current when the error occurred.
		final LVAMediaController finalMC = mc;

		// Fall back to the low definition source
		try {
			mp.reset(); // leaves the error state, in which setDataSource is not allowed
			// The player is prepared and started only from the OK handlers below, which exist for
			// the SD and HD preferences.
			mp.setDataSource(this, Uri.parse(videoTitlesLD[0]));
		} catch (IOException e) {
			e.printStackTrace();
		}

		if (videoDefinition.equals("SD")) {
			new AlertDialog.Builder(this)
					.setTitle("Error playing SD version")
					.setMessage(
							"It looks like your device doesn't support the SD version of this video, our apologies.")
					.setNegativeButton("OK",
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Switches the controller to LD and hides it, then prepares
									// synchronously and restarts playback from the LD source.
									finalMC.setVideoDefinitionToLD();
									finalMC.hide();
									try {
										mp.prepare();
										mp.start();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}).show();

		} else {
			if (videoDefinition.equals("HD")) {
				new AlertDialog.Builder(this)
						.setTitle("Error playing HD version")
						.setMessage(
								"It looks like your device doesn't support the HD version of this video, our apologies.")
						.setNegativeButton("OK",
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										finalMC.setVideoDefinitionToLD();
										finalMC.hide();
										try {
											mp.prepare();
											mp.start();
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}).show();
			}
		}

		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		VideoView videoView = (VideoView) findViewById(com.brideno.core.R.id.videoview);
		// Position in milliseconds, read back in onCreate.
		outState.putInt("pos", videoView.getCurrentPosition());
	}

	@Override
	public void onPause() {
		VideoView videoView = (VideoView) findViewById(com.brideno.core.R.id.videoview);
		videoView.pause();
		super.onPause();
	}

	@Override
	public void onStop() {
		// Clears the resume time so a later onPrepared starts at videoInTime.
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putInt("currentVideoTime", 0).commit();
		super.onStop();
	}

	@SuppressLint("NewApi")
	@Override
	public boolean dispatchTouchEvent(MotionEvent motionEvent) {
		// Any touch shows the controller, and the event still goes on to the views.
		mc.setVisibility(View.VISIBLE);
		return super.dispatchTouchEvent(motionEvent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
		case android.R.id.home:
			// Home is consumed and does nothing.
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
