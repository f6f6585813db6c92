/*
 * Lists the music tracks read from tab_data_music in a vertical list under a MUSIC label, inside a
 * support-library fragment, and plays the tapped track from the app's assets. The empty root
 * layout returned by onCreateView is found again by its id in onActivityCreated and filled there.
 * Taps run through a static MediaPlayer and the static name of the current track. These let one
 * tap start a track, stop it when it is tapped again, or switch to another, with the playing icon
 * of each visible row kept in step.
 */
package com.brideno.core;

import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class LVAMusicListTab extends Fragment
{

	/**
	 * Static to this class, so it is shared by all its instances but separate from the grid tab's
	 * player. A new one is made on the first tap and after any IllegalStateException.
	 */
	public static MediaPlayer player; // can use static here as there should ever only be one track playing
	/**
	 * Empty after a stop, otherwise the asset name last started. It is compared with the tapped
	 * track only while the player is playing.
	 */
	public static String trackCurrentlyPlaying;
	/**
	 * Indexed by the tapped position, which matches because the list's adapter is built from this
	 * array.
	 */
	LVAVideo videos[]; // used instead of the cursor to list the tracks
	
	static Map<String, String> viewProperties = new HashMap<String, String>();

@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
		// Create layout to use as the root layout
		RelativeLayout mainLayout = new RelativeLayout(getActivity());
		// The same id is used in onActivityCreated to find this layout through the activity.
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
        // Vertical padding of 2.5% of the screen height on each side, for example 48 px on a
        // screen 1920 px tall.
        label.setPadding(0,(int) (screenHeightInPixels * 0.025),0,(int) (screenHeightInPixels * 0.025));

        linearLayout.addView(label);
        
    	ListView listView = new ListView(getActivity());
        
        // The view is built anew each time, so it always gets its adapter
        Log.e("BRIDENO", "Setting listAdapter");
        listView.setAdapter(new LVAExtrasViewArrayAdapter(getActivity(), videos, screenWidthInPixels, screenHeightInPixels));
        
        linearLayout.addView(listView);
        
        listView.setOnItemClickListener
		(
			        new AdapterView.OnItemClickListener()
			        {
			            @Override
			    		public void onItemClick(AdapterView parent, View view, int position, long id)
			            {
			            	try
			            	{		
					            	// Only the tapped row's icon is fetched here, and
					            	// hideAllPlayingSymbols clears the others when playback
					            	// switches.
					            	ImageView playingSymbol = (ImageView) view.findViewById(R.id.playingIcon);
					            	// The first tap creates the player. After that the branch
					            	// depends on whether it is playing and whether the tapped
					            	// track is the current one.
					            	if(player == null)
					        		{
					            		player = new MediaPlayer();
					            		
					            		try 
					            		{
					            	        trackCurrentlyPlaying = videos[position].getFilename(); 
					            	        AssetFileDescriptor afd1 = getActivity().getResources().getAssets().openFd(trackCurrentlyPlaying);
					            	        // The asset's offset and length are passed because
					            	        // openFd returns a region inside the packed file. The
					            	        // descriptor can be closed after setDataSource, and
					            	        // prepare blocks until the track is ready.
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
				            	        // Reached after a stop, which left the player idle, or
				            	        // after a track has ended. A MediaPlayer in the ended
				            	        // state rejects setDataSource with IllegalStateException,
				            	        // which the outer catch turns into a fresh player.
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
				                        		// The idle player left by reset sends the next tap
				                        		// down the not-playing branch.
				                        		player.reset(); // stops the current track from playing
				                                
				                                playingSymbol.setVisibility(View.GONE); // hiding this icon, as nothing is now playing
				                                trackCurrentlyPlaying = "";
				                        }
				                        else // A different track is currently playing, so we need to end that track first
				                        {	
				                        		try
				                            	{
				                        	  		// reset follows openFd, so an asset that cannot be
				                        	  		// opened throws before the playing track is stopped.
				                        	  		AssetFileDescriptor afd1 = getActivity().getResources().getAssets().openFd(videos[position].getFilename());
				                        	  		player.reset();
				                        	  		player.setDataSource(afd1.getFileDescriptor(), afd1.getStartOffset(), afd1.getLength());
				                        	  		afd1.close();
				                        	  		player.prepare();
				                        	  		player.start();
				                        	  		// Named only once it plays, so a track that fails to open leaves the old one current
				                        	  		trackCurrentlyPlaying = videos[position].getFilename();
				                        	  		// The previous row's icon is hidden before the
				                        	  		// tapped row's icon is shown.
				                        	  		hideAllPlayingSymbols((ListView) parent);
				                        	  		playingSymbol.setVisibility(View.VISIBLE);
				                            		
				                            	} catch (IOException e) {
				                                    Log.e("LITTLEVIDEOAP", "LVAMusicListTab onListItemClick() IOException");
				                                }
				                        }
					            	}
			            	}
			                catch(java.lang.IllegalStateException e)
			                {
			                		// A player call in the wrong state ends here. The player is
			                		// released and the tapped track is loaded into a new idle
			                		// player, which needs no reset.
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
			                    		hideAllPlayingSymbols((ListView) parent);
			                    		playingSymbol.setVisibility(View.VISIBLE);
			                			
			                		} catch (IOException ioe) {
			            	            Log.e("LITTLEVIDEOAP", "LVAMusicListTab onListItemClick() IOException");
			                		}
			            		          
			                		
			                }
			            }
			        }
		);

        mainLayout.addView(linearLayout);
        
    }
    
    /**
     * Only rows currently laid out are children of the list, so rows scrolled off screen are not
     * visited.
     */
    public void hideAllPlayingSymbols(ListView listView)
    {
    	for(int i=0; i<listView.getChildCount(); i++)
        {
        		try
        		{
        			ImageView playingIcon = (ImageView) listView.getChildAt(i).findViewById(R.id.playingIcon);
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
