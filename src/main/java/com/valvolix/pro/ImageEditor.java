/*
 * Works on an image held in the application model, letting the user change text size and
 * brightness with two sliders, rotate with two buttons, then save it as a PNG or share it. Every
 * setting lives on the model. A slider release or rotate click writes the model, calls softReset
 * and restarts this activity, so onCreate runs again and starts ImageProcessTask with the new
 * values. The model's skipHardReset flag decides whether onCreate first does a hard reset. Saving
 * writes the model's newBitmap into saveDirectory under a timestamp name, and sharing saves first
 * and then sends that same file.
 */
package com.valvolix.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImageEditor extends Activity
{
	private final String tag = "Events";
	/**
	 * Id handled in onCreateDialog; any other id gets no dialog there.
	 */
	private static final int DISPLAY_IMAGE_SAVED_DIALOG = 1;
	
	private SeekBar textSizeSeekBar;
	private SeekBar brightnessSeekBar;
	private Button shareButton;
	private Button saveButton;
	
	/**
	 * Reused for two progress dialogs: the processing dialog from onCreate and the saving dialog
	 * from saveToSDCard.
	 */
	private ProgressDialog m_dialog;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_editor);
		
		//display a thinking cloud
    	m_dialog = ProgressDialog.show(this, "", "正在处理…", true, true);
		
		//hard reset the model unless the caller asked to keep its values,
		//in which case only clear that request
		if (!((ApplicationModel)getApplication()).skipHardReset) {
			((ApplicationModel)getApplication()).hardReset();
		} else if (((ApplicationModel)getApplication()).skipHardReset) {
			((ApplicationModel)getApplication()).skipHardReset = false;
		}

		// Listeners are set up before the word list check, so the sliders show the model's current
		// values even on the path that finishes right away.
		setupButtonListeners();
	    
		// Processing starts only when the model holds a word list.
		if (((ApplicationModel)getApplication()).wordList != null) {
			processImageInBackground();
		} else {
			//without a word list there is nothing to render, so leave this activity
			m_dialog.dismiss();
			this.finish();
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// No items are added, so the menu stays empty.
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			
		}
		return true;
	}
	
	private void setupButtonListeners()
	{
		textSizeSeekBar = (SeekBar) findViewById(R.id.seekBar);
		TextView textSizeSeekBarValue = (TextView) findViewById(R.id.seekBarValue);
		// Slider progress is the text size minus 50. A size of 120 puts the slider at 70, and its
		// label reads 70. At the default of 150 the layout's own starting position is left as it
		// is.
		if (((ApplicationModel)getApplication()).startingTextSize != 150) {
			//not using the 'global' default text size if not equal to default/startup text size
			//then set scale bar to current value.
	        textSizeSeekBar.setProgress(((ApplicationModel)getApplication()).startingTextSize - 50);
	        textSizeSeekBarValue.setText(String.valueOf(((ApplicationModel)getApplication()).startingTextSize - 50));
		}
		textSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			// Each drag move already stored its size on the model, so the restart after release
			// builds the image with the last value.
			@Override
			public void onStopTrackingTouch(SeekBar seekbar) {
				((ApplicationModel)getApplication()).softReset();
				restartActivity();
			}
		
			@Override
			public void onStartTrackingTouch(SeekBar seekbar) {
			}
		
			@Override
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
				// The slider range is shifted up by 50. Progress 100 stores a size of 150, and the
				// label keeps showing 100.
				progress = progress + 50;	
				textSizeSeekBarValue.setText(String.valueOf(progress - 50));
				((ApplicationModel)getApplication()).startingTextSize = progress;
			}
		});	
		
		brightnessSeekBar = (SeekBar) findViewById(R.id.brightnessSeekBar);
		TextView brightnessSeekBarValue = (TextView) findViewById(R.id.brightnessSeekBarValue);
		// Brightness moves in steps of 20 around slider position 5. For example, brightness -60
		// gives progress 2 and label -3. A brightness of 0 leaves the layout's starting position.
		if (((ApplicationModel)getApplication()).brightness != 0) {
			//brightness differs from the default, so
			//set scale bar to current value.
	        brightnessSeekBar.setProgress((((ApplicationModel)getApplication()).brightness)/20 + 5);
	        brightnessSeekBarValue.setText(String.valueOf(((ApplicationModel)getApplication()).brightness/20));
		}
		brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekbar) {
				((ApplicationModel)getApplication()).softReset();
				restartActivity();
			}
		
			@Override
			public void onStartTrackingTouch(SeekBar seekbar) {
			}
		
			@Override
			public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
				((ApplicationModel)getApplication()).brightness = (progress - 5) * 20;
				// Reverses the mapping above: progress 7 stores brightness 40 and shows 2.
				brightnessSeekBarValue.setText(String.valueOf(progress - 5));
			}
		});	
		
		// The shareButton field is reused for both rotate buttons. Only the last assignment,
		// btnShare, remains in the field afterwards.
		shareButton = (Button) findViewById(R.id.btnLeftRotate);
		shareButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	rotateImage("left");
		    }
		});
		
		shareButton = (Button) findViewById(R.id.btnRightRotate);
		shareButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	rotateImage("right");
		    }
		});
		
		saveButton = (Button) findViewById(R.id.btnSave);
		saveButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
				promptForSaveLocation();
		    }
		});
		
		
		shareButton = (Button) findViewById(R.id.btnShare);
		shareButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
		    	shareImage();
		    }
		});
	}
	
	private void processImageInBackground() {
	    // Runs with no arguments. The task gets this activity through its constructor.
	    AsyncTask<String, Void, Boolean> createImageTask = new ImageProcessTask(this);
	    createImageTask.execute();
		
		//set a name for the image
    	Date curDate = new Date();
    	// Gives a name in the form ddMMyyyy-HHmmss. Every onCreate, including each restart, makes
    	// a new name, so each adjusted image saves to its own file.
    	SimpleDateFormat DateFor = new SimpleDateFormat("ddMMyyyy-HHmmss");
		String stringDate = DateFor.format(curDate);
		((ApplicationModel)this.getApplication()).imageName = stringDate + ".png";
    	
		//dismiss waiting cloud
		if (m_dialog.isShowing()) { m_dialog.dismiss(); }
	}
	
	private void promptForSaveLocation() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// The positive button saves to the current saveDirectory. The negative button opens the
		// directory picker, whose result saves in onActivityResult.
		builder.setMessage("保存到目录：\n"+((ApplicationModel)getApplication()).saveDirectory+"？")
			.setCancelable(false)
		     	.setPositiveButton("是", new DialogInterface.OnClickListener()
		     	{
				public void onClick(DialogInterface dialog, int id)
				{
			    		saveToSDCard();
					dialog.cancel();
				}
		     	})
		     	.setNegativeButton("否", new DialogInterface.OnClickListener()
		     	{
				public void onClick(DialogInterface dialog, int id)
				{
			    		selectSaveToLocation();
			    		dialog.cancel();
				}
		     	});
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Show directory picker dialog.
	 */
	private void selectSaveToLocation() {
		Intent intent = new Intent(this, DirectoryPicker.class);
		// The start folder is passed as a File extra, not a path string.
		intent.putExtra("startDir", Environment.getExternalStorageDirectory());
		intent.putExtra("onlyDirs", true);
		intent.putExtra("showHidden", false);
		// The request code lets onActivityResult pick out this picker's reply.
		startActivityForResult(intent, DIRECTORY_PICKER_REQUEST_CODE);
	}
	
	/**
	 * Request code for the directory picker.
	 */
	private static final int DIRECTORY_PICKER_REQUEST_CODE = 43522432;
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//when a directory is returned from the selection dialog we will go ahead and save the image
		if (requestCode == DIRECTORY_PICKER_REQUEST_CODE && resultCode == RESULT_OK) {
			// The picker's chosen folder is read from the "chosenDir" extra and replaces the
			// model's saveDirectory before the save.
			Bundle extras = data.getExtras();
			((ApplicationModel)getApplication()).saveDirectory = (String) extras.get("chosenDir");
			saveToSDCard();
		}
	}
	
	/**
	 * Returns the saved file's absolute path, or an empty string when storage is not writable or
	 * the write fails.
	 */
	private String saveToSDCard() {
		Log.i("Events","正在将图片保存到 "+((ApplicationModel)getApplication()).saveDirectory);
		
		m_dialog = ProgressDialog.show(this, "", "正在保存…", true, true);
		
		String fileName = "";
		String state = Environment.getExternalStorageState();
		boolean mExternalStorageAvailable = false;
		boolean mExternalStorageWriteable = false;
		
		if (Environment.MEDIA_MOUNTED.equals(state)) {
		    // Device has SD card, it is mounted and we can read/write from it
		    mExternalStorageAvailable = true;
		    mExternalStorageWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
		    // We can only read the media
		    mExternalStorageAvailable = true;
		    mExternalStorageWriteable = false;
		} else {
		    // Something else is wrong. It is may be one of many other states, but all we need
		    //  to know is we can neither read nor write
		    mExternalStorageAvailable = mExternalStorageWriteable = false;
		}
		
		// Only the writable mounted state saves. The read-only and other states each show their
		// own toast.
		if (mExternalStorageAvailable && mExternalStorageWriteable) {
			//set file name
	        StringBuffer files = new StringBuffer();
	        File path = new File(((ApplicationModel)getApplication()).saveDirectory);
	        // mkdirs also creates any missing parent folders of the chosen directory.
	        path.mkdirs();
	        File sdcardFile = new File(path, ((ApplicationModel)this.getApplication()).imageName);
	        
	        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	        
	        try {
	        	((ApplicationModel)this.getApplication()).newBitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
			    
	        	// PNG is lossless, so the quality of 100 passed to compress has no effect on the
	        	// bytes.
	        	byte[] b = bytes.toByteArray();
			    sdcardFile.createNewFile();
			    OutputStream filoutputStream = new FileOutputStream(sdcardFile);
			    filoutputStream.write(b);
			    filoutputStream.flush();
			    filoutputStream.close();
			    
				// The path is added only after the write completes, so on any exception the method
				// returns an empty string.
				files.append(sdcardFile.getAbsolutePath());
	            
				Toast.makeText(getApplicationContext(),
		            		"图片已保存！",
		            		Toast.LENGTH_SHORT)
		         .show();
			} catch (Exception e) {
				System.out.println(e);
	            Toast.makeText(getApplicationContext(),
	            			"出现错误，无法将图片保存到 SD 卡。请尝试用分享图片代替。",
	            			Toast.LENGTH_SHORT)
	            	.show();
			}
	        
	        Log.i(tag,"Files is: "+files.toString());
	        fileName = files.toString();
		} else if (mExternalStorageAvailable && !mExternalStorageWriteable) {
			Toast.makeText(getApplicationContext(),
	            			"无法保存图片。外部存储设备是只读的。",
	            			Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getApplicationContext(),
	            			"无法保存图片。外部存储设备存在写入问题。",
	            			Toast.LENGTH_SHORT).show();
		}
		
		//dismiss waiting cloud
		if (m_dialog.isShowing()) { m_dialog.dismiss(); }
		
		return fileName;
	}
	
	/**
	 * Always saves again first, then rebuilds the file path from the model instead of using the
	 * returned name. Both use the same saveDirectory and imageName.
	 */
	private void shareImage() {
		//make sure we saved it to the SD card
		saveToSDCard();
		
		File path = new File(((ApplicationModel)getApplication()).saveDirectory);
		File f = new File(path, ((ApplicationModel)this.getApplication()).imageName);
		Log.i("Events", "Sharing image! "+f.toString());
		
		Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
		sharingIntent.setType("image/png");
		sharingIntent.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(f));
		sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "图片由文字相机生成！");
		startActivity(Intent.createChooser(sharingIntent,"使用以下方式分享您的图片："));
	}
	
	/**
	 * Each click adds or subtracts 90 degrees with no wrapping. For example, two left clicks
	 * starting from 0 give -180.
	 */
	private void rotateImage(String direction) {
		//update the model with the new rotation
		if (direction == "left") {
			((ApplicationModel)getApplication()).rotation = ((ApplicationModel)getApplication()).rotation - 90;
		} else if (direction == "right") {
			((ApplicationModel)getApplication()).rotation = ((ApplicationModel)getApplication()).rotation + 90;
		}
		
		((ApplicationModel)getApplication()).softReset();
		restartActivity();
	}
	
	private void restartActivity(){
	  // Finishes this instance and starts a new one, so onCreate runs again with the updated model
	  // values.
	  finish();
	  Intent myIntent = new Intent(this, ImageEditor.class);
	  startActivity(myIntent);
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
	    AlertDialog dialog;
	    // Only DISPLAY_IMAGE_SAVED_DIALOG builds a dialog, titled with no buttons. Other ids
	    // return null.
	    switch(id) {
	    case DISPLAY_IMAGE_SAVED_DIALOG:
	        dialog = new AlertDialog.Builder(this)
	        .setTitle("图片已保存！")
	        .create();
	        break;
	    default:
	        dialog = null;
	    }
	    return dialog;
	}
}
