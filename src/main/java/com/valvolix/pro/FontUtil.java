/*
 * Loads and saves the selected font list as a text file with one ttf name per line, at
 * DCIM/valvolix/fonts.txt on external storage. readFontsFile replaces the model's fontList with a
 * fresh list and fills it from that file. If the file is missing or gives no lines, addDefaultFont
 * puts in three default names and saves them, which also creates the file. saveFontsList writes
 * whatever the model's fontList holds at the time of the call, so callers change that list first
 * and then call it.
 */
package com.valvolix.pro;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class FontUtil 
{
	public static void readFontsFile(Activity activity) {
		System.out.println("Reading fonts file...");
		((ApplicationModel)activity.getApplication()).fontList = new ArrayList<String>();
		
		File fontsFile = new File(Environment.getExternalStorageDirectory()+"/DCIM/valvolix/fonts.txt");
	    
	    if (fontsFile.exists()) {
	    	System.out.println("Fonts list found.");
	    	
	    	//now read target file into a collection
	    	//using a InputStreamReader to set the encoding
			FileInputStream fiStream;
		    String aDataRow = "";
		
			try {
				fiStream = new FileInputStream(fontsFile);
			
			    BufferedReader myReader = new BufferedReader(
			    			            new InputStreamReader(fiStream));
	    
				try {
					// Each line is one entry, taken as it is. A blank line adds an empty string.
					while ((aDataRow = myReader.readLine()) != null) {
					    ((ApplicationModel)activity.getApplication()).fontList.add(aDataRow);
					    System.out.println("Read '"+aDataRow+"' font from file into memory");
					}
				    // The reader is closed only when every line was read; on an IOException the
				    // entries read so far stay in the list.
				    myReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			}


		    //logcat the output so we know it worked
		    if (((ApplicationModel)activity.getApplication()).fontList.size() > 0) {
			    Log.i("Events","m_fontList: "+((ApplicationModel)activity.getApplication()).fontList.toString());
		    } else {
		    	// An existing but empty file is treated like a missing one and gets the defaults.
		    	addDefaultFont(activity);
		    }
	    } else {
	    	System.out.println("Fonts list NOT found.");
	    	addDefaultFont(activity);
	    }
	}
	
	/**
	 * The names carry the ".ttf" suffix, the same form FontSelector compares against its checkbox
	 * text.
	 */
	private static void addDefaultFont(Activity activity) {
		Log.i("Events", "Defaulting font...");
		((ApplicationModel)activity.getApplication()).fontList = new ArrayList<String>();
	    ((ApplicationModel)activity.getApplication()).fontList.add("Aldo.ttf");
	    ((ApplicationModel)activity.getApplication()).fontList.add("Bogotana.ttf");
	    ((ApplicationModel)activity.getApplication()).fontList.add("Cafeta.ttf");
	    // Saving here creates the file, so the next readFontsFile finds these defaults.
	    saveFontsList(activity);
	}
	
	public static void saveFontsList(Activity activity) {
		if (activity == null) {
			System.out.println("Parent activity was null.  Cannot proceed");
		} else {
			Log.i("Events", "Saving fonts file...");
			
			// The folder is made with mkdir, which creates only the last level, so it succeeds
			// only when DCIM already exists.
			File valvoLixDirectory = new File(Environment.getExternalStorageDirectory()+"/DCIM/valvolix");
	    	File fontsFile = new File(Environment.getExternalStorageDirectory()+"/DCIM/valvolix/fonts.txt");
	    	
			try {
				//create directories if necessary
				if (!valvoLixDirectory.isDirectory()) {
					System.out.println("Directory does not exist.  Making directory.");
					boolean success = valvoLixDirectory.mkdir();
					// After a failure the toast is shown and execution still goes on to the write
					// below.
					if (!success) {
						System.out.println("Could not create directories.");
						Toast.makeText(activity.getApplicationContext(),
		            			"错误：无法创建字体列表。",
		            			Toast.LENGTH_SHORT).show();
					} else {
						System.out.println("Created directory.");
					}
				}
	    		
				if (fontsFile.exists()) {
					System.out.println("Fonts file exists.  Erasing.");
			    	// Opening a FileWriter without append truncates the file, so this pass leaves
			    	// it empty before writer2 reopens it and writes the list.
			    	BufferedWriter writer = new BufferedWriter(new FileWriter (fontsFile));
			    	writer.write(new String());
			    	writer.close();
			    	
		        	System.out.println("Opening writer...writing fonts to file.");
		        	BufferedWriter writer2 = new BufferedWriter(new FileWriter(fontsFile));
		        	if (((ApplicationModel)activity.getApplication()).fontList == null) {
					    System.out.println("Fonts list on the model is NULL!!!!!!!!!!");
		        	}
					System.out.println("Looping through model fonts list which has "+((ApplicationModel)activity.getApplication()).fontList.size()+" fonts.");
		        	// Each name is followed by newLine so readFontsFile reads one name per line.
		        	// For example, ["Aldo.ttf", "Cafeta.ttf"] gives two lines.
		        	for (String fontFileName : ((ApplicationModel)activity.getApplication()).fontList) {
		        		System.out.println("Writing " + fontFileName + " to file.");
		        		writer2.write(fontFileName);
		        		writer2.newLine();
		        	}
		        	writer2.close();
	        		System.out.println("Text file Persisted");
				} else {
					System.out.println("Fonts file DOES NOT exist.  Creating fonts file.");
					
					fontsFile = new File(Environment.getExternalStorageDirectory()+"/DCIM/valvolix/fonts.txt");
					// This path is taken the first time, for example when addDefaultFont runs with
					// no fonts file yet.
					fontsFile.createNewFile();
					
					System.out.println("Fonts file created.");
					BufferedWriter writer = new BufferedWriter(new FileWriter(fontsFile));
		        	
					for (String fontFileName : ((ApplicationModel)activity.getApplication()).fontList) {
		        		System.out.println("Writing " + fontFileName + " to file.");
		        		writer.write(fontFileName);
						writer.newLine();
					}
		        	writer.close();
	        		System.out.println("Text file Persisted");
				}
			} catch (IOException ioException) {
		        System.out.println("IOException");
		        ioException.printStackTrace();
		        Log.i("Events", ioException.toString());
			}
		}
	}
}
