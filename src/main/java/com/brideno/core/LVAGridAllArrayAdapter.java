/*
 * Renders each video as a grid cell with a thumbnail, title, subtitle and two buttons whose labels
 * reflect the video's product id, type, purchase state and download state. Colours come from two
 * maps: text and button font colours and the optional border from the map passed in, while cell
 * fill, subtitle colour and button fill come from the static LVAGridAllTab.viewProperties. Sizes
 * scale with device size category, screen density and screen width. Each button carries in its tag
 * the row position and the video's identifying strings so a click can be traced back to its cell
 * and video.
 */
package com.brideno.core;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.GradientDrawable.Orientation;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

/**
 * The template used to render each of the videos in the LVAGridAllTab grid
 */

public class LVAGridAllArrayAdapter extends BaseAdapter {

	private final Context context;
   	private final LVAVideo[] videos;
   	private final int screenHeight;
   	private final int screenWidth;
   	private final int tabPosition;
   	private final int subTabPosition;
	Map<String,String> viewProperties;

	/**
	 * 
	 * @param context The context associated with the app's activity
	 */
	public LVAGridAllArrayAdapter(Context context, 
			LVAVideo[] videos, 
			int screenWidth, 
			int screenHeight, 
			Map<String, String> viewProperties,
			int tabPosition, 
			int subTabPosition) {
		this.context = context;
		this.videos = videos;
		this.screenHeight = screenHeight;
		this.screenWidth = screenWidth;
		this.viewProperties = viewProperties;
		this.tabPosition = tabPosition;
		this.subTabPosition = subTabPosition;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		int labelFontSize, descriptionFontSize;
		// Small, normal and undefined size categories get 16 sp titles and 12 sp subtitles; any
		// other category gets 18 and 14.
		if (LVATabUtilities.getDeviceSizeCategory(parent.getContext())=="small" || LVATabUtilities.getDeviceSizeCategory(parent.getContext())=="normal" || LVATabUtilities.getDeviceSizeCategory(parent.getContext())=="undefined"){
			labelFontSize=16;
			descriptionFontSize=12;
		}
		else{
			labelFontSize=18;
			descriptionFontSize=14;
		}

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A fresh cell is inflated on every call; convertView is not reused.
		View rowView= inflater.inflate(R.layout.grid_all_item, parent, false);


		LinearLayout mainLinearLayout = (LinearLayout) rowView.findViewById(R.id.mainLinearLayout);
		// The first cell gets 20 dp of top padding and the last 20 dp of bottom padding, e.g.
		// density 2.0 gives (int)(40 + 0.5) = 40 px; with a single video only the top padding
		// applies because of the else-if.
		if (position==0){
		    rowView.setPadding(0, (int) (20 * parent.getResources().getDisplayMetrics().density + 0.5f), 0, 0);
		} else if (position == videos.length-1){
			rowView.setPadding(0, 0, 0, (int) (20 * parent.getResources().getDisplayMetrics().density + 0.5f));
		}

		//Do not make this a static RelativeLayout!!!!!!
		RelativeLayout innerRelativeLayout = (RelativeLayout) rowView.findViewById(R.id.innerRelativeLayout);				
		//Create the cell background
		GradientDrawable gradientDrawable = new GradientDrawable(Orientation.BOTTOM_TOP,
				new int[] {Color.parseColor(LVAGridAllTab.viewProperties.get("CellColourHEX")), Color.parseColor(LVAGridAllTab.viewProperties.get("CellColourHEX"))});
		// The fill uses the same colour at both gradient ends, giving a flat cell colour; the 2 px
		// border is added only when CellBorderHEX is present in this adapter's map.
		if (viewProperties.get("CellBorderHEX")!=null){
			gradientDrawable.setStroke(2, Color.parseColor(viewProperties.get("CellBorderHEX")));
		}
		innerRelativeLayout.setBackgroundDrawable(gradientDrawable);

		//set text of label
		TextView textView = (TextView) rowView.findViewById(R.id.label);
		textView.setText(videos[position].getDisplayName());
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, labelFontSize);
		textView.setPadding(0,10,0,0);

