/*
 * Builds the About tab: a fragment that inflates a small or large layout by screen width, reads
 * the tab's properties file (filling default geometry when a marker key is missing), and computes
 * the content pane's size and position as fractions of the screen by device class, orientation and
 * whether a video button or social buttons take space. createDetailsPane then uses those fields to
 * lay a WebView of the HTML description over a rounded, bordered frame. A play button opens the
 * video player activity, and the static refresh flags force one detach/attach rebuild on each
 * resume.
 */
package com.brideno.core;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class LVAAboutTabPlain extends Fragment implements MediaPlayer.OnPreparedListener, View.OnTouchListener, LVAButtonTouchHandlerInterface {
	
	private String aboutVideo;
	private final String videoBackground = "";
	/**
	 * Tab index set through setPosition; it must be set before onCreateView because it picks the
	 * properties file, e.g. 2 gives "properties_tab2".
	 */
	private int position;
    /**
     * Settings from the properties file plus any defaults; every colour, size and HTML value below
     * is read from here.
     */
    private Map<String,String> viewProperties = new HashMap<String,String>();
	/**
	 * Static, so one controller is shared by every instance; each onCreateView replaces it and
	 * onStop and onTouch act on the latest one.
	 */
	static MediaController controller;
	/**
	 * Multipliers that size and place the bordered frame relative to the WebView's pixel
	 * parameters in createDetailsPane.
	 */
	double outerPaneWidthPercentage;
	double outerPaneHeightPercentage;
	double outerPaneLeftPercentage;
	double outerPaneTopPercentage;
	
	/**
	 * Static flags shared by all instances that let onResume force exactly one rebuild per
	 * pause/resume cycle (see onResume and onPause).
	 */
	private static Boolean TAB_IN_MIDDLE_OF_REFRESH = false;
	private static Boolean TAB_REFRESHED = false;
	
	/**
	 * Content pane geometry as fractions of screen width (left, width) and height (top, height),
	 * set in onCreateView before createDetailsPane reads them.
	 */
	double innerPaneLeftMargin;
	double innerPaneTopMargin;
	double innerPaneWidth;
	double innerPaneHeight;
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		// Establish screen declarations
		int[] screenSize = LVATabUtilities.getScreenSize(getActivity());
		int width = screenSize[0];
		int height = screenSize[1];

		// Set Content View
		RelativeLayout rl;
		
		// Converts pixels to dp, rounded up by 0.5; e.g. 1080 px at density 3 gives 360.5 dp,
		// which is under 400 and picks the small layout.
		float dpWidth = width / getResources().getDisplayMetrics().density + 0.5f;
					
		final float scale = getActivity().getResources().getDisplayMetrics().density;
		
		if(dpWidth < 400.0f)
		{
			rl = (RelativeLayout)inflater.inflate(R.layout.fragment_about_plain_small, container, false);
		}
		else
		{
			rl = (RelativeLayout)inflater.inflate(R.layout.fragment_about_plain_large, container, false);
		}
		
		// Missing keys read below go to Double.parseDouble, so the defaults step that follows must
		// run before any geometry is read.
		viewProperties = LVATabUtilities.readPropertiesFile(getActivity(), "properties_" + "tab" + this.position);
		
		// If no properties were set, set default ones
		addDefaultLayoutValuesIfNecessary();
		
		// Set up background
		Log.e("BRIDENO", "Setting up background for LVAAboutTabPlain");
		LVATabUtilities.setUpTabBackgroundFINAL(getActivity(), rl, viewProperties);
		
		// Set MediaController
		controller = new MediaController (getActivity());
		
		// Set parameters based on screen type
		if(LVATabUtilities.getDeviceSizeCategory(getActivity()) == "small" || LVATabUtilities.getDeviceSizeCategory(getActivity()) == "normal" || LVATabUtilities.getDeviceSizeCategory(getActivity()) == "undefined")
		{
			// Phone-class devices: the frame is 3% wider and 5% taller than the WebView and its
			// margins are 80% of the WebView's.
			outerPaneWidthPercentage = 1.03;
			outerPaneHeightPercentage = 1.05;
			outerPaneLeftPercentage =  0.80;
			outerPaneTopPercentage = 0.80;
			
			innerPaneLeftMargin = Double.parseDouble(viewProperties.get("ContentXiPhone"));
			innerPaneWidth = Double.parseDouble(viewProperties.get("ContentWidthiPhone"));
			
			// Height shrinks by one row of 40dp for each extra control, converted to a fraction of
			// screen height; e.g. at density 2 and 720 px high, (40*2+0.5)/720 ≈ 0.112, so 0.85
			// becomes about 0.738.
			switch(this.getResources().getConfiguration().orientation)
			{
				case Configuration.ORIENTATION_LANDSCAPE:	
					innerPaneTopMargin = Double.parseDouble(viewProperties.get("ContentYiPhone"));
					// In landscape either control, or both, costs a single 40dp row, unlike
					// portrait below.
					if(LVATabUtilities.hasAboutVideo(viewProperties) || LVATabUtilities.hasSocialMediaButtons(viewProperties))
					{
						innerPaneHeight = Double.parseDouble(viewProperties.get("ContentHeightiPhone")) - ((40.0f * scale + 0.5f)/height);				
					}
					else
					{
						innerPaneHeight = Double.parseDouble(viewProperties.get("ContentHeightiPhone"));
					}
					break;
				default:	
					innerPaneTopMargin = Double.parseDouble(viewProperties.get("ContentYiPhonePortrait"));
					// Portrait stacks the controls: both subtract 80dp, neither subtracts nothing,
					// and exactly one subtracts 40dp.
					if(LVATabUtilities.hasAboutVideo(viewProperties) && LVATabUtilities.hasSocialMediaButtons(viewProperties))
					{
						innerPaneHeight = Double.parseDouble(viewProperties.get("ContentHeightiPhonePortrait")) - ((80.0f * scale + 0.5f)/height);				
					}
					else if(!LVATabUtilities.hasAboutVideo(viewProperties) && !LVATabUtilities.hasSocialMediaButtons(viewProperties))
					{
						innerPaneHeight = Double.parseDouble(viewProperties.get("ContentHeightiPhonePortrait"));
					}
					else
					{
						innerPaneHeight = Double.parseDouble(viewProperties.get("ContentHeightiPhonePortrait")) - ((40.0f * scale + 0.5f)/height); 
					}
					break;
			}
		}
		else
		{
			outerPaneWidthPercentage = 1.05;
			outerPaneHeightPercentage = 1.10;
			outerPaneLeftPercentage = 0.80;
			outerPaneTopPercentage = 0.80;
			
			innerPaneLeftMargin = Double.parseDouble(viewProperties.get("ContentXiPad"));
			innerPaneWidth = Double.parseDouble(viewProperties.get("ContentWidthiPad"));
			
			switch(this.getResources().getConfiguration().orientation)
			{
				case Configuration.ORIENTATION_LANDSCAPE:
					innerPaneTopMargin = Double.parseDouble(viewProperties.get("ContentYiPad"));
					if(LVATabUtilities.hasAboutVideo(viewProperties) || LVATabUtilities.hasSocialMediaButtons(viewProperties))
					{
						// Tablets subtract a flat 0.10 of screen height instead of a dp-based row.
						innerPaneHeight = Double.parseDouble(viewProperties.get("ContentHeightiPad")) - 0.10;
					}
					else
					{
						innerPaneHeight = Double.parseDouble(viewProperties.get("ContentHeightiPad"));
					} 
					break;
				default:
					innerPaneTopMargin = Double.parseDouble(viewProperties.get("ContentYiPadPortrait"));
					if(LVATabUtilities.hasAboutVideo(viewProperties) || LVATabUtilities.hasSocialMediaButtons(viewProperties))
					{
						innerPaneHeight = Double.parseDouble(viewProperties.get("ContentHeightiPadPortrait")) - 0.10;				
					}
					else
					{
						innerPaneHeight = Double.parseDouble(viewProperties.get("ContentHeightiPadPortrait"));
					}			
					break;
			}
		}
				
		// Add the details pane with appropriate settings
	    ViewGroup detailsPane = (ViewGroup)rl.findViewById(R.id.detailsPane);
		
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
		{
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) detailsPane.getLayoutParams();			    		    
		    // In portrait the details pane is pulled up by 5% of screen height; e.g. 1280 px gives
		    // a top margin of -64.
		    params.setMargins(0, (int)(0.00 - 0.05 * height),0, 0);
		    detailsPane.setLayoutParams(params);
		    
		}
		
		// Must run after the inner and outer pane fields above are set, since createDetailsPane
		// sizes everything from them.
		detailsPane.addView(this.createDetailsPane());
		
		if(viewProperties.get("AboutVideo") != null)
		{
			Log.e("BRIDENO", "Showing play intro button");
			final Button introVideoButton = (Button)rl.findViewById(R.id.playIntroVideoButton);
			introVideoButton.setVisibility(View.VISIBLE);
			introVideoButton.setBackgroundColor(Color.TRANSPARENT);
			// PlayIntroVideoTextHEX is read only when AboutVideo is set, and it goes straight to
			// Color.parseColor.
			introVideoButton.setTextColor(Color.parseColor(viewProperties.get("PlayIntroVideoTextHEX")));
			introVideoButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				playAboutVideo();
			}});
		}
		
		// Add social media buttons, if applicable
		if(viewProperties.get("SocialMediaButtons") != null)
		{			
			Log.e("BRIDENO", "Adding social media buttons");
			RelativeLayout socialButtonsLayout = (RelativeLayout)rl.findViewById(R.id.socialButtons);					
			// The social button row is built from the same properties and added to the
			// socialButtons container in the layout.
			LinearLayout socialButtons = LVATabUtilities.socialMediaButtonLayout(getActivity(), viewProperties);			
			socialButtonsLayout.addView(socialButtons);
		}
		
		return rl;
    }
	
	/**
	 * Hides the shared controller when the tab leaves the screen.
	 */
	@Override
    public void onStop() {
		super.onStop();
		controller.setVisibility(View.GONE);
	}
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    aboutVideo = "android.resource://" + getActivity().getApplicationContext().getPackageName() + "/raw/intro";
	}	
	
	/**
	 * Detaching and reattaching rebuilds the view, so onCreateView reads the new orientation and
	 * picks the other geometry branch; any exception is only printed.
	 */
	@Override
	public void onConfigurationChanged(Configuration config)
	{
		super.onConfigurationChanged(config);
		Log.e("BRIDENO", "Config Changed!");
		try {
	    FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.detach(this).attach(this).commit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the absence of CellWidthiPhone triggers the defaults; when it is missing, these content
	 * geometry and social button size keys overwrite any values the file gave, while colours and
	 * text still come from the file.
	 */
	public void addDefaultLayoutValuesIfNecessary()
	{
		if(viewProperties.get("CellWidthiPhone") == null)
		{
			Log.e("BRIDENO", "Add default values!");
			viewProperties.put("SocialButtonSizeiPhone", "40");
			viewProperties.put("ContentXiPhone", "0.05");
			viewProperties.put("ContentYiPhone", "0.08");
			viewProperties.put("ContentWidthiPhone", "0.9");
			viewProperties.put("ContentHeightiPhone", "0.85");
			viewProperties.put("ContentXiPhonePortrait", "0.05");
			viewProperties.put("ContentYiPhonePortrait", "0.08");
			viewProperties.put("ContentWidthiPhonePortrait", "0.9");
			viewProperties.put("ContentHeightiPhonePortrait", "0.8");
			viewProperties.put("SocialButtonSizeiPad", "50");
			viewProperties.put("ContentXiPad", "0.05");
			viewProperties.put("ContentYiPad", "0.1");
			viewProperties.put("ContentWidthiPad", "0.9");
			viewProperties.put("ContentHeightiPad", "0.8");
			viewProperties.put("ContentXiPadPortrait", "0.1");
			viewProperties.put("ContentYiPadPortrait", "0.1");
			viewProperties.put("ContentWidthiPadPortrait", "0.8");
			viewProperties.put("ContentHeightiPadPortrait", "0.8");
						
		}
		else
		{
			Log.e("BRIDENO", "Not adding default values...");
		}
	}
	/**
	 * Opens the video player activity at time 0 with the AboutVideo name switched to webm; e.g.
	 * "intro.mp4" becomes "intro.webm". It reads AboutVideo without a null check and is reached
	 * only from the button shown when that key is set.
	 */
	public void playAboutVideo()
	{
		Intent intent = new Intent(getActivity(), LVATabUtilities.WatchVideoClass);
		intent.putExtra("com.brideno.EXTRA_VIDEO_TITLE_LD", viewProperties.get("AboutVideo").replace("m4v", "webm").replace("mp4", "webm"));
		intent.putExtra("com.brideno.EXTRA_VIDEO_IN_TIME", "0");
		startActivity(intent);
	}	
	/**
	 * Builds a RelativeLayout holding a bordered frame and, on top of it, a WebView with the
	 * AboutDesc HTML. It depends on the pane fields set in onCreateView.
	 */
	public View createDetailsPane()
	{		
		RelativeLayout rl2 = new RelativeLayout(getActivity());
		rl2.setId(999999996);		
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);    	
    	rl2.setLayoutParams(params2);
    	
    	// Establish screen declarations
    	int[] screenSize = LVATabUtilities.getScreenSize(getActivity());
    	int width = screenSize[0];
    	int height = screenSize[1];    	    
    	
    	WebView aboutView = new WebView(getActivity());
			    		
		// Process text   
		String processedDetailsString = viewProperties.get("AboutDesc");
		
		// The HTML has placeholder tokens that are swapped for pixel sizes from screen height;
		// e.g. width under 1000 and height 800 give a title of 56 and a body of round(29.6) = 30.
		if(width < 1000)
		{	
			processedDetailsString = processedDetailsString.replace("htmlTitleTextSize", "" + (int)Math.round(height * 0.07));
			processedDetailsString = processedDetailsString.replace("htmlBodyTextSize", "" + (int)Math.round(height * 0.037));
			processedDetailsString = processedDetailsString.replace("imageWidth", "110");
		}
		else
		{	
			processedDetailsString = processedDetailsString.replace("htmlTitleTextSize", "" + (int)Math.round(height * 0.125));
			processedDetailsString = processedDetailsString.replace("htmlBodyTextSize", "" + (int)Math.round(height * 0.065));
			processedDetailsString = processedDetailsString.replace("imageWidth", "200");
		}	
		
		// Every occurrence of "black" in the HTML, not only colour values, becomes the TextHEX
		// value.
		processedDetailsString = processedDetailsString.replace("black", "" + viewProperties.get("TextHEX"));
		// Stripping the upload path leaves bare image file names, which then resolve against the
		// drawable base URL used when loading.
		processedDetailsString = processedDetailsString.replace("/wp-content/themes/alittlevideostore/uploads/", "");
		// Scales the first width attribute and the matching height to the screen; see
		// adjustImageWidthAndHeight.
		processedDetailsString = adjustImageWidthAndHeight(processedDetailsString, getActivity());
		
		int strokeWidth = 0;
		if(LVATabUtilities.getDeviceSizeCategory(getActivity()).equals("small"))
		{
			strokeWidth = (int)(0.005 * Math.min(width, height));
		}
		else
		{
			strokeWidth = (int)(0.005 * Math.min(width, height));
		}
		
		// The base URL makes relative image references in the HTML load from the app's drawable
		// resources.
		aboutView.loadDataWithBaseURL("file:///android_res/drawable/", processedDetailsString, "text/html", "UTF-8", null);
		// Fractions become pixels; e.g. width 0.9 of 1000 px gives 900, and left margin 0.05 gives
		// 50.
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams((int)Math.round(innerPaneWidth * width), (int)Math.round(innerPaneHeight * height));
        params3.leftMargin = (int)Math.round(innerPaneLeftMargin * width);
        params3.topMargin = (int)Math.round(innerPaneTopMargin * height);
		aboutView.setLayoutParams(params3);
				
		// The catch falls back to ButtonContentHEX when parsing AboutTabBackgroundHEX throws a
		// NullPointerException.
		try
		{
			aboutView.setBackgroundColor(Color.parseColor(viewProperties.get("AboutTabBackgroundHEX")));
		}
		catch(NullPointerException n)
		{
			aboutView.setBackgroundColor(Color.parseColor(viewProperties.get("ButtonContentHEX")));
		}
				
		aboutView.setId(999999996);
		aboutView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		aboutView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		aboutView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);

		TextView tv = new TextView(getActivity());
		tv.setId(999999996);
		// The frame is scaled from the WebView's own parameters; e.g. width 900 at 1.03 gives 927,
		// and left margin 50 at 0.80 gives 40, so it sticks out around the content.
		RelativeLayout.LayoutParams params4 = new RelativeLayout.LayoutParams((int)(params3.width * outerPaneWidthPercentage), (int)(params3.height * outerPaneHeightPercentage));
		params4.leftMargin = (int)(params3.leftMargin * outerPaneLeftPercentage);
		params4.topMargin = (int)(params3.topMargin * outerPaneTopPercentage);
		tv.setLayoutParams(params4);
		
		
		
		// Both gradient stops are the same colour, so the drawable is a flat fill with a 10px
		// corner radius and a BorderHEX stroke; the same NullPointerException fallback applies.
		GradientDrawable buttonGradientDrawable1;
		
		try
		{
			buttonGradientDrawable1 = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {Color.parseColor(viewProperties.get("AboutTabBackgroundHEX")),Color.parseColor(viewProperties.get("AboutTabBackgroundHEX"))});
		}
		catch(NullPointerException n)
		{
			buttonGradientDrawable1 = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, new int[] {Color.parseColor(viewProperties.get("ButtonContentHEX")),Color.parseColor(viewProperties.get("ButtonContentHEX"))});
		}
		
		buttonGradientDrawable1.setCornerRadius(10.0F);
		buttonGradientDrawable1.setStroke(strokeWidth, Color.parseColor(viewProperties.get("BorderHEX")));
		
		tv.setBackgroundDrawable(buttonGradientDrawable1);		
		
		// The frame is added first so the WebView, added after it, is drawn on top.
		rl2.addView(tv);
		
		rl2.addView(aboutView);
        
		return rl2;
	}

	
	/**
	 * Required by MediaPlayer.OnPreparedListener; it does nothing.
	 */
	@Override
	public void onPrepared(MediaPlayer mediaPlayer) {		 
	}

	/**
	 * Toggles the shared controller's visibility; returning false leaves the touch unconsumed for
	 * other handlers.
	 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {
		if(controller.getVisibility() == View.VISIBLE)
		{
			controller.setVisibility(View.GONE);
		}
		else
		{
			controller.setVisibility(View.VISIBLE);
		}
		return false;
	}
		
	/**
	 * On the first resume with both flags clear, it sets both and detaches and reattaches the
	 * fragment, which rebuilds the view and pauses and resumes it again.
	 */
	@Override
	public void onResume()
	{
		super.onResume();
		
		try {
			if (TAB_REFRESHED == false && TAB_IN_MIDDLE_OF_REFRESH == false) {
				
				TAB_REFRESHED = true;
				TAB_IN_MIDDLE_OF_REFRESH = true;
				
				// During that second pause TAB_IN_MIDDLE_OF_REFRESH is still true, so onPause
				// keeps TAB_REFRESHED set and this branch does not fire again.
				getFragmentManager().beginTransaction().detach(this).attach(this).commit();
			}
			else {
				// The second resume of the cycle lands here and clears the in-progress flag, so
				// the next real pause re-arms the refresh.
				TAB_IN_MIDDLE_OF_REFRESH = false;
			}
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Clears TAB_REFRESHED only for a pause outside a refresh, so the next resume rebuilds the
	 * view once more.
	 */
	@Override
	public void onPause()
	{
		super.onPause();
		
		if (TAB_IN_MIDDLE_OF_REFRESH == false) {
			TAB_REFRESHED = false;
		}
	}
	
	public LVAAboutTabPlain(){
    }
	
	public void setPosition(int position) {
		this.position = position;		
	}
	public int getPosition() {
		return position;
	}
	@Override
	public void processButtonTouch(String buttonTouched) {}
	
	/**
	 * Scales the first width="..." value and the first height="..." value in the HTML by the
	 * screen's dp width over 800, with a floor of 0.5. Input without width=" is returned
	 * unchanged.
	 */
	public String adjustImageWidthAndHeight(String input, Context c)
	{
		String returnString;
		
		int screenWidth = LVATabUtilities.getScreenSize(c)[0];
		
		if(input.indexOf("width=\"") != -1)
		{	
			int widthStartIndex = input.indexOf("width=\"") + 7;
			int widthEndIndex = input.indexOf("\"", widthStartIndex);
			int originalWidth = Integer.parseInt(input.substring(widthStartIndex, widthEndIndex));
		
			// E.g. 1080 px at density 3 is 360 dp, and 360/800 = 0.45 rises to 0.5, so width 300
			// becomes 150; 1600 px at density 2 gives a scale of 1.0.
			double scale = Math.max((screenWidth / c.getResources().getDisplayMetrics().density)/800.0, 0.5);
			int revisedWidth = (int)(originalWidth * scale);
			
			// Replaces every quoted occurrence of the original width number, wherever it appears
			// in the string.
			String revisedText = input.replace("\"" + originalWidth + "\"", "\"" + revisedWidth + "\"");		
			// The height is read from the unmodified input
			int heightStartIndex = input.indexOf("height=\"") + 8;
			int heightEndIndex = input.indexOf("\"", heightStartIndex);
			int originalHeight = Integer.parseInt(input.substring(heightStartIndex, heightEndIndex));
			int revisedHeight = (int)(originalHeight * scale);
			
			// Only exact height="N" text matching the first height value is rewritten.
			returnString = revisedText.replace("height=\"" + originalHeight + "\"", "height=\"" + revisedHeight + "\"");		
			
			Log.e("BRIDENO", "widthStartIndex - " + widthStartIndex);
			Log.e("BRIDENO", "widthEndIndex - " + widthEndIndex);
			Log.e("BRIDENO", "originalWidth - " + originalWidth);
			Log.e("BRIDENO", "screenWidth - " + screenWidth);
			Log.e("BRIDENO", "scaleFactor - " + scale);
			Log.e("BRIDENO", "revisedWidth - " + revisedWidth);
		
		}
		else
		{
			// Nothing to scale, so the HTML passes through as is.
			returnString = input;
		}
		return returnString;
	}
}
