package com.valvolix.pro;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import com.polites.android.GestureImageView;

import java.io.IOException;
import java.io.InputStream;

/*
 * Heavy lifting is done here. Extract Bitmap pixels and draw over spaces not occupied by other text
 */

public class ImageProcessTask extends AsyncTask<String, Void, Boolean> {

	/**
	 * Supplies the application object that carries every input: the image URI, words, fonts,
	 * scale, thresholds and brightness. It also receives the finished bitmap.
	 */
	private final Activity m_activity;
	private Bitmap m_newBitmap;
	private ProgressDialog m_dialog;
	private String m_error;
	private final String tag = "Events";
	private int m_targetSize;
	
	public ImageProcessTask(Activity activity) {
		m_activity = activity;
	}
	
	// Runs on UI thread to show initial dialog before background process executes
	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();			
		m_dialog = new ProgressDialog(m_activity);
		m_dialog.setCancelable(true);	
		m_dialog.setMessage("正在渲染…");
		m_dialog.setTitle("正在处理");
		m_dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		m_dialog.setProgress(0);
		m_dialog.show();	
		System.out.println("PRE-EXECUTE - fullImagePath:" + ((ApplicationModel)m_activity.getApplication()).fullImagePath);
	}
	
    private final Runnable updateDialogMessageAtMidpoint = new Runnable() {
  	  public void run() {
  		  m_dialog.setMessage("即将完成…");
  	  }
    };
	
    private final Runnable updateDialogMessageAtEndpoint = new Runnable() {
    	  public void run() {
    		  m_dialog.setMessage("处理完成…");
    	  }
      };
	
	// Runs on UI thread to finalize UI changes after background process finishes
	@Override
	protected void onPostExecute(Boolean b) 
	{
		Log.i(tag, "Showing image!...");
		GestureImageView newImage = (GestureImageView) m_activity.findViewById(R.id.preview);
		// Shows whatever bitmap the application holds. On failure this is the earlier bitmap, not
		// a new one.
		newImage.setImageBitmap(((ApplicationModel)m_activity.getApplication()).newBitmap);
		
		if (m_error != null)
		{
			Toast.makeText(m_activity.getBaseContext(), m_error, Toast.LENGTH_LONG).show();
		}
		else
		{
	        Toast messageToast = Toast.makeText(m_activity.getBaseContext(), 
	        		"触摸两次或手势开合可进行缩放。放大时使" +
	        		"用手指滑动可平移图片。", Toast.LENGTH_LONG);
	        ((TextView) messageToast.getView().findViewById(android.R.id.message)).setTextColor(Color.YELLOW);
	        messageToast.show();
	        
	        this.cancel(true);
		}
		
		// Wrap this call as the dialog may already have been dismissed
		try{
			// The dialog is cancelable, so the user may already have closed it.
			if (m_dialog.isShowing())
			{
				m_dialog.dismiss();
				m_dialog = null;
			}	
		} catch (Exception e){
			e.printStackTrace();
		}		
		
	}

	// Runs on background thread
	@Override
	protected Boolean doInBackground(String... params) 
	{
		System.out.println("ImageProcessTask started!");
		
		try
		{		
			int w, h, i;
			Bitmap.Config config;
			
			m_targetSize = ((ApplicationModel)m_activity.getApplication()).targetScale;
	
	        System.out.println("Creating and scaling down bitmap.");
	        Bitmap origBitmap = decodeUri(((ApplicationModel)m_activity.getApplication()).selectedImageUri);
	        
	        w = origBitmap.getWidth();
	        h = origBitmap.getHeight();
	        
	        config = origBitmap.getConfig();
	        System.out.println("Free memory: " + Runtime.getRuntime().freeMemory());
	        System.out.println("Allocating memory for pixel array size: " + w * h);
	        int origPixels[] = new int[w * h]; // pixel color array
	        System.out.println("Extracting pixels from origBitmap");
	        origBitmap.getPixels(origPixels, 0, w, 0, 0, w, h); 
	        System.out.println("origBitmap.recycle()");
	        // The pixels must be copied out before recycle; after it, origBitmap can no longer be
	        // read.
	        origBitmap.recycle();
	        
			// CREATE NEW BITMAP		
	        System.out.println("Creating new bitmap.");
	        m_newBitmap = Bitmap.createBitmap(w, h, config);
			int imageWidth = m_newBitmap.getWidth(); int imageHeight = m_newBitmap.getHeight();		
			System.out.println("imageWidth: " + imageWidth + ", imageHeight: " + imageHeight);
	
	        int r, g, b;
	        
	        // Create canvas to draw the text onto the new bitmap
	        Canvas c = new Canvas(m_newBitmap);
			// The occupancy test below treats any non-black pixel as text, so the canvas must
			// start fully black.
			c.drawColor(Color.BLACK);
	        
			int selectedFont = 0;
			
			float textSize = ((ApplicationModel)m_activity.getApplication()).startingTextSize;
			int startingTextSize = (int) textSize;
			int newPixels[] = new int[m_newBitmap.getHeight() * m_newBitmap.getWidth()]; // Used for checking previously occupied space
			int currentWord = 0;
			
			if (((ApplicationModel)m_activity.getApplication()).wordList == null)
			{
				m_error = "Please restart ValvoLix.";
				return false;
			}
			else
			{
				int listsize = ((ApplicationModel)m_activity.getApplication()).wordList.size();
				String[] words = ((ApplicationModel)m_activity.getApplication()).wordList.toArray(new String[listsize]);

				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				Typeface font = Typeface.createFromAsset(m_activity.getAssets(), ((ApplicationModel)m_activity.getApplication()).fontList.get(selectedFont));
				paint.setTypeface(font);
				paint.setTextSize(textSize);
				
				Rect textRect = new Rect();
				// Indexes words[0], so an empty word list throws here and the catch below reports
				// the generic error.
				paint.getTextBounds(words[currentWord], 0, words[currentWord].length(), textRect);
				Log.i(tag, "Rect height: " +  textRect.height() + ", Rect width: " + textRect.width());	

				int textRectWidth = textRect.width(); int textRectHeight = textRect.height();			
				
				// A word with zero width ends the loop at once. The final size step drives
				// textSize negative, which ends the loop after the smallest pass.
				while (textRectWidth > 0 && textSize > 0)
				{			    	
					// Progress is the number of points the text size has shrunk from its start.
					// The dialog message changes at 60 and 90.
					int progress = startingTextSize - (int) textSize;
					m_dialog.setProgress(progress);
					
					if (progress >= 60 && progress < 90)
					{
						m_activity.runOnUiThread( updateDialogMessageAtMidpoint );
					}
					
					else if (progress >=90)
					{
						m_activity.runOnUiThread( updateDialogMessageAtEndpoint );
					}
					
					// Extract pixel data for new bitmap image
			        m_newBitmap.getPixels(newPixels, 0, m_newBitmap.getWidth(), 0, 0, m_newBitmap.getWidth(), m_newBitmap.getHeight());	
					
			        int startXPos, startYPos, xPos, yPos;		
						
					// Walk the image in word-sized blocks. A block is skipped if the NEW image already has text there,
			        // otherwise the color range of the ORIGINAL image in that block decides whether a word is drawn.
					startYPos = 0;						
			        while (startYPos < imageHeight)
					{			

			        	startXPos = 0;
				        while (startXPos < imageWidth)
						{
				        	// default the most extreme colors so they get overwritten
							int origCurrentRed = 0; int origPrevRed = 255; 
							int origCurrentGreen = 0; int origPrevGreen = 255; 
							int origCurrentBlue = 0; int origPrevBlue = 255;							
														
							boolean transparentSpaceFound = false;			
							yPos = startYPos; 
							
							// Scan Y pixels of the block
							while (yPos < startYPos + textRectHeight && yPos < imageHeight) 
							{						
								// Scan X pixels of the block
								xPos = startXPos;
								while (xPos < startXPos + textRectWidth && xPos < imageWidth) 
								{
									// Row-major index shared by origPixels and newPixels, which
									// have the same dimensions.
									i = xPos + (yPos * imageWidth);  							
									
									// Check if space is occupied in NEW image.
									r = Color.red(newPixels[i]);
									b = Color.blue(newPixels[i]);
									g = Color.green(newPixels[i]);

									if (r + g + b > 0)  // any non-black pixel means a word was already drawn here
									{							
										// We've detected a nearby word
										transparentSpaceFound = true;								
										break;
									}
									
									// Check overall gradation and average in ORIGINAL image
									r = Color.red(origPixels[i]);
									b = Color.blue(origPixels[i]);
									g = Color.green(origPixels[i]);											
									
									// The "Prev" variables track the per-channel minimum and the
									// "Current" variables the maximum over the block.
									if (r < origPrevRed) origPrevRed = r;
									if (g < origPrevGreen) origPrevGreen = g;
									if (b < origPrevBlue) origPrevBlue = b;											
									
									if (r > origCurrentRed) origCurrentRed = r;
									if (g > origCurrentGreen) origCurrentGreen = g;
									if (b > origCurrentBlue) origCurrentBlue = b;
		
									xPos++;						
								}		
								
								if (transparentSpaceFound)
								{
									break;
								}		
								
								yPos++;							
							}							
							
							// Check if color gradation around text is steady (not spiking)
							if (!transparentSpaceFound &&
								(origCurrentRed-origPrevRed < ((ApplicationModel)m_activity.getApplication()).avgColorThreshold) && 
								(origCurrentGreen-origPrevGreen < ((ApplicationModel)m_activity.getApplication()).avgColorThreshold) &&
								(origCurrentBlue-origPrevBlue < ((ApplicationModel)m_activity.getApplication()).avgColorThreshold))
							{					
								// The word colour is the midpoint of each channel's range, plus
								// brightness, clamped to 0..255. For example, red from 100 to 140
								// gives 120, and brightness 30 makes it 150.
								r = (origCurrentRed+origPrevRed) / 2;
								g = (origCurrentGreen+origPrevGreen) / 2;
								b = (origCurrentBlue+origPrevBlue) / 2;
								
								r += ((ApplicationModel)m_activity.getApplication()).brightness;
								g += ((ApplicationModel)m_activity.getApplication()).brightness;
								b += ((ApplicationModel)m_activity.getApplication()).brightness;
								
								if (r > 255)
								{
									r = 255;
								}
								else if (r < 0)
								{
									r = 0;
								}
								
								if (g > 255)
								{
									g = 255;
								}
								else if (g < 0)
								{
									g = 0;
								}
								
								if (b > 255)
								{
									b = 255;
								}
								else if (b < 0)
								{
									b = 0;
								}
								
								// Generate new lightness
								paint.setColor(Color.rgb(r, g, b));
								
								// Draw the opaque text
								c.drawText(words[currentWord], startXPos, startYPos + textRectHeight, paint); // draw onto the canvas not onto newPixels
								
					        	if (currentWord+1 == words.length)
					        	{
					        		currentWord = 0;
					        	}
					        	else
					        	{
					        		currentWord = currentWord + 1;							        		
					        	}

			 	        		// The next word's bounds take effect immediately, so the X advance
			 	        		// below uses the width of the word that comes next.
			 	        		paint.getTextBounds(words[currentWord], 0, words[currentWord].length(), textRect);	
			 	        		
			 	        		textRectWidth = textRect.width();
								textRectHeight = textRect.height();
							}
					
							// Steps past the block plus a gap of one text size. The next word in
							// this pass therefore starts clear of this one.
							startXPos = (int) (startXPos + (textRectWidth + textSize));
						}	
	
						// The row gap is a fifth of the text size, for example 8 px at size 40.
						startYPos = (int) (startYPos + (textRectHeight + textSize / 5));
					}
					
					// Decrease the size of the text with each pass of the text loop
					if (textSize - 10 >= 0)
					{
						// The steps shrink as the size falls. For example, from 40: 34, 28, 22,
						// 16, 10, 4, 2, 1, 0.5, and then -9.5 ends the loop.
						textSize = textSize - 6;
					}
					else if (textSize - 6 >= 0)
					{
						textSize = textSize - 4;
					}
					else if (textSize - 4 >= 0)
					{
						textSize = textSize - 2;
					}
					else if (textSize - 2 >= 0)
					{
						textSize = textSize - 1;
					}
					else if (textSize - 1 >= 0)
					{
						textSize = (float) (textSize -.5);
					}
					else
					{
						textSize = textSize - 10;						
					}					
						
					paint.setTextSize(textSize);
					
		        	
		        	// Switch to next font if we have completed a pass											
					if (((ApplicationModel)m_activity.getApplication()).fontList.size() > 0)
					{
						
						selectedFont = selectedFont + 1;
						
						if (((ApplicationModel)m_activity.getApplication()).fontList.size() > selectedFont)
						{
				            font = Typeface.createFromAsset(m_activity.getAssets(), ((ApplicationModel)m_activity.getApplication()).fontList.get(selectedFont));
				            paint.setTypeface(font);
						}
						else
						{
							// On wrap the index returns to 0 and the first font is used again.
							selectedFont = 0;
				            font = Typeface.createFromAsset(m_activity.getAssets(), ((ApplicationModel)m_activity.getApplication()).fontList.get(selectedFont));
				            paint.setTypeface(font);
						}
					}
					
					// Measured after the typeface switch above, so the bounds reflect the new
					// size with the new font.
					paint.getTextBounds(words[currentWord], 0, words[currentWord].length(), textRect);
					textRectWidth = textRect.width();
					textRectHeight = textRect.height();
			
				}		// END of Text Loop			
				
				((ApplicationModel)m_activity.getApplication()).newBitmap = m_newBitmap;
	
			return true;		
			}
		} catch (Exception e) {
			m_error = "Sorry, an error occurred. Please report on ValvoLix's FaceBook page.";
			Log.e("tag", m_error, e);
			return false;
		}
	}
	
	/**
	 * Decodes the image in two passes. The first reads only its size, and the second decodes with
	 * a power-of-two inSampleSize, so memory use stays near the target.
	 */
	private Bitmap decodeUri(Uri selectedImage) throws IOException {

	    // Decode image size
		System.out.println("sampling image");
		
	    BitmapFactory.Options o = new BitmapFactory.Options();
	    o.inJustDecodeBounds = true;
	    System.out.println("Calling decodeStream on: " + selectedImage.toString());
	    InputStream in = m_activity.getContentResolver().openInputStream(selectedImage);
	    BitmapFactory.decodeStream(in, null, o);
	    in.close();

	    // Find the correct scale value. It should be the power of 2.
	    int scale = 1;
	    int width_tmp = o.outWidth, height_tmp = o.outHeight;
	    // bitmap size in bytes = width * height * 4

	    System.out.println("o.outWidth: " + o.outWidth + ", o.outHeight: " + o.outHeight);			 		
	    long runtimeMemorySize = Runtime.getRuntime().freeMemory();
	    // The target is treated as a square at 4 bytes per pixel. For example, 1000 gives
	    // 4,000,000 bytes. With 3,000,000 bytes free, the loop below drops to 900 (3,240,000,
	    // still above 3,100,000) and then 800 (2,560,000), where it stops.
	    long targetSize = m_targetSize * m_targetSize * 4;
	    long currentImageSize  = o.outWidth * o.outHeight * 4;

	    // First, make sure target is small enough
	    while (true)
	    {
	    	System.out.println("totalTargetSize: " + targetSize + ", totalCurrentImageSize: " + currentImageSize + ", freeMemory: " + runtimeMemorySize);
	    	if (targetSize <= runtimeMemorySize + 100000)
	    	{
	    		break;
	    	}
	    	m_targetSize = m_targetSize - 100;
	    	targetSize = m_targetSize * m_targetSize * 4;
	    	System.out.println("target size too large.  reducing...");
	    }
 
	    while(true){

	        // Halving stops once either half dimension would fall below the target and the current
	        // size fits free memory. For example, at 4000x3000 with a target of 800, one halving
	        // gives 2000x1500 and scale 2, if 12,000,000 bytes are free.
	        if ((width_tmp/2 < m_targetSize || height_tmp/2 < m_targetSize) && (currentImageSize < runtimeMemorySize))
	        {	        	
	            System.out.println("breaking...");
	            break;
	        }
	        
	        // Divide original bmp by 2
	        else
	        {	
	        	System.out.println("total current image size too large.  scaling down...");
		    	// else continue dividing width/height by 2 until it meets target specs
		    	width_tmp /= 2;
		    	height_tmp /= 2;
		    	scale *= 2; 
		    	currentImageSize  = width_tmp * height_tmp * 4;
		    	System.out.println("scale: " + scale + ", width_tmp: " + width_tmp + ", height_tmp: " + height_tmp);
	        }
	    }
	    // decode with inSampleSize
	    System.out.println("Calling decodeStream again, setting scaling options");
	    BitmapFactory.Options o2 = new BitmapFactory.Options();
	    o2.inSampleSize = scale;
	    o2.inJustDecodeBounds = false;	 
	    in = m_activity.getContentResolver().openInputStream(selectedImage);
	    Bitmap b = BitmapFactory.decodeStream(in, null, o2);
	    in.close();
	    System.out.println("o2.outWidth: " + o2.outWidth + ", o2.outHeight: " + o2.outHeight);
	    System.out.println("image decoded");
	    
	    if (((ApplicationModel)m_activity.getApplication()).rotation != 0)
	    {
	    	System.out.println("Rotating image!");
	          Matrix matrix = new Matrix();
	          matrix.preRotate(((ApplicationModel)m_activity.getApplication()).rotation); // transform
	          // A 90 or 270 degree rotation swaps width and height. All later pixel work uses the
	          // rotated size.
	          b = Bitmap.createBitmap(b, 0, 0, b.getWidth(), b.getHeight(), matrix, true);	          
	    }

	    return b;	    	    
	}
}
