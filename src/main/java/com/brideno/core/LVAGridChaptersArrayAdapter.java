/*
 * Renders chapter rows: a coloured cell with the chapter name and a tinted symbol whose image and
 * tag depend on whether the videos form a single full video, whether the first video is purchased,
 * and each chapter's download state. Tags take the form position|action so a reader of the tag can
 * tell both the row and the action. The last two rows are drawn fully transparent with no visible
 * symbol.
 */
package com.brideno.core;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Map;

public class LVAGridChaptersArrayAdapter extends ArrayAdapter<String>{
	
	private final Context context;
	private final LVAVideo[] videos;
	private int screenHeight;
	private int screenWidth;
	private Boolean singleFullVideo;
	private Boolean purchased;
	Map<String,String> viewProperties;
	

   	public LVAGridChaptersArrayAdapter(Context context, LVAVideo[] videos, int screenWidth, int screenHeight, Map<String,String> viewProperties, Boolean purchased) {
   		// The superclass only needs an array of the right length for its count; row content comes
   		// from videos.
   		super(context, R.layout.list_item_no_image, new String[videos.length]);
   		this.context = context;
   		this.videos = videos;
   		this.screenHeight = screenHeight;
   		this.screenWidth = screenWidth;
   		this.viewProperties = viewProperties;
   		this.purchased = purchased;
   		// Computed once here from the array as passed and not recomputed in getView.
   		singleFullVideo = LVATabUtilities.singleFullVideo(videos);
   	}

  	@Override
  	public View getView(int position, View convertView, ViewGroup parent) {

  			
  			//set up the layout
	        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View rowView = inflater.inflate(R.layout.grid_chapters_item_no_image, parent, false);
	        
	        RelativeLayout innerRelativeLayout = (RelativeLayout) rowView.findViewById(R.id.innerRelativeLayout);
	        // The extra 20 dp spacing applies only in landscape: a top margin on the first row's
	        // inner layout and bottom padding on the last row.
	        if ((position==0) && (parent.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)){
	        	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) innerRelativeLayout.getLayoutParams();
	        	layoutParams.setMargins(0, (int) (20 * parent.getResources().getDisplayMetrics().density + 0.5f), 0, 0);
		    } else if ((position == videos.length-1) && (parent.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)){
		    	rowView.setPadding(0, 0, 0, (int) (20 * parent.getResources().getDisplayMetrics().density + 0.5f));
		    }
  			
  			//set text of label
	        TextView textView = (TextView) rowView.findViewById(R.id.label);        
	        textView.setText(videos[position].getDisplayName());
	        textView.setTextSize(16);
	        // The left text padding is twice 1% of screen height, e.g. 1920 px gives round(19.2) =
	        // 19 and a left padding of 38 px.
	        int padding = (int)(Math.round(screenHeight*0.01));
	        textView.setPadding(padding*2,2,0,2);

            //Get the text color
	        try{
	        	textView.setTextColor(Color.parseColor(viewProperties.get("ChapterTextHEX")));  
			}
			catch (Exception e){
				textView.setTextColor(Color.parseColor("#1e1e1e"));  
			}
          
	        int buttonColor = Color.parseColor(viewProperties.get("CellColourHEX"));
	        GradientDrawable roundedCornerGradientDrawable = new GradientDrawable(Orientation.BOTTOM_TOP,
							new int[] {buttonColor, buttonColor});
	        
	        //Set the background color
  			innerRelativeLayout.setBackgroundDrawable(roundedCornerGradientDrawable);
	        ImageView playSymbol = (ImageView) rowView.findViewById(R.id.downloadSymbol);
  			
  			//Set the symbol
  			playSymbol.setVisibility(View.VISIBLE);
  			
  			// For a single full video every row shows Play, tagged play or purchase by the first
  			// video's purchased flag rather than the row's own.
  			if (singleFullVideo){
  				playSymbol.setImageResource(R.drawable.ic_action_play_no_transparency);
	            	if (videos[0].getPurchased()){
		            	playSymbol.setTag(position + "|play");
		  			}
		  			else{
		  				playSymbol.setTag(position + "|purchase");
		  			}
  			}
  			else{
  				// Otherwise, when the first video is purchased, only rows before the last two
  				// check their own download state: 2 gives playfromfile, 4 or any other value gives
  				// download; every remaining row gets purchase. With 7 videos, rows 0 to 4 do the
  				// check.
  				if ((videos[0].getPurchased())&&(position<videos.length-2)){
	            	int found = videos[position].isDownloaded(context);
		  			if (found==4){
		  				playSymbol.setImageResource(R.drawable.ic_action_download_no_transparency);
		  				playSymbol.setTag(position + "|download");
		  				playSymbol.setPadding(15, 0,0,0);
		  			}
		  			else if (found==2){
		  				playSymbol.setImageResource(R.drawable.ic_action_play_no_transparency);
		  				playSymbol.setTag(position + "|playfromfile");
		  				playSymbol.setPadding(22, 0,5,0);
		  			}
		  			else{
		  				playSymbol.setImageResource(R.drawable.ic_action_download_no_transparency);
		  				playSymbol.setTag(position + "|download");
		  				playSymbol.setPadding(15, 0,0,0);
		  			}
	        	}
  				else{
  					playSymbol.setImageResource(R.drawable.ic_action_play_no_transparency);
	  				playSymbol.setTag(position + "|purchase");
  				}
  			}
  			
  			// Tints whichever symbol was chosen with ButtonHEX.
  			playSymbol.setColorFilter(Color.parseColor(viewProperties.get("ButtonHEX")));

  			
  			//The last two items are drawn transparent
  		     if (position>=videos.length-2){
  		     	
  		     	GradientDrawable transparentGradientDrawable = new GradientDrawable(Orientation.BOTTOM_TOP,
						new int[] {0x00000000, 0x00000000});

  		     	innerRelativeLayout.setBackgroundDrawable(transparentGradientDrawable);
  		     	textView.setTextColor(0x00000000);
  		     	playSymbol.setVisibility(View.INVISIBLE);
  		     }
  		     return rowView;
  	}
  		     
}
