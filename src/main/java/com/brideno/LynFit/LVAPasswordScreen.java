/*
 * Gates the app behind a password read from the "Password" entry of the app properties file.
 * onCreate either lays out the entry form or jumps straight to the splash screen in a fresh task.
 * It jumps when no password is configured or an unlock is already stored under the
 * "passwordUnlocked" preference. verifyPassword compares the typed text with the configured
 * password; on a match it opens the splash screen and records the unlock. setPositionAndSize must
 * run after the views are looked up, since it writes to label.
 */
package com.brideno.LynFit;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brideno.core.LVATabUtilities;

import java.util.Map;

public class LVAPasswordScreen extends Activity {
	
	TextView label;
	EditText textField;
	Button button;
	
	/**
	 * Fraction of the screen height used as the login panel's top margin; onCreate sets it to 0.33
	 * before setPositionAndSize reads it.
	 */
	private double labelTopMargin;
	String password;
	String labelText;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Load the app properties
		Map<String, String> pairs = LVATabUtilities.readPropertiesFile(this,
				"properties_app");
		
		Log.e("BRIDENO", "Calling activity - "+getCallingActivity());
		
		// Make sure there is a password entered in the app 
		if(pairs.get("Password") != null){
			// Make sure the password screen hasn't been passed
			if(PreferenceManager.getDefaultSharedPreferences(this).getString("passwordUnlocked", "passwordNotEntered") == "passwordNotEntered"){

		setContentView(com.brideno.core.R.layout.activity_password_screen);

		label = (TextView) findViewById(com.brideno.core.R.id.textView1);
        textField = (EditText) findViewById(com.brideno.core.R.id.editText1);
        button = (Button) findViewById(com.brideno.core.R.id.button1);
        
        
        labelTopMargin = 0.33;
        labelText = "Please enter your password";
        
        // Only reached when pairs holds a password, so password is non-null whenever the form is
        // shown.
        password= pairs.get("Password");
        

		setPositionAndSize();
		
			}else{
				// Unlock already stored, so the form is skipped; NEW_TASK with CLEAR_TASK drops
				// this task so Back does not return here.
				Intent myIntent = new Intent(this, LVASplashScreen.class);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(myIntent);
			}
		}else{
			// No password configured, so the app opens without the form.
			Intent myIntent = new Intent(this, LVASplashScreen.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(myIntent);
		}
		
		}
		
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	public void verifyPassword(View view)  {
		if(textField.getText().toString().equals(password)){
			Intent myIntent = new Intent(this, LVASplashScreen.class);
			startActivity(myIntent);
			// Stores the unlock so later launches of this screen go straight to the splash screen.
			PreferenceManager.getDefaultSharedPreferences(this).edit().putString("passwordUnlocked", "true").apply();
		}else{
			new AlertDialog.Builder(this)
			.setTitle("Sorry, wrong password")
			.setMessage("Please try again")
			.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					// Clears the wrong entry so the user retypes from scratch.
					textField.setText("");

				}
			})

			.show();
		}
	}
	
	
	@SuppressLint("NewApi")
	public void setPositionAndSize() {
		int viewTop, screenX, screenY;
		int[] screenSize;

		screenSize = LVATabUtilities.getScreenSize(this);
		screenX = screenSize[0];
		screenY = screenSize[1];

		// Move the login panel down
		LinearLayout loginPanel = (LinearLayout) findViewById(com.brideno.core.R.id.loginPanel);

		RelativeLayout.LayoutParams loginParams = (RelativeLayout.LayoutParams) loginPanel
				.getLayoutParams();

		// Example: with screenY of 1920, 0.33 × 1920 = 633.6, which rounds to a 634-pixel top
		// margin.
		viewTop = (int) Math.round(labelTopMargin * screenY);
		
		loginParams.topMargin = viewTop;

		loginPanel.setLayoutParams(loginParams);

		
		label.setTextColor(Color.parseColor("#FFFFFF"));
		label.setText(labelText);
	}
}
