/*
 * Builds each row of a list of extra videos: a thumbnail, a title, a now-playing icon and, for the
 * one highlighted row, a dark overlay with action buttons. The highlighted row is held in a static
 * index shared by every instance and by the static setter and getter, so other code picks a row by
 * calling setHighlightedItem and then refreshing the list. Each overlay button forwards its click
 * to the static extrasTab, which must be set before an overlay button is pressed. Tapping the
 * overlay itself removes it and clears the highlight.
 */
package com.brideno.core;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class LVAExtrasViewArrayAdapter extends ArrayAdapter<String>{
	
	private final Context context;
  	private final LVAVideo[] videos;
  	private final int screenHeight;
  	private final int screenWidth;
  	/**
  	 * Position of the row that shows the overlay, or -1 for none; static, so every adapter
  	 * instance and the static accessors share one value, and building a new adapter resets it to
  	 * -1.
  	 */
  	private static int highlightedItem;
	private ImageLoader imageLoader;
	/**
	 * Receiver of every overlay button click; package-private and static, so it is assigned from
	 * outside and has to be non-null before any overlay button is pressed.
	 */
	static LVAExtrasTab extrasTab;
  	
  	public LVAExtrasViewArrayAdapter(Context context, LVAVideo[] videos, int screenWidth, int screenHeight) {
  		// The superclass gets an array of nulls only so that its count matches videos.length; row
  		// content comes from videos, not from these strings.
  		super(context, R.layout.list_item_extras, new String[videos.length]);
  		this.context = context;
  		this.videos = videos;
  		this.screenHeight = screenHeight;
  		this.screenWidth = screenWidth;
  		highlightedItem = -1;
  		
  		imageLoader = ImageLoader.getInstance();
     	// Initialises the shared ImageLoader singleton, which getView later reaches through
     	// getInstance to load thumbnails.
     	imageLoader.init(ImageLoaderConfiguration.createDefault(context));		
  	}
  	
  	@Override
  	public View getView(int position, View convertView, ViewGroup parent) {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Screen size is read again for each row, so row height and icon size follow the screen as
        // it is when the row is drawn.
        int[] screenSize = LVATabUtilities.getScreenSize(context);
        int screenWidth = screenSize[0];
        int screenHeight = screenSize[1];
        // A new row is inflated on every call and convertView is not reused, so any overlay added
        // below exists only on this fresh view.
        View rowView = inflater.inflate(R.layout.list_item_extras, parent, false);
        
        RelativeLayout extrasItemRelativeLayout = (RelativeLayout) rowView.findViewById(R.id.extrasItemRelativeLayout);
        double itemHeight;
        // Row height is a fraction of screen height: in landscape 0.75, so a 1080 px tall screen
        // gives (int)(1080*0.75) = 810 px rows; in portrait 0.35, so 1920 px gives 672 px.
        if (parent.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
        	itemHeight = 0.75;
        }
        else{
        	itemHeight = 0.35;
        }
        AbsListView.LayoutParams relativeLayoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int)(screenHeight*itemHeight));
        extrasItemRelativeLayout.setLayoutParams(relativeLayoutParams);
        
  		
        ImageView imageView = (ImageView) rowView.findViewById(R.id.musicImage);
        ImageLoader.getInstance().displayImage("drawable://"+ videos[position].getThumbnail(context), imageView);
        
        TextView label = (TextView) rowView.findViewById(R.id.musicLabel);      
        label.setText(videos[position].getDisplayName());
        label.setAlpha((float) 0.85);
        
        ImageView playingSymbol = (ImageView) rowView.findViewById(R.id.playingIcon);
        // The now-playing icon is square at 12% of screen width, e.g. 1080 px wide gives
        // (int)129.6 = 129 px per side.
        playingSymbol.setLayoutParams(new RelativeLayout.LayoutParams((int)(screenWidth*0.12), (int)(screenWidth*0.12)));
        // Shown only when this video's file name equals LVAMusicListTab.trackCurrentlyPlaying;
        // otherwise the layout's own visibility stands.
        if (videos[position].getFilename().equals(LVAMusicListTab.trackCurrentlyPlaying)){
        	playingSymbol.setVisibility(View.VISIBLE);
        }
        //Highlight the cell
        if (position==highlightedItem){
        	
        	//Create a background for the buttons
        	RelativeLayout highlightedLayout = new RelativeLayout(context);
        	highlightedLayout.setId(999999985);
        	highlightedLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT));
        	highlightedLayout.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#1e1e1e")));
        	// The overlay is semi-transparent so the row beneath still shows through.
        	highlightedLayout.setAlpha((float) 0.7);
        	highlightedLayout.setGravity(Gravity.CENTER);
        	
        	
        	LinearLayout linearLayout = new LinearLayout(context);
        	linearLayout.setBackgroundColor(Color.parseColor("#1e1e1e"));
        	linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        	
        	// The button set depends on the video: an unpurchased iap item gets only Purchase; any
        	// other item gets Play and Delete when isDownloaded returns 2, otherwise Stream and
        	// Download, and each of these non-purchase cases ends with Share.
        	if (videos[position].getVideoType().equals("iap") && (!videos[position].getPurchased())){
        		Button purchaseButton = new Button(context);
 	        	purchaseButton.setText("Purchase");
 	        	purchaseButton.setBackgroundColor(Color.TRANSPARENT);
 	        	purchaseButton.setOnClickListener(new View.OnClickListener() {
 	                     @Override
 	                     public void onClick(View v) {
 	                    	 Log.e("BRIDENO","Play button clicked");
 	                    	 extrasTab.purchaseVideo();
 	                     }
 	           });
	        	linearLayout.addView(purchaseButton);
        	}
        	else{
        		if (2==videos[position].isDownloaded(context)){
	        		Button playButton = new Button(context);
	        		playButton.setBackgroundResource((R.drawable.ic_action_play_no_transparency));
	        		// Icon buttons are 50 dp square converted with the screen density, e.g. 50 x
	        		// 2.0 = 100 px per side.
	        		playButton.setLayoutParams(new LinearLayout.LayoutParams((int)(50*LVATabUtilities.getScreenDensity(context)),(int)(50*LVATabUtilities.getScreenDensity(context))));
	        		playButton.setOnClickListener(new View.OnClickListener() {
	                     @Override
	                     public void onClick(View v) {
	                    	 Log.e("BRIDENO","Play button clicked");
	                    	 extrasTab.playVideoFromFile();
	                     }
	        		});
	        		linearLayout.addView(playButton);
	        		
	        		Button deleteButton = new Button(context);
	        		deleteButton.setBackgroundResource((R.drawable.ic_action_discard_no_transparency));
	        		deleteButton.setLayoutParams(new LinearLayout.LayoutParams((int)(50*LVATabUtilities.getScreenDensity(context)),(int)(50*LVATabUtilities.getScreenDensity(context))));
	        		deleteButton.setOnClickListener(new View.OnClickListener() {
	                     @Override
	                     public void onClick(View v) {
	                    	 Log.e("BRIDENO","Delete button clicked");
	                    	 extrasTab.deleteVideo();
	                     }
	        		});
	        		linearLayout.addView(deleteButton);
	        		
	        		
	        	}
	        	else{
	        		
	        		Button streamButton = new Button(context);
	        		streamButton.setBackgroundResource((R.drawable.ic_action_play_no_transparency));
	        		streamButton.setLayoutParams(new LinearLayout.LayoutParams((int)(50*LVATabUtilities.getScreenDensity(context)),(int)(50*LVATabUtilities.getScreenDensity(context))));
	        		streamButton.setOnClickListener(new View.OnClickListener() {
	                     @Override
	                     public void onClick(View v) {
	                    	 Log.e("BRIDENO","Download button clicked");
	                    	 extrasTab.streamVideo();
	                    	 
	                     }
	        		});
	        		linearLayout.addView(streamButton);
	        		
	        		Button downloadButton = new Button(context);
	        		downloadButton.setBackgroundResource(R.drawable.ic_action_download_no_transparency);
	        		downloadButton.setLayoutParams(new LinearLayout.LayoutParams((int)(50*LVATabUtilities.getScreenDensity(context)),(int)(50*LVATabUtilities.getScreenDensity(context))));
	        		downloadButton.setOnClickListener(new View.OnClickListener() {
	                     @Override
	                     public void onClick(View v) {
	                    	 Log.e("BRIDENO","Download button clicked");
	                    	 extrasTab.startDownload();
	                    	 
	                     }
	        		});
	        		linearLayout.addView(downloadButton);
	        		
	        	}
	        	
	        	
	        	
	        	Button shareButton = new Button(context);
	        	shareButton.setBackgroundResource((R.drawable.ic_action_forward_no_transparency));
	        	shareButton.setLayoutParams(new LinearLayout.LayoutParams((int)(50*LVATabUtilities.getScreenDensity(context)),(int)(50*LVATabUtilities.getScreenDensity(context))));
	        	shareButton.setOnClickListener(new View.OnClickListener() {
	                 @Override
	                 public void onClick(View v) {
	                	 Log.e("BRIDENO","Share button clicked");
	                	 extrasTab.shareVideo();
	                 }
	        	});
		        linearLayout.addView(shareButton);
		        
        	}
        	
	        highlightedLayout.addView(linearLayout);
	        
	        // Tapping anywhere on the overlay detaches it from the row and clears the shared
	        // index, so the next getView for this position draws no overlay.
	        highlightedLayout.setOnClickListener(new View.OnClickListener()
	        {
	            @Override
	            public void onClick(View view)
	            {
	            	ViewGroup vg = (ViewGroup) view.getParent(); 
	            	vg.removeView(view); 
	            	highlightedItem = -1;
	            }
	        });
	        
        	extrasItemRelativeLayout.addView(highlightedLayout);
        	
        }
        
        return rowView;
  	}
  	
  	static void setHighlightedItem(int i){
  		// Setting the index redraws nothing; the list has to be refreshed for the overlay to
  		// appear or move.
  		highlightedItem = i;
  	}
  	
  	static int getHighlightedItem(){
  		return highlightedItem;
  	}

}
