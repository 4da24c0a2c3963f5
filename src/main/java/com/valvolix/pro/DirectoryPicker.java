/*
 * Lets the user walk the directory tree one level at a time and returns the directory currently
 * shown to the caller. showDirectory rebuilds the entries and the adapter's names together, so a
 * tapped position maps back to its File. onClickChoose reports m_dir with RESULT_OK and finishes.
 */
package com.valvolix.pro;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;

/**
 * Browses directories from the "startDir" extra. A tapped directory is opened; the button returns
 * the directory shown as the "chosenDir" extra. "onlyDirs" leaves files out and "showHidden"
 * keeps names that start with a dot.
 */
public class DirectoryPicker extends ListActivity
{
	private File m_dir;
	/**
	 * Same order as the adapter's names, index for index.
	 */
	private ArrayList<File> m_entries;
	private boolean m_onlyDirs;
	private boolean m_showHidden;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.directory_picker);
		
		Bundle extras = getIntent().getExtras();
		// A flag missing from the extras reads as false.
		m_onlyDirs = extras.getBoolean("onlyDirs");
		m_showHidden = extras.getBoolean("showHidden");
		showDirectory((File) extras.get("startDir"));
	}
	
	private void showDirectory(File dir) {
		m_dir = dir;
		setTitle(dir.getAbsolutePath());
		
		m_entries = new ArrayList<File>();
		ArrayList<String> names = new ArrayList<String>();
		// listFiles gives null for a path that is not a readable directory, which leaves the list
		// empty.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				// With onlyDirs true and showHidden false, note.txt and .hidden are skipped while
				// DCIM is kept.
				if ((m_onlyDirs && !file.isDirectory()) || (!m_showHidden && file.getName().startsWith("."))) {
					continue;
				}
				m_entries.add(file);
				names.add(file.getName());
			}
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File entry = m_entries.get(position);
		// Tapping a file does nothing.
		if (entry.isDirectory()) {
			showDirectory(entry);
		}
	}
	
	public void onClickChoose(View view) {
		Intent result = new Intent();
		result.putExtra("chosenDir", m_dir.getAbsolutePath());
		setResult(RESULT_OK, result);
		finish();
	}
}
