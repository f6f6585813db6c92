package com.brideno.LynFit;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.brideno.core.LVATabUtilities;

import java.util.Map;

/**
 * Shows the splash image for fade-in plus hold plus fade-out milliseconds, then opens
 * MainActivity. With no SplashScreenFadeInDuration property it goes straight to MainActivity.
 */
public class LVASplashScreen extends Activity {

	private int fadeInDuration, timeBetween, fadeOutDuration;
	private final Handler handler = new Handler();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Load the app properties
		Map<String, String> pairs = LVATabUtilities.readPropertiesFile(this,
				"properties_app");

		if (pairs.get("SplashScreenFadeInDuration") != null) {

			setContentView(com.brideno.core.R.layout.activity_splash_screen);

			// Once the fade-in property is set, all three durations must be present and numeric,
			// because parseInt throws NumberFormatException on null or non-numeric text.
			fadeInDuration = Integer.parseInt(pairs
					.get("SplashScreenFadeInDuration"));
			timeBetween = Integer.parseInt(pairs.get("SplashScreenTimeBetween"));
			fadeOutDuration = Integer.parseInt(pairs
					.get("SplashScreenFadeOutDuration"));

			Log.e("BRIDENO", "SPLASH SCREEN LOADING");

			// Get the main activity layout
			RelativeLayout mainLayout = (RelativeLayout) findViewById(com.brideno.core.R.id.splashScreenLayout);

			// Set up the image view
			final ImageView splashScreen = new ImageView(this);

			// Create a layout for the background so it can be set to fill parent
			splashScreen.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

			// Set to keep the image's aspect ration and try to show the whole
			// thing
			splashScreen.setAdjustViewBounds(true);
			splashScreen.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

			// Add the image view to the layout
			mainLayout.addView(splashScreen);

			int[] imagesToShow;
			String deviceSizeCategory = LVATabUtilities
					.getDeviceSizeCategory(this);

			// Small devices use the splash_screen drawable and all others use splash_screenfull.
			// getIdentifier returns 0 if the drawable does not exist.
			if (deviceSizeCategory.equals("small")) {
				imagesToShow = new int[] {
						getResources().getIdentifier("splash_screen",
								"drawable", getPackageName())};
			} else {
				imagesToShow = new int[] {
						getResources().getIdentifier("splash_screenfull",
								"drawable", getPackageName())};
			}

			animate(splashScreen, imagesToShow, 0, false);

			// The delay is one fade-in, hold and fade-out pass. For example, 1000 + 2000 + 1000
			// opens MainActivity after 4000 ms.
			handler.postDelayed(new Runnable() {

				/*
				 * Showing splash screen with a timer. This will be useful when
				 * you want to show case your app logo / company
				 */

				@Override
				public void run() {
					// This method will be executed once the timer is over
					// Start your app main activity
					Intent intent = new Intent();
					intent.setClass(LVASplashScreen.this, MainActivity.class);
					startActivity(intent);

					// close this activity
					finish();
				}
			}, fadeInDuration + timeBetween + fadeOutDuration);
		} else {
			Intent intent = new Intent();
			intent.setClass(LVASplashScreen.this, MainActivity.class);
			startActivity(intent);

			// close this activity
			finish();
		}

	}

	@Override
	protected void onDestroy() {
		// Back during the splash closes it for good: the main screen does not open after all
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Fades one image in, holds it, fades it out, then chains to the next index when the set ends.
	 */
	private void animate(final ImageView imageView, final int images[],
			final int imageIndex, final boolean forever) {

		// imageView <-- The View which displays images
		// images[] <-- Holds R references to the images to display
		// imageIndex <-- index of the first image to show in images[]
		// forever <-- If equals true then after the last image it starts all
		// over again with the images from images[0]

		imageView.setVisibility(View.INVISIBLE);
		imageView.setImageResource(images[imageIndex]);
		Animation fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
		fadeInAnimation.setInterpolator(new DecelerateInterpolator());
		fadeInAnimation.setDuration(fadeInDuration);

		Animation fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
		fadeOutAnimation.setInterpolator(new AccelerateInterpolator());

		// Both animations in the set start together, so the fade-out is offset until the fade-in
		// and the hold have passed.
		fadeOutAnimation.setStartOffset(fadeInDuration + timeBetween);
		fadeOutAnimation.setDuration(fadeOutDuration);

		// false lets each animation keep its own interpolator instead of sharing one from the set.
		final AnimationSet animation = new AnimationSet(false);
		animation.addAnimation(fadeInAnimation);
		animation.addAnimation(fadeOutAnimation);
		animation.setRepeatCount(1);
		imageView.setAnimation(animation);

		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// With a single image and forever false, the chain stops after that image.
				if (images.length - 1 > imageIndex) {
					animate(imageView, images, imageIndex + 1, forever);
				} else {
					if (forever == true) {
						animate(imageView, images, 0, forever);
					}
				}
			}
		});
	}
}
