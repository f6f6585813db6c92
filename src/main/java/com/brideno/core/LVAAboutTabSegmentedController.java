/*
 * Builds an about screen as a fragment: a bottom-centred row of radio buttons, one per
 * comma-separated title in the "AboutTabSegments" property, above a details pane that shows each
 * title's HTML in a WebView on a rounded, bordered background. onCreateView loads the properties,
 * styles the action bar, adds the button row and the first title's pane, then highlights the first
 * label. A click removes every root child with id 999999996, builds the pane for the clicked title
 * and recolours the labels. Later methods find the root layout again through the activity by its
 * fixed id. playAboutVideo adds a video tagged with that same id, so the next pane removal also
 * clears it.
 */
package com.brideno.core;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import java.util.HashMap;
import java.util.Map;

public class LVAAboutTabSegmentedController extends Fragment implements LVAButtonTouchHandlerInterface {

	/**
	 * Replaced in onCreateView by the contents of "properties_tab0"; every later lookup (segment
	 * titles, per-title HTML, pane and content fractions, colours) reads this map.
	 */
	private Map<String, String> viewProperties = new HashMap<String, String>();
	LVASegmentedRadioGroup segmentedRadioGroup;

	LVAVideo[] videos;
	
    /**
     * Factors that turn the content rectangle into the larger outer background rectangle. They are
     * 0 until onCreateView sets them, so any pane built before that point gets a zero-sized
     * background.
     */
    double outerPaneWidthPercentage;
    double outerPaneHeightPercentage;
    double outerPaneLeftPercentage;
    double outerPaneTopPercentage;
	
