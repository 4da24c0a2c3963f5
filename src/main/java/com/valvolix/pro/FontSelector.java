/*
 * Lets the user choose which bundled fonts are active from a fixed list of font names, one row per
 * font, each row drawn in its own typeface loaded from "<name>.ttf" in the app assets. The
 * selection is the application model's fontList, which holds ttf file names. Each row reads that
 * list to set its check state and colours. Checking or unchecking a row adds or removes its name
 * and then writes the list to storage through FontUtil.saveFontsList. The activity keeps a
 * reference to the model's list object and assigns it back to the model when it is destroyed.
 */
package com.valvolix.pro;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class FontSelector extends Activity
{
	/**
	 * Kept so the row listeners can reach the application model and pass an Activity to
	 * FontUtil.saveFontsList.
	 */
	private Activity m_activity;
	private ListView m_listView;
	/**
	 * Display names without extension; each one needs a matching "<name>.ttf" asset, since getView
	 * loads it by that name.
	 */
	private ArrayList<String> m_fontList;
	/**
	 * Holds ttf file names, such as "Aldo.ttf", not the display names in m_fontList.
	 */
	private ArrayList<String> m_selectedFontList;
	
	private ArrayAdapter<String> m_arrayAdapter;
	
    /** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Reused rows keep whatever listeners the previous binding attached until getView clears
        // them.
        setContentView(R.layout.font_selector);
        
        System.out.println("FontSelector started!");
        
        m_activity = this;
        // Takes the model's list object itself rather than a copy, so edits made here are what
        // FontUtil.saveFontsList reads from the model. It may be null; the check listener replaces
        // a null with a new list.
        m_selectedFontList = ((ApplicationModel)this.getApplication()).fontList;
        m_fontList = new ArrayList<String>();
        m_fontList.add("AdvertRegular");
        m_fontList.add("Aldo");
        m_fontList.add("Arcade");
        m_fontList.add("ArmWrestler");
        m_fontList.add("Badaboom");
        m_fontList.add("Bogotana");
        m_fontList.add("BubbleGums");
        m_fontList.add("Cafeta");
        m_fontList.add("CarbonBlock");
        m_fontList.add("Epitough");
        m_fontList.add("Gilgongo");
        m_fontList.add("Janda");
        m_fontList.add("Patinio");
        m_fontList.add("Peppermint");
        m_fontList.add("RollingNoOne");
        m_fontList.add("Soolidium");
        m_fontList.add("Suede");
        m_fontList.add("Vinque");

        System.out.println("Fonts added to font list!");
        
        //set up the font list adapter
        m_arrayAdapter = new FontAdapter(this, R.layout.font_list_item, m_fontList);
        m_listView = (ListView) findViewById(R.id.fontList);
        m_listView.setAdapter(m_arrayAdapter);
		m_arrayAdapter.notifyDataSetChanged();
        
        System.out.println("Font view updated!");
    }
    
    /**
     * Hands the selected list back to the model.
     */
    public void onDestroy() {
    	//save the fonts list to model
    	((ApplicationModel)this.getApplication()).fontList = m_selectedFontList;
    	
    	super.onDestroy();
    }
    
	/**
	 * Binds one font name per row, drawing the label in that font and keeping the checkbox in step
	 * with the selected list.
	 */
	class FontAdapter extends ArrayAdapter {

		private final Context mContext;
		private final int id;
		private final List<String> items ;
		public FontAdapter(Context context, int textViewResourceId , List<String> list )
		{
		    super(context, textViewResourceId, list);
		    mContext = context;
		    id = textViewResourceId;
		    items = list ;
		}
		@Override
		public View getView(int position, View v, ViewGroup parent)
		{
		
		    // Reuses the recycled row when the ListView passes one and inflates a new row only
		    // when it is null.
		    View mView = v ;
		    if(mView == null){
		        LayoutInflater vi = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		        mView = vi.inflate(id, null);
		    }
		
		    final TextView fontLabel = (TextView) mView.findViewById(R.id.fontName);
	        final CheckBox checkbox= (CheckBox) mView.findViewById(R.id.chkFontSelected);
		
		    if(items.get(position) != null )
		    {
		    	// The asset file name doubles as the selection key. For example, "Aldo" becomes
		    	// "Aldo.ttf", which is the same form FontUtil writes to the fonts file.
		    	String ttfName = items.get(position)+".ttf";
		        Typeface tf = Typeface.createFromAsset(mContext.getAssets(),ttfName);
		        fontLabel.setTypeface(tf);
		        fontLabel.setTextColor(Color.WHITE);
		        fontLabel.setText(items.get(position));
		        fontLabel.setBackgroundColor(Color.BLUE);
		        
		        // The listener below reads the font to add or remove from this text, so it must
		        // stay equal to ttfName.
		        checkbox.setText(ttfName);
		        checkbox.setWidth(0);
		        checkbox.setHeight(40);
		        
		        // Selected rows are shown black on yellow, unselected rows white on blue. A null
		        // selected list makes this loop throw, and the catch then closes the selector.
		        // A reused row is unchecked first, with the previous binding's listener removed.
		        checkbox.setOnCheckedChangeListener(null);
		        checkbox.setChecked(false);
		        try {
			        // Any selected entry equal to ttfName marks the row: checked, with a yellow
			        // background and black text.
			        for (String font : m_selectedFontList) {
				        if(font.equals(ttfName)) {
				        	checkbox.setChecked(true);
			        		fontLabel.setBackgroundColor(Color.YELLOW);
					        fontLabel.setTextColor(Color.BLACK);
			        	}
			        }
		        } catch (Exception exc) {
	        		FontSelector.this.finish();
	        	}
		    }
		
		    // Clicking the label only flips the checkbox. The checkbox listener then does the list
		    // update and the save.
		    fontLabel.setOnClickListener(new View.OnClickListener()
	    	{
		        @Override
		        public void onClick(View v)
		        {
		        	if(checkbox.isChecked())
		        	{
		        		checkbox.setChecked(false);
		        	}
		        	else
		        	{
		        		checkbox.setChecked(true);
		        	}
		        }
		    });
		    
		    // Attached after the initial setChecked calls, so binding a row never changes the list
		    // or writes the file. Only user changes reach it.
		    checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
	    	{
		        @Override
		        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		        {
		        	if(isChecked) {
			        	// A null list is replaced by a new one and also stored on the model,
			        	// because saveFontsList reads the model's field, not this one.
			        	if (m_selectedFontList == null) {
				        	m_selectedFontList = new ArrayList<String>();
				        	((ApplicationModel)m_activity.getApplication()).fontList = m_selectedFontList;
			        		System.out.println("Cleared fonts array");
			        	}
			        	
			        	// Only added if absent, so the list holds no duplicates.
			        	if (!m_selectedFontList.contains(buttonView.getText().toString())) {
				        	m_selectedFontList.add(buttonView.getText().toString());
			        		fontLabel.setBackgroundColor(Color.YELLOW);
			        		fontLabel.setTextColor(Color.BLACK);
			        		System.out.println("Font clicked!  Adding font " + buttonView.getText().toString());
			        	}
		        	} else {
			        	if (m_selectedFontList != null) {
			        		//remove the font from m_selectedFontList if it's in the list
			        		for (int ii=0; ii < m_selectedFontList.size(); ii++) {
				        		// Matches on the checkbox text, the ttf name set when the row was
				        		// bound.
				        		if (m_selectedFontList.get(ii).equals(buttonView.getText().toString())) {
				        			buttonView.setSelected(false);
					        		m_selectedFontList.remove(m_selectedFontList.get(ii));
					        		fontLabel.setTextColor(Color.WHITE);
					        		fontLabel.setBackgroundColor(Color.BLUE);
						        	System.out.println("Removed font.");
				        		}
			        		}
			        	}
		        	}
		        	
		        	//finally persist the model's fonts list to the fonts file
		        	FontUtil.saveFontsList(m_activity);
		        }
	    	});
		    
		    return mView ;
		}
	}
	
}
