/*
 * Moves the word list between the application model and DCIM/valvolix/words.txt on external
 * storage, one word per line. Both methods build the same path, so what saveWordsList writes,
 * readWordsFile reads back on its next call.
 */
package com.valvolix.pro;

import android.app.Activity;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class WordUtil 
{
	/**
	 * Replaces the model's word list with the contents of the words file, one word per line. A
	 * missing file leaves the list empty, so the user is asked to add words.
	 */
	public static void readWordsFile(Activity activity) {
		System.out.println("Reading words file...");
		// The new list goes into the model before reading and is filled in place, so a read that
		// fails midway leaves the lines read so far.
		ArrayList<String> wordList = new ArrayList<String>();
		((ApplicationModel)activity.getApplication()).wordList = wordList;
		
		File wordsFile = new File(Environment.getExternalStorageDirectory()+"/DCIM/valvolix/words.txt");
		
		if (wordsFile.exists()) {
			try {
				BufferedReader myReader = new BufferedReader(new FileReader(wordsFile));
				String aDataRow;
				while ((aDataRow = myReader.readLine()) != null) {
					// readLine strips line ends and keeps blank lines as empty words, unlike
					// WordEditor, which drops them.
					wordList.add(aDataRow);
				}
				myReader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			Log.i("Events","m_wordList: "+wordList.toString());
		} else {
			System.out.println("Words list NOT found.");
		}
	}
	
	/**
	 * Rewrites the words file from the model's list, one word per line, which is the format
	 * readWordsFile reads back. I/O failures are only logged.
	 */
	public static void saveWordsList(Activity activity) {
		Log.i("Events", "Saving words file...");
		
		File valvoLixDirectory = new File(Environment.getExternalStorageDirectory()+"/DCIM/valvolix");
		File wordsFile = new File(valvoLixDirectory, "words.txt");
		
		try {
			// mkdir creates only the last folder, not a missing DCIM, and does nothing when the
			// folder already exists.
			valvoLixDirectory.mkdir();
			// FileWriter truncates an existing file, so each save rewrites the whole list.
			BufferedWriter writer = new BufferedWriter(new FileWriter(wordsFile));
			for (String word : ((ApplicationModel)activity.getApplication()).wordList) {
				writer.write(word);
				writer.newLine();
			}
			writer.close();
		} catch (IOException ioException) {
			ioException.printStackTrace();
			Log.i("Events", ioException.toString());
		}
	}
}
