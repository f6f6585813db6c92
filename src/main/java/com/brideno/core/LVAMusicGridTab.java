/*
 * Shows the music tracks read from tab_data_music as a grid under a MUSIC label, and plays the
 * tapped track from the app's assets. onCreateView returns an empty root layout with a fixed id,
 * and onActivityCreated finds it through the activity and fills it with the label and the grid.
 * Playback goes through one static MediaPlayer and the static name of the playing track. The click
 * handler uses both to decide whether a tap starts, stops or switches a track, and it shows or
 * hides the tapped row's playing icon to match. onConfigurationChanged finds the grid by its id to
 * switch between one and two columns.
 */
package com.brideno.core;

import android.app.Fragment;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class LVAMusicGridTab extends Fragment {
	
	/**
	 * Created on the first tap and shared by every instance of this class. It is replaced with a
	 * fresh player whenever a call in the click handler throws IllegalStateException.
	 */
	public static MediaPlayer player; // can use static here as there should ever only be one track playing
	/**
	 * Asset name of the track started last, or empty after a stop. The handler compares it only
	 * while the player is playing.
	 */
	public static String trackCurrentlyPlaying;
	/**
	 * The adapter is built from this same array, so a tapped position indexes the matching track.
	 */
	LVAVideo videos[]; // used instead of the cursor to list the tracks
	
	/**
	 * Replaced with a fresh read of properties_app each time the view is built.
	 */
	static Map<String, String> viewProperties = new HashMap<String, String>();

@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
		// Create layout to use as the root layout
		RelativeLayout mainLayout = new RelativeLayout(getActivity());
		// onActivityCreated looks the layout up by this id through the activity, so the two values
		// must match.
		mainLayout.setId(999991000);
		
        return mainLayout;
    }
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	
        super.onActivityCreated(savedInstanceState);
        
    	RelativeLayout mainLayout = (RelativeLayout) getActivity().findViewById(999991000);
    	
    	LinearLayout linearLayout = new LinearLayout(getActivity());
    	linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    	linearLayout.setOrientation(LinearLayout.VERTICAL);

    	Log.e("BRIDENO", "LVAListViewTab onActivityCreated()");
        
        // Code to fill in properties for sizing, fonts etc...
    	viewProperties = LVATabUtilities.readPropertiesFile(getActivity(), "properties_app");
        
    	// Code to determine the screen size, used for sizing the items
        int screenSize[] = LVATabUtilities.getScreenSize(getActivity());
        int screenWidthInPixels = screenSize[0];
        int screenHeightInPixels = screenSize[1];
        
        // Populate the tracks
        videos = LVATabUtilities.readVideoVariables(getActivity(), "tab_data_music");
        
        TextView label = new TextView(getActivity());
        label.setText("MUSIC");
        label.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        label.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#2e2e2e")));
        label.setTextColor(Color.parseColor("#cccccc"));
        label.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        DisplayMetrics dm = getResources().getDisplayMetrics(); 
        // Ten density-independent pixels of vertical padding converted to pixels, for example 20
        // px at a density of 2.0.
        label.setPadding(0,(int) (10 *  dm.density),0,(int) (10 *  dm.density));
        linearLayout.addView(label);
                
        GridView gridView = new GridView(getActivity());
        // id used to find the grid again in onConfigurationChanged()
        gridView.setId(999999986);
        
        // Two columns in landscape and one otherwise, and onConfigurationChanged applies the same
        // rule when the orientation changes later.
        int currentOrientation = getResources().getConfiguration().orientation;
        if(currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
        		gridView.setNumColumns(2);
        }
        else
        {
        		gridView.setNumColumns(1);
        }
        
        // The view is built anew each time, so it always gets its adapter
        Log.e("BRIDENO", "Setting listAdapter");
        gridView.setAdapter(new LVAExtrasViewArrayAdapter(getActivity(), videos, screenWidthInPixels, screenHeightInPixels));
        
        gridView.setOnItemClickListener
		(
			        new AdapterView.OnItemClickListener()
			        {
			            @Override
			    		public void onItemClick(AdapterView parent, View view, int position, long id)
			            {
			            	try
			            	{		
					            	// Only the tapped row's icon is looked up here, and the other
					            	// rows are cleared through hideAllPlayingSymbols where a
					            	// switch needs it.
					            	ImageView playingSymbol = (ImageView) view.findViewById(R.id.playingIcon);
					            	// Four cases follow: no player yet, a player that is not
					            	// playing, a tap on the playing track, and a tap on another
					            	// track.
					            	if(player == null)
					        		{
					            		player = new MediaPlayer();
					            		
					            		try 
					            		{
					            	        trackCurrentlyPlaying = videos[position].getFilename(); 
					            	        AssetFileDescriptor afd1 = getActivity().getResources().getAssets().openFd(trackCurrentlyPlaying);
					            	        // openFd gives a region of the packed asset file, so
					            	        // the start offset and length go with the descriptor.
					            	        // The descriptor is closed once setDataSource has it,
					            	        // and prepare finishes synchronously before start.
					            	        player.reset();
					            	        player.setDataSource(afd1.getFileDescriptor(), afd1.getStartOffset(), afd1.getLength());
					            	        afd1.close();
					            	        player.prepare();
					            	        player.start();
					            	        
					            	        playingSymbol.setVisibility(View.VISIBLE);
					            	        
					            	} catch (IOException ioe) {
					            		Log.e("LITTLEVIDEOAP", "LVAMusicListTab onListItemClick() IOException");
					            	    ioe.printStackTrace();
					            	}
					        		}
					            	else // player already instantiated
					            	{
				            	        // Covers a player left idle by a stop and one whose track
				            	        // has ended. setDataSource is accepted only by an idle
				            	        // MediaPlayer, so the ended case throws
				            	        // IllegalStateException and the outer catch rebuilds the
				            	        // player.
				            	        if(!player.isPlaying()) // if no track is currently playing
				            	        {

				            	        		try {
				            	            		// using the filename of the selected song, so it can be renamed without breaking anything
				            	        	        trackCurrentlyPlaying = videos[position].getFilename(); 

				            	        	        AssetFileDescriptor afd1 = getActivity().getResources().getAssets().openFd(trackCurrentlyPlaying);

				            	        	        player.setDataSource(afd1.getFileDescriptor(), afd1.getStartOffset(), afd1.getLength());
				            	        	        afd1.close();
				            	        	    	player.prepare();
				            	            		player.start();
				            	            		
				            	    		        playingSymbol.setVisibility(View.VISIBLE);
				            	            		
				            	                } catch (IOException e) {
				            	                    Log.e("LITTLEVIDEOAP", "LVAMusicListTab onListItemClick() IOException");
				            	                }
				            	        }
				                        else if(trackCurrentlyPlaying.equals(videos[position].getFilename()))
				                        {	        
				                        		// reset leaves the player idle, so the next tap
				                        		// takes the not-playing branch and can load a source
				                        		// at once.
				                        		player.reset(); // stops the current track from playing
				                                
				                                playingSymbol.setVisibility(View.GONE); // hiding this icon, as nothing is now playing
				                                trackCurrentlyPlaying = "";
				                        }
				                        else // A different track is currently playing, so we need to end that track first
				                        {	
				                        		try
				                            	{
				                        	  		// The asset is opened before reset, so a track that
				                        	  		// fails to open throws before the current one is
				                        	  		// stopped.
				                        	  		AssetFileDescriptor afd1 = getActivity().getResources().getAssets().openFd(videos[position].getFilename());
				                        	  		player.reset();
				                        	  		player.setDataSource(afd1.getFileDescriptor(), afd1.getStartOffset(), afd1.getLength());
				                        	  		afd1.close();
				                        	  		player.prepare();
				                        	  		player.start();
				                        	  		// Named only once it plays, so a track that fails to open leaves the old one current
				                        	  		trackCurrentlyPlaying = videos[position].getFilename();
				                        	  		// Clears the icon of the row that was playing before
				                        	  		// the tapped row is marked.
				                        	  		hideAllPlayingSymbols((GridView) parent);
				                        	  		playingSymbol.setVisibility(View.VISIBLE);
				                            		
				                            	} catch (IOException e) {
				                                    Log.e("LITTLEVIDEOAP", "LVAMusicListTab onListItemClick() IOException");
				                                }
				                        }
					            	}
			            	}
			                catch(java.lang.IllegalStateException e)
			                {
			                		// Any player call above made in the wrong state lands here.
			                		// The old player is released and the tapped track is loaded
			                		// into a new one, which starts idle, so it needs no reset.
			                		player.release();
			                		player = new MediaPlayer();
			                		try
			                		{
			                			
			                			ImageView playingSymbol = (ImageView) view.findViewById(R.id.playingIcon);
			                	  		trackCurrentlyPlaying = videos[position].getFilename(); 
			                	  		AssetFileDescriptor afd1 = getActivity().getResources().getAssets().openFd(trackCurrentlyPlaying);
			                	  		player.setDataSource(afd1.getFileDescriptor(), afd1.getStartOffset(), afd1.getLength());
			                	  		afd1.close();
			                    		player.prepare();
			                    		player.start();
			                    		hideAllPlayingSymbols((GridView) parent);
			                    		playingSymbol.setVisibility(View.VISIBLE);
			                			
			                		} catch (IOException ioe) {
			            	            Log.e("LITTLEVIDEOAP", "LVAMusicListTab onListItemClick() IOException");
			                		}
			            		          
			                		
			                }
			            }
			        }
		);

        linearLayout.addView(gridView);
        
        mainLayout.addView(linearLayout);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
    		// The grid is found by the id set in onActivityCreated and given two columns in
    		// landscape, one otherwise, as when it was built.
    		GridView gridView = (GridView) getActivity().findViewById(999999986);
    		int currentOrientation = newConfig.orientation;
            if(currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
            {
            		gridView.setNumColumns(2);
            }
            else 
            {
            		gridView.setNumColumns(1);
            }
    		super.onConfigurationChanged(newConfig);
    }
    
    /**
     * getChildCount counts only the rows currently laid out, so rows not on screen are left
     * untouched.
     */
    public void hideAllPlayingSymbols(GridView gridView)
    {
    	for(int i=0; i<gridView.getChildCount(); i++)
        {
        		try
        		{
        			ImageView playingIcon = (ImageView) gridView.getChildAt(i).findViewById(R.id.playingIcon);
        			playingIcon.setVisibility(View.GONE);
        		}
        		catch(NullPointerException e)
        		{
        			// items without a playing icon are skipped
        		}
        }
    }
    
    public void processButtonTouch(String touchID)
    {
    
    }
}
