/*
 * Keeps the app's shared state in public fields of the Application object, so every activity
 * reaches the same instance through getApplication() and reads or writes the fields directly. init
 * sets the save directory and the fixed tuning values, then hardReset restores the three values
 * the user adjusts.
 */
package com.valvolix.pro;

import android.app.Application;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import java.util.ArrayList;

/**
 * The model that every screen reads: the words and fonts, the chosen image and the values the
 * user adjusts in the editor.
 */
public class ApplicationModel extends Application
{
	public ArrayList<String> fontList;
	public ArrayList<String> wordList;
	public Uri selectedImageUri;
	public String fullImagePath;
	public String saveDirectory;
	public String imageName;
	public Bitmap newBitmap;
	public int rotation;
	public int startingTextSize;
	public int brightness;
	public int targetScale;
	public int avgColorThreshold;
	/**
	 * Set only by softReset in this class; nothing here clears it.
	 */
	public boolean skipHardReset;
	
	/**
	 * Called by MainActivity once the words and fonts files are read. Images are saved beside the
	 * fonts file unless the user picks another directory.
	 */
	public void init() {
		// For a storage root of /sdcard this gives /sdcard/DCIM/valvolix; the folder is not
		// created here.
		saveDirectory = Environment.getExternalStorageDirectory()+"/DCIM/valvolix";
		targetScale = 1000;
		avgColorThreshold = 50;
		hardReset();
	}
	
	/**
	 * Puts the values the user adjusts back to their start-up values.
	 */
	public void hardReset() {
		startingTextSize = 150;
		brightness = 0;
		rotation = 0;
	}
	
	/**
	 * Keeps the adjusted values for the next ImageEditor, which clears the request.
	 */
	public void softReset() {
		skipHardReset = true;
	}
}