		// Only a NullPointerException is caught here and replaced by dark grey #1e1e1e; the same
		// rule applies to the subtitle below.
		try{
			textView.setTextColor(Color.parseColor(viewProperties.get("ChapterHEXText")));  
		}
		catch (NullPointerException e){
			e.printStackTrace();
			textView.setTextColor(Color.parseColor("#1e1e1e"));
		}

		//set text of sublabel
		TextView sublabel = (TextView) rowView.findViewById(R.id.sublabel);
		sublabel.setText(videos[position].getSubtitle());
		sublabel.setPadding(0,0,0,0);
		sublabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, descriptionFontSize);
		try{
			// The subtitle reads its colour from LVAGridAllTab's static map, while the title above
			// uses this adapter's map.
			sublabel.setTextColor(Color.parseColor(LVAGridAllTab.viewProperties.get("ChapterHEXText")));  
		}
		catch (NullPointerException e){
			e.printStackTrace();
			sublabel.setTextColor(Color.parseColor("#1e1e1e"));
		}
		//Set image and image properties
		ImageView imageView = (ImageView) rowView.findViewById(R.id.logo);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		int thumbnailWidthInDP = 100;
		// The thumbnail is 100 dp square in pixels, rounded by adding 0.5 before truncation:
		// density 3.0 gives (int)(300 + 0.5) = 300 px.
		imageView.getLayoutParams().width = (int) (thumbnailWidthInDP * parent.getContext().getResources().getDisplayMetrics().density + 0.5f);
		imageView.getLayoutParams().height = (int) (thumbnailWidthInDP * parent.getContext().getResources().getDisplayMetrics().density + 0.5f);

		imageView.setPadding(0,0,0,0);
		ImageLoader.getInstance().displayImage("drawable://"+videos[position].getThumbnail(parent.getContext()), imageView);



		//Create the shape for the progress view
		GradientDrawable gradientDrawableTransparent = new GradientDrawable(Orientation.BOTTOM_TOP,
				new int[] {0x00000000, 0x00000000});
		gradientDrawableTransparent.setStroke(5, 0xFF999999);

		//Set up the downloading label
		TextView downloadingLabel = (TextView) rowView.findViewById(R.id.downloadingLabel);
		// The downloading label size is 4% of screen height in raw pixels, e.g. 1920 px tall gives
		// round(76.8) = 77 px.
		downloadingLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)Math.round(screenHeight*0.04));
		downloadingLabel.setPadding(0,0,0,40);
		downloadingLabel.setGravity(Gravity.CENTER);
		downloadingLabel.setTextColor(0xFFEEEEEE);


		// Button widths share what is left of a row capped at 400 dp after the 100 dp thumbnail
		// and 50 dp of padding: 1080 px at density 3.0 is 360 dp, leaving 360 - 100 - 50 = 210, so
		// each button is (int)(210*0.9/2) = 94 dp and the gap (int)(210*0.1) = 21.
		int screenWidthInDP = (int)(screenWidth/LVATabUtilities.getScreenDensity(parent.getContext()));
		int rowWidthInDP = Math.min(screenWidthInDP, 400);
		int totalPaddingInDP = 50;
		int buttonWidthInDP = (int)((rowWidthInDP - thumbnailWidthInDP - totalPaddingInDP)*0.9/2);
		int paddingBetweenButtonsInDP = (int)((rowWidthInDP - thumbnailWidthInDP - totalPaddingInDP)*0.1);

		//Create the buttons
		Button leftButton = (Button) rowView.findViewById(R.id.leftButton);
		try{
			// Any exception while parsing ButtonFontColour falls back to white.
			leftButton.setTextColor(Color.parseColor(viewProperties.get("ButtonFontColour")));
		}
		catch (Exception e){
			leftButton.setTextColor(Color.parseColor("#FFFFFF"));  
		}
		leftButton.setPadding(0,5,0,5);

		LinearLayout.LayoutParams layoutParamsLeft = new LinearLayout.LayoutParams(
				(int) (buttonWidthInDP * parent.getContext().getResources().getDisplayMetrics().density + 0.5f), (int) 
				(30 * parent.getContext().getResources().getDisplayMetrics().density + 0.5f));

		// Only the left button gets a right margin, so the computed gap sits between the two
		// buttons.
		layoutParamsLeft.setMargins(0, 5, paddingBetweenButtonsInDP, 0);
		leftButton.setLayoutParams(layoutParamsLeft);
		leftButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
		// The tag is the position, a bar, then file name, display name and subtitle joined with no
		// separator, so only the part before the bar splits off cleanly.
		leftButton.setTag(position + "|" + videos[position].getFilename()+ videos[position].getDisplayName() + videos[position].getSubtitle());

		leftButton.setBackgroundDrawable(new ColorDrawable(Color.parseColor(LVAGridAllTab.viewProperties.get("ButtonHEX"))));


		Button rightButton = (Button) rowView.findViewById(R.id.rightButton);
		try{
			rightButton.setTextColor(Color.parseColor(viewProperties.get("ButtonFontColour")));  
		}
		catch (Exception e){
			rightButton.setTextColor(Color.parseColor("#FFFFFF"));  
		}

		rightButton.setPadding(0,5,0,5);
		rightButton.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams layoutParamsRight = new LinearLayout.LayoutParams(
				(int) (buttonWidthInDP * parent.getContext().getResources().getDisplayMetrics().density + 0.5f), (int) 
				(30 * parent.getContext().getResources().getDisplayMetrics().density + 0.5f));
		layoutParamsRight.setMargins(0, 5, 0, 0);
		rightButton.setLayoutParams(layoutParamsRight);

		rightButton.setTag(position + "|" + videos[position].getFilename()+ videos[position].getDisplayName() + videos[position].getSubtitle());
		rightButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);

		rightButton.setBackgroundDrawable(new ColorDrawable(Color.parseColor(LVAGridAllTab.viewProperties.get("ButtonHEX"))));

		//Set the button text depending on what state the button is in
		if (videos[position].getProductId().equals("free")){
			leftButton.setText("");
			// Hidden left buttons are made invisible rather than gone, so the left slot keeps its
			// width and the right button stays in place.
			leftButton.setAlpha(0);
			leftButton.setVisibility(View.INVISIBLE);
			rightButton.setText("Play");

		}
		else if (videos[position].getProductId().equals("freewithdownload")){
			if (videos[position].isDownloaded(parent.getContext())==2){
				leftButton.setText("Play");
				rightButton.setText("Delete");	
			}
			else{
				leftButton.setText("Play");
				rightButton.setText("Download");	
			}
		}
		else if (videos[position].getVideoType().equals("goToAnotherView")){
			if (videos[position].getPurchased()){
				leftButton.setText("");
				leftButton.setAlpha(0);
				leftButton.setVisibility(View.INVISIBLE);
			}
			else{
				leftButton.setText("Preview");
			}
			rightButton.setText("Open");
		}
		else if (videos[position].getVideoType().equals("BuyAll")){
			if (LVATabUtilities.alreadyMadeAPurchase(context)){
				leftButton.setText("");
				leftButton.setAlpha(0);
				leftButton.setVisibility(View.INVISIBLE);
				rightButton.setText("Preview");
			}
			else{
				// A preview value of blank switches the left label to Details instead of Preview.
				if (videos[position].getPreviewVideo().equals("blank")){
					leftButton.setText("Details");
				}
				else{
					leftButton.setText("Preview");
				}
				rightButton.setText("Purchase");
			}
		}
		else if (!videos[position].getPurchased()){
			if (videos[position].getPreviewVideo().equals("blank")){
				leftButton.setText("Details");
			}
			else{
				leftButton.setText("Preview");
			}
			rightButton.setText("Purchase");	
		}
		else if (videos[position].isDownloaded(parent.getContext())==2){
			leftButton.setText("Play");
			rightButton.setText("Delete");	
		}
		else{
			leftButton.setText("Play");
			rightButton.setText("Download");	
		}


		//Layout params for the progress view
		RelativeLayout progressViewLayout = (RelativeLayout) rowView.findViewById(R.id.progressViewLayout);
		RelativeLayout.LayoutParams layoutParamsProgressViewLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		layoutParamsProgressViewLayout.addRule(RelativeLayout.ALIGN_BOTTOM);
		layoutParamsProgressViewLayout.addRule(RelativeLayout.ALIGN_TOP);
		return rowView;
	}

	@Override
	public int getCount()
	{
		// The cell count is the video array length; getView indexes videos by position, so the two
		// must agree.
		return videos.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}



}