	public LVAAboutTabSegmentedController() {

	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceSate) {
		
		//create initial layout
        RelativeLayout relativeLayout = new RelativeLayout(getActivity());
        // Fixed id by which removeAllPanes, playAboutVideo and showDetailsPane look this layout up
        // through the activity.
        relativeLayout.setId(999991000);
        relativeLayout.setLayoutParams( new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        
        //get screen size
        int[] screenSize = LVATabUtilities.getScreenSize(getActivity());
        int screenWidth = screenSize[0];
        int screenHeight = screenSize[1];
        
        //create empty surface view
        SurfaceView surfaceView = new SurfaceView(getActivity());
		surfaceView.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
		relativeLayout.addView(surfaceView);
		
		//load view properties and videos
		viewProperties = LVATabUtilities.readPropertiesFile(getActivity(), "properties_tab0");
		videos = LVATabUtilities.readVideoVariables(getActivity(), "tab1data");
		
		//create nav bar
		setUpActionBar();
		
		// Example: content 500x400 at margins 100,80 gives a background of 525x436 at 85,68, which
		// starts up and to the left of the web view and extends past it so it frames the text.
		outerPaneWidthPercentage = 1.05;
		outerPaneHeightPercentage = 1.09;

		outerPaneLeftPercentage = 0.85;
		outerPaneTopPercentage = 0.85;
		
		//create segmented controller and details pane
        relativeLayout.addView(setUpSegmentedController());
		// The first title is the initial selection, matching the button checked at index 0 in
		// setUpSegmentedController.
		View detailsPane = createDetailsPane(viewProperties.get("AboutTabSegments").split("\\,")[0]);
		relativeLayout.addView(detailsPane);
		
		//override segmented controller text colours
		adjustSegmentedControllerTextColor(viewProperties.get("AboutTabSegments").split("\\,")[0]);
		
        return relativeLayout;
		
	}
	
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	
	public void removeAllPanes () {
		
		try {
			
			//get relative layout and remove current details pane before creating a new one
			RelativeLayout mainLayout = (RelativeLayout) getActivity().findViewById(999991000);
			
			// Walks backwards so removing child i does not shift the children still to be visited.
			// Any exception, such as a missing activity or layout, is printed and swallowed.
			for(int i = mainLayout.getChildCount() - 1; i >= 0; i--) {
				if (mainLayout.getChildAt(i).getId() == 999999996)
					mainLayout.removeViewAt(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		// intentionally does not call super
	}
	
	
	/**
	 * The label whose text equals selectedSegment turns white and all others dark; if no label
	 * matches, every label stays dark.
	 */
	public void adjustSegmentedControllerTextColor (String selectedSegment) {
		for (int i = 0; i < segmentedRadioGroup.getChildCount(); i++) {
			if (selectedSegment.equals(((RadioButton)segmentedRadioGroup.getChildAt(i)).getText()))
				((RadioButton)segmentedRadioGroup.getChildAt(i)).setTextColor(Color.parseColor("#FFFFFF"));
			else
				((RadioButton)segmentedRadioGroup.getChildAt(i)).setTextColor(Color.parseColor("#1e1e1e"));
		}
	}
	
	/**
	 * Sizes the video from the "Pane*" screen fractions scaled by the outer-pane factors. For
	 * example, PaneWidth 0.5 on a 1280-wide screen gives 1.05 * 0.5 * 1280 = 672 px.
	 */
	public void playAboutVideo () {

		RelativeLayout mainLayout = (RelativeLayout) getActivity().findViewById(999991000);
		
		int[] screenSize = LVATabUtilities.getScreenSize(getActivity());
		int screenWidth = screenSize[0];
		int screenHeight = screenSize[1];
		
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)Math.round(outerPaneWidthPercentage * Double.parseDouble(viewProperties.get("PaneWidth")) * screenWidth), (int)Math.round(outerPaneHeightPercentage * Double.parseDouble(viewProperties.get("PaneHeight")) * screenHeight));
		layoutParams.leftMargin = (int)Math.round(outerPaneLeftPercentage * Double.parseDouble(viewProperties.get("PaneLeftMargin")) * screenWidth);
		layoutParams.topMargin = (int)Math.round(outerPaneTopPercentage * Double.parseDouble(viewProperties.get("PaneTopMargin")) * screenHeight);
		
		
		VideoView videoView = new VideoView(getActivity());
		videoView.setId(999999996);
		videoView.setLayoutParams(layoutParams);

		// Builds a raw-resource URI from the package name and the "AboutIntroVideo" file name up
		// to its first dot, so "intro.mp4" maps to raw/intro.
		videoView.setVideoURI(Uri.parse("android.resource://" + getActivity().getApplicationContext().getPackageName() + "/raw/" + viewProperties.get("AboutIntroVideo").split("\\.")[0]));
		
		MediaController mediaController = new MediaController(getActivity());
		mediaController.setId(999999996);
		mediaController.setAnchorView(mainLayout);
		mediaController.setMediaPlayer(videoView);
		// The left padding equals the video's left margin, and the right and bottom paddings take
		// up the rest of the screen, so the controls line up with the video rectangle.
		mediaController.setPadding(layoutParams.leftMargin, 0, screenWidth - layoutParams.width - layoutParams.leftMargin, screenHeight - layoutParams.topMargin - layoutParams.height);
		Log.d("BRIDENO", "Right margin - " + layoutParams.topMargin);
		videoView.setMediaController(mediaController);
		
		mainLayout.addView(videoView);
		// Playback starts as soon as the view is added, without waiting for a touch.
		videoView.start();
	}
	
	/**
	 * Adds a pane without removing the old one, so callers must call removeAllPanes first, as the
	 * click listener does.
	 */
	public void showDetailsPane (String aboutSegmentTitle) {
		
		//get relative layout
		RelativeLayout mainLayout = (RelativeLayout) getActivity().findViewById(999991000);
		
		//create new details pane and add it to the main layout
		View detailsPane = createDetailsPane(aboutSegmentTitle);
		mainLayout.addView(detailsPane);
		
	}
	
	
	public View createDetailsPane (String aboutSegmentTitle) {
		
		//create main relative layout
        RelativeLayout detailsPaneLayout = new RelativeLayout(getActivity());
        detailsPaneLayout.setId(999999996);
        detailsPaneLayout.setLayoutParams( new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        
        //get screen size
        int[] screenSize = LVATabUtilities.getScreenSize(getActivity());
        int screenWidth = screenSize[0];
        int screenHeight = screenSize[1];
        
        //create web view for details
        WebView detailsWebView = new WebView(getActivity());
        // A title's HTML is stored under a key equal to the title itself; a title with no entry
        // makes the replace calls throw NullPointerException.
        String detailsText = viewProperties.get(aboutSegmentTitle);
        // The font-size placeholders scale with screen height. On an 800x480 screen the title gets
        // 0.07*480 = 33.6, rounded to 34, and the body 17.76, rounded to 18; on 1920x1080 they
        // become 135 and 70.
        if (screenWidth < 1000) {
        	detailsText = detailsText.replace("htmlTitleTextSize", "" + (int) Math.round(0.07 * screenHeight));
        	detailsText = detailsText.replace("htmlBodyTextSize", "" + (int) Math.round(0.037 * screenHeight));
        }
        else {
        	detailsText = detailsText.replace("htmlTitleTextSize", "" + (int) Math.round(0.125 * screenHeight));
        	detailsText = detailsText.replace("htmlBodyTextSize", "" + (int) Math.round(0.065 * screenHeight));
        }
        // The base URL resolves relative references in the HTML against the app's drawable
        // resources.
        detailsWebView.loadDataWithBaseURL("file:///android_res/drawable/", detailsText, "text/html", "UTF-8", null);   
        
        //set layout params for details (text) pane
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) Math.round(Double.parseDouble(viewProperties.get("ContentWidthiPhone")) * screenWidth), (int) Math.round(Double.parseDouble(viewProperties.get("ContentHeightiPhone")) * screenHeight));
        layoutParams.leftMargin = (int) Math.round(Double.parseDouble(viewProperties.get("ContentXiPhone"))  * screenWidth);
        layoutParams.topMargin = (int) Math.round(Double.parseDouble(viewProperties.get("ContentYiPhone")) * screenHeight);
        detailsWebView.setLayoutParams(layoutParams);
        detailsWebView.setHorizontalScrollBarEnabled(false);
        detailsWebView.setBackgroundColor(Color.parseColor(viewProperties.get("ButtonContentHEX")));
        detailsWebView.setId(999999996);
        
        //create rounded corner background
		TextView roundedCornerBackground = new TextView(getActivity());
		roundedCornerBackground.setId(999999996);
		// The casts truncate instead of rounding, unlike playAboutVideo, so the two outer
		// rectangles can differ by a pixel.
		RelativeLayout.LayoutParams roundedCornerLayoutParams = new RelativeLayout.LayoutParams(
				(int) (layoutParams.width * outerPaneWidthPercentage),
				(int) (layoutParams.height * outerPaneHeightPercentage));
		
		roundedCornerLayoutParams.leftMargin = (int) (layoutParams.leftMargin * outerPaneLeftPercentage);
		roundedCornerLayoutParams.topMargin = (int) (layoutParams.topMargin * outerPaneTopPercentage);
		
		roundedCornerBackground.setLayoutParams(roundedCornerLayoutParams);
		
		// Both gradient stops use the same colour, giving a solid fill whose only purpose is to
		// carry the rounded corners and stroke.
		GradientDrawable roundedCornerGradientDrawable = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
				Color.parseColor(LVATabUtilities.getAppProperty("ButtonContentHEX")),
				Color.parseColor(LVATabUtilities.getAppProperty("ButtonContentHEX"))
		});
		
