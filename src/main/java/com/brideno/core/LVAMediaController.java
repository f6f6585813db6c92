/*
 * Adds a full-screen button and a quality dropdown to the standard media controller, and the
 * dropdown switches a VideoView between up to three sources named LD, SD and HD. The video view
 * and file-name setters must run before setAnchorView, because setAnchorView reads the names once
 * to build the dropdown entries and the click handlers later use the video view. The chosen
 * quality is kept in the default shared preferences under videoDefinition. That stored value sets
 * the dropdown's starting entry and stops a reload when the same entry is picked again.
 * setVideoDefinitionToLD needs the dropdown that setAnchorView creates.
 */
package com.brideno.core;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.VideoView;

import java.util.ArrayList;

public class LVAMediaController extends MediaController
{

	/**
	 * Serves as the context for the added widgets and as the source of the default shared
	 * preferences.
	 */
	Activity activity;
	VideoView videoView;
	LVAVideo videoBeingPlayed;
	
	Spinner qualityDropdown;
	/**
	 * Each name is passed through Uri.parse when its entry is picked, so it must be a valid URI
	 * string.
	 */
	String videoFilenameLD;
	String videoFilenameSD;
	String videoFilenameHD;
	
	public LVAMediaController(Activity activity)
	{		
			super(activity);
			this.activity = activity;
	}
	
	@Override
	public void setAnchorView(View view)
	{
	
		// The base class lays out its own controls first; the full-screen button and the dropdown are
		// added to them below.
		super.setAnchorView(view);
		ImageButton fullScreenButton = new ImageButton(activity);
		fullScreenButton.setImageResource(R.drawable.ic_action_full_screen);
		fullScreenButton.setBackgroundColor(Color.TRANSPARENT);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The button sits at the controller's right edge, and the dropdown further down is given
		// left gravity.
		params.gravity = Gravity.RIGHT;
		fullScreenButton.setOnClickListener
		(
			new View.OnClickListener()
			{		
				@Override
				public void onClick(View v)
				{
					// Code to make view full screen here
					Log.e("BRIDENO", "Full screen button pressed!");
					// Code to calculate the screen size
					int screenSize[] = LVATabUtilities.getScreenSize(activity);
					
					// Code to set the video view size appropriately
					videoView.setLayoutParams(new RelativeLayout.LayoutParams(screenSize[0], screenSize[1]));
					// The position is read before the view is detached and set as the content
					// view, then restored with seekTo, so playback continues from where it was.
					Log.e("BRIDENO", "Current time - " + videoView.getCurrentPosition());
					
					// Code to move the video to full screen
					int currentTime = videoView.getCurrentPosition();
					((ViewGroup)videoView.getParent()).removeView(videoView); // removing it from its parent, or else we can't set the contentview
					activity.setContentView(videoView);
					videoView.seekTo(currentTime);
					videoView.start(); // restart playing

				}
			}
		);
		addView(fullScreenButton, params);
		
		qualityDropdown = new Spinner(activity);
		ArrayList<String> spinnerArray = new ArrayList<String>();
		
		// An entry is offered only when its name is non-null and longer than five characters. LD
		// is always added last, so the list has one to three entries in the order HD, SD, LD.
		if(videoFilenameHD != null && videoFilenameHD.length() > 5)
		{
			spinnerArray.add("HD");
		}
		
		if(videoFilenameSD != null && videoFilenameSD.length() > 5)
		{
			spinnerArray.add("SD");
		}
		
		spinnerArray.add("LD");
		
		 ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(
	                this.activity, 
	                android.R.layout.simple_spinner_item,
	                spinnerArray );
		 spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 qualityDropdown.setAdapter(spinnerArrayAdapter);
		 
		 // Setting the correct default for the quality
		 String videoDefinition = PreferenceManager.getDefaultSharedPreferences(activity).getString("videoDefinition", "HD");
		 // ArrayAdapter.getPosition returns -1 when the stored value, HD by default, is not among
		 // the entries, for example HD stored but no HD name given.
		 qualityDropdown.setSelection(spinnerArrayAdapter.getPosition(videoDefinition));
		 
		 FrameLayout.LayoutParams qualityDropdownLayoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		 qualityDropdownLayoutParams.gravity = Gravity.LEFT;
		 
		 final LVAMediaController controller = this;
		 qualityDropdown.setOnTouchListener
		(
				new View.OnTouchListener()
				{
				    @Override
				    public boolean onTouch(View v, MotionEvent e)
				    {
				    	// Keeps the controller showing while the dropdown is touched, and
				    	// returning false leaves the event unconsumed so the spinner still opens.
				    	controller.show();
				        return false;
				    }
				}
		);
		
		 qualityDropdown.setOnItemSelectedListener
		 (
				 new AdapterView.OnItemSelectedListener()
				 {

					 @Override
					 public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id)
					 {
							// Comparing with the stored value means the selection made during
							// setup, or a repeat of the same entry, does not reload the video.
							String currentVideoDefinition = PreferenceManager.getDefaultSharedPreferences(activity).getString("videoDefinition", "HD");
							String itemSelected = (String) parentView.getItemAtPosition(position);
							
							if (!(itemSelected.equals(currentVideoDefinition)))
							{
									
									Log.e("BRIDENO", position + " pressed!");
									Log.e("BRIDENO", "itemSelected - " + itemSelected);
									Log.e("BRIDENO", "videoDefinition - " + currentVideoDefinition);
									
									Log.e("BRIDENO", "videoInTime to adjust to - " + videoView.getCurrentPosition());
									// The playback position is stored under currentVideoTime
									// before setVideoURI replaces the source, and commit writes it
									// at once.
									PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("currentVideoTime", videoView.getCurrentPosition()).commit();
									
									if(itemSelected.equals("LD"))
									{
										PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("videoDefinition", "LD").commit();
										videoView.setVideoURI(Uri.parse(videoFilenameLD));
			
									}
									else if(itemSelected.equals("SD"))
									{
										PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("videoDefinition", "SD").commit();
										videoView.setVideoURI(Uri.parse(videoFilenameSD));
										
									}
									else if(itemSelected.equals("HD"))
									{
										PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("videoDefinition", "HD").commit();
										videoView.setVideoURI(Uri.parse(videoFilenameHD));
									}
									
									controller.hide();
									videoView.start();
							 
							}
					  }


					@Override
					public void onNothingSelected(AdapterView<?> arg0)
					{
						// nothing to do
					}
				}
		  );
		 
