/*
 * Shows the model's words one per line and, on every pause, rebuilds the word list from the text
 * and saves it through WordUtil, so the model and the words file stay in step.
 */
package com.valvolix.pro;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import java.util.ArrayList;

/**
 * Edits the model's words, one per line. When the screen is left, the non-blank lines become the
 * word list and are written to the words file.
 */
public class WordEditor extends Activity
{
	private EditText m_words;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.word_editor);
		
		m_words = (EditText) findViewById(R.id.words);
		m_words.setText(TextUtils.join("\n", ((ApplicationModel)getApplication()).wordList));
	}
	
	@Override
	protected void onPause()
	{
		ArrayList<String> wordList = new ArrayList<String>();
		for (String word : m_words.getText().toString().split("\n")) {
			// Lines that are blank or hold only whitespace are dropped, but kept lines are stored
			// untrimmed: "sun\n\n  \nmoon" gives [sun, moon].
			if (word.trim().length() > 0) {
				wordList.add(word);
			}
		}
		((ApplicationModel)getApplication()).wordList = wordList;
		// Must come after the model update, because saveWordsList writes whatever list the model
		// holds.
		WordUtil.saveWordsList(this);
		
		super.onPause();
	}
}