		roundedCornerGradientDrawable.setCornerRadius(10.0f);
		// The border is 0.25% of screen width, so 1280 px gives 3.2, truncated to 3.
		roundedCornerGradientDrawable.setStroke((int)(0.0025 * screenWidth),
				Color.parseColor(LVATabUtilities.getAppProperty("NavBarColourHEX")));
		
		roundedCornerBackground.setBackgroundDrawable(roundedCornerGradientDrawable);
		// The background is added before the web view so that the web view draws on top of it.
		detailsPaneLayout.addView(roundedCornerBackground);
        
        //add details (text) pane to main layout
        detailsPaneLayout.addView(detailsWebView);
        
        return detailsPaneLayout;
	}
	
	public void setUpActionBar () {
		//set up action bar
        getActivity().getActionBar().setTitle(LVATabUtilities.getAppProperty("NavBarTitle"));
        getActivity().getActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#000000")));
	}
	
	/**
	 * Builds one button per title and checks the first. The group is kept in segmentedRadioGroup
	 * for later label recolouring.
	 */
	public LinearLayout setUpSegmentedController () {
		
		//get screen size
		int[] screenSize = LVATabUtilities.getScreenSize(getActivity());
		int screenWidth = screenSize[0];
		int screenHeight = screenSize[1];

		//set up segmented controller
		LinearLayout radioLinearLayout = new LinearLayout(getActivity());
		radioLinearLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		radioLinearLayout.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		
		segmentedRadioGroup = new LVASegmentedRadioGroup(getActivity());
		segmentedRadioGroup.setGravity(Gravity.CENTER);
        segmentedRadioGroup.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        segmentedRadioGroup.setOrientation(LVASegmentedRadioGroup.HORIZONTAL);

        String[] aboutTabSegmentTitles = viewProperties.get("AboutTabSegments").split("\\,");
        
        for (int i = 0; i < aboutTabSegmentTitles.length; i++) {
        	  
        	//set radio button specs
        	RadioButton radioButton = new RadioButton(getActivity());
        	// Each segment is a quarter of the screen wide, whatever the number of titles.
        	radioButton.setWidth(screenWidth / 4);
        	segmentedRadioGroup.addView(radioButton);
        	// An empty StateListDrawable hides the default radio circle, leaving only the text and
        	// the group's own images.
        	radioButton.setButtonDrawable(new StateListDrawable());
        	radioButton.setGravity(Gravity.CENTER);
        	radioButton.setText(aboutTabSegmentTitles[i]);
        	radioButton.setTextSize(12);
    		radioButton.setOnClickListener(new View.OnClickListener() {
    			    			
    			@Override
    	        public void onClick(View v) {
    				// Old panes are removed before the new one is added; otherwise panes would
    				// pile up in the root layout.
    				removeAllPanes();
        			showDetailsPane(((RadioButton)v).getText() + "");
        			adjustSegmentedControllerTextColor(((RadioButton)v).getText() + "");
    	        }
    		});
        	
    		if (i == 0) {
    			// Runs after the button has been added to the group at the top of the loop, so the
    			// group can resolve its id.
    			segmentedRadioGroup.check(radioButton.getId());
    		}
        }
		
        segmentedRadioGroup.changeButtonsImages();
        radioLinearLayout.addView(segmentedRadioGroup);
        return radioLinearLayout;
	}


	@Override
	public void processButtonTouch(String buttonTouched) {
		Log.d("BRIDENO", "LVAAboutTabSegmentedController buttonTouched() - " + buttonTouched);
		
	}

}