			try{Log.e("BRIDENO", "videoFilenamLD - " + this.videoFilenameLD);}catch(Exception e)
			{
				e.printStackTrace();
			}
			
			try{Log.e("BRIDENO", "videoFilenamSD - " + this.videoFilenameSD);}catch(Exception e){e.printStackTrace();}
			try{Log.e("BRIDENO", "videoFilenamHD - " + this.videoFilenameHD);}catch(Exception e){e.printStackTrace();}
			// The dropdown is attached when at least one of the SD and HD names is set. With both
			// null it would hold LD alone, so it is left off the controller.
			if(videoFilenameSD != null || videoFilenameHD !=null){
			addView(qualityDropdown, qualityDropdownLayoutParams);
			}
	}
	
	/**
	 * Must be set before the full-screen button or the dropdown is used, since both handlers call
	 * into this view.
	 */
	public void setVideoView(VideoView videoView)
	{
		this.videoView  = videoView;
		
	}
	
	public void setVideoBeingPlayed(LVAVideo video)
	{
		this.videoBeingPlayed  = video;
		
	}
	
	public void setVideoFilenameLD(String videoFilenameLD)
	{
		this.videoFilenameLD = videoFilenameLD;
	}
	
	/**
	 * The SD and HD names decide which entries setAnchorView offers, so they have to be set before
	 * it runs.
	 */
	public void setVideoFilenameSD(String videoFilenameSD)
	{
		this.videoFilenameSD = videoFilenameSD;	
	}
	
	public void setVideoFilenameHD(String videoFilenameHD)
	{
		this.videoFilenameHD = videoFilenameHD;	
	}
	
	/**
	 * LD is stored first, so when the new selection reaches onItemSelected it matches the stored
	 * value and no reload happens. qualityDropdown is null until setAnchorView has run.
	 */
	public void setVideoDefinitionToLD()
	{
			Log.e("BRIDENO", "setVideoDefinitionToLD");
			PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("videoDefinition", "LD").commit();
			// "LD" is always the last entry of the dropdown
			qualityDropdown.setSelection(qualityDropdown.getAdapter().getCount() - 1);
			
	}
}
