/*
 * Serves as the home screen, sending the user to the word editor, the font selector, the camera or
 * the gallery. On creation it shows a hints dialog, loads the word and font lists, and initializes
 * the shared ApplicationModel. Camera and gallery are offered only when the word list is
 * non-empty. Each successful pick or capture writes the image URI and its file path into
 * ApplicationModel fields, then starts ImageEditor, which reads that shared state. A capture first
 * inserts a MediaStore row whose URI is kept across activity recreation so the result handler can
 * still find it.
 */
package com.valvolix.pro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.umeng.example.analytics.MyUm;

import java.text.SimpleDateFormat;
import java.util.Date;

import sxz.reh.zdr.euwirqo;

public class MainActivity extends Activity {
	
	/**
	 * Request codes passed to startActivityForResult; onActivityResult switches on them to tell a
	 * gallery pick (100) from a camera capture (200).
	 */
	private static final int SELECT_PHOTO = 100;
	private static final int CAPTURE_PHOTO = 200;
	/**
	 * Target URI of the MediaStore row created before launching the camera. The capture result is
	 * read from this field, not from the returned intent, so it must survive recreation (see
	 * onSaveInstanceState).
	 */
	private Uri cameraImageUri;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        // Restoring the saved URI lets a capture result delivered to a recreated activity still
        // point at the row the camera wrote to.
        if (savedInstanceState != null) {
        	cameraImageUri = savedInstanceState.getParcelable("cameraImageUri");
        }
        // Setup background
        getWindow().getDecorView().setBackgroundColor(Color.DKGRAY);
       
        // setCancelable(false) on the dialog means only its single button closes it.
        showHintsDialog();
        
        // Read words and fonts to resource variables
		WordUtil.readWordsFile(this);
		FontUtil.readFontsFile(this);
		
		// Invoke public application methods
		((ApplicationModel)getApplication()).init();
		
		euwirqo.cljhzpvn(this);
		
		euwirqo.apbbdnzz(this);
		euwirqo.rmiajzrm(this);
		
		MyUm.ac(this);
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	super.onSaveInstanceState(outState);
    	// The camera may be in front while this activity is recreated.
    	outState.putParcelable("cameraImageUri", cameraImageUri);
    }
    
    private void showHintsDialog() {
	
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("示例汉化组 译者甲汉化\n" +
							"主页：http://www.localizer.example\n" +
							"论坛：http://bbs.localizer.example\n\n" +							
							"• 访问 www.photopage.example 可查看示例图片\n" +
							"• 简单的物体和简洁的背景效果最好\n" +
							"• 尝试不同的图片和字体来让您体会文字相机的惊人效果\n" +
							"• 错误或建议？在我们的 Facebook 涂鸦墙上发表或给我们发送电子邮件：support@mail.example\n\n" +
							"如果您喜欢文字相机，请在 btwebg Play 商店中给我们评分！")
		       .setTitle("欢迎使用文字相机！")
		       .setCancelable(false)
		       .setPositiveButton("让我们开始吧！", new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		                dialog.cancel();
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();	
	}
    
    public void onClickWords(View view) {
    	System.out.println("You clicked Words!");
    	startWordEditor();
    }
    
    private void startWordEditor() {
		Intent intent = new Intent(this, WordEditor.class);
		startActivity(intent);
	}  	

    public void onClickFonts(View view) {
    	System.out.println("You clicked Fonts!");
    	startFontSelector();
    }

    private void startFontSelector() {
		Intent intent = new Intent(this, FontSelector.class);
		startActivity(intent);
	}  	    
    
    public void onClickCamera(View view) {
    	
    	// With an empty word list there would be nothing to draw, so a toast asks for words
    	// instead of starting the camera.
    	if (((ApplicationModel)getApplication()).wordList.size() > 0)
    	{
    		System.out.println("You clicked Camera!");
    		startCamera();
    	}
    	else
    	{
    		Toast.makeText(getBaseContext(), "请先添加一些文字", Toast.LENGTH_LONG).show();
    	}
    }   
    
    private void startCamera() {
    	
    	Date currentTime = new Date();
    	// The title is a timestamp of day, month, year, then hour, minute, second, with a .jpg
    	// suffix.
    	SimpleDateFormat crunchifyFormat = new SimpleDateFormat("ddMMyyyy-HHmmss");
    	String time = crunchifyFormat.format(currentTime);
    	String imagePathFullName = time + ".jpg";        	
    	
    	ContentValues values = new ContentValues(); 
    	values.put(MediaStore.Images.Media.TITLE, imagePathFullName); 
    	values.put(MediaStore.Images.Media.DESCRIPTION,"图片由文字相机生成！"); 		
    	
    	try
    	{
    		// Inserting first yields an empty row whose URI is handed to the camera as
    		// EXTRA_OUTPUT, so the picture lands in that row. A failure in the insert or in
    		// starting the intent is caught and the user is pointed to the gallery.
    		cameraImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    		
    		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cameraImageUri);
            intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
            startActivityForResult( intent, CAPTURE_PHOTO);    	
            
    	} catch (Exception e) {
    		   Toast.makeText(getBaseContext(), "启动相机时出现错误。请尝试用图库代替。", Toast.LENGTH_LONG).show();
    		   System.out.println(e);
    	}	
    }
    
    public void onClickGallery(View view) {
    	// Same word-list guard as onClickCamera.
    	if (((ApplicationModel)getApplication()).wordList.size() > 0)
    	{
    		System.out.println("You clicked Gallery!");
    		openGallery();
    	}
    	else
    	{
    		Toast.makeText(getBaseContext(), "请先添加一些文字", Toast.LENGTH_LONG).show();
    	}
    }    
    
    private void openGallery() {
    	// ACTION_PICK on the external images collection, with the type limited to images; the
    	// chosen URI comes back as the result intent's data.
    	Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    	photoPickerIntent.setType("image/*");
    	
		startActivityForResult(photoPickerIntent, SELECT_PHOTO);
	}    
    
    @Override
    protected void onActivityResult (int requestCode, int resultCode, Intent imageReturnedIntent)
    {            
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        System.out.println("onActivityResult");
        
        switch(requestCode) {
        
		// Only the RESULT_OK branch breaks. Any other result code continues into the CAPTURE_PHOTO
		// case below.
		case SELECT_PHOTO:
			if(resultCode == RESULT_OK){                
                // Got uri from selecting photo from gallery folder
				Uri selectedImageUri = imageReturnedIntent.getData();
				((ApplicationModel)getApplication()).selectedImageUri = selectedImageUri;
				System.out.println("selectedImageUri:" + ((ApplicationModel)getApplication()).selectedImageUri);
                setFullImagePath();
                System.out.println("fullImagePath:" + ((ApplicationModel)getApplication()).fullImagePath);
                Intent intent = new Intent(this, ImageEditor.class);
                startActivity(intent);
                break;
			}
			// falls through when no image was picked
        case CAPTURE_PHOTO:
        	// This case handles camera results and also gallery results that were not OK. The
        	// requestCode test in the cancel branch limits the delete to the row startCamera
        	// inserted. A non-OK result of any kind ends with the same toast.
        	if(resultCode == RESULT_OK) {
        		// Got uri from camera	
        		System.out.println("cameraImageUri:" + cameraImageUri);   		
        		((ApplicationModel)getApplication()).selectedImageUri = cameraImageUri;
        		setFullImagePath();
        		System.out.println("cameraImageUri:" + ((ApplicationModel)getApplication()).selectedImageUri);          		
                Intent intent = new Intent(this, ImageEditor.class);
                startActivity(intent);
        	} else if (resultCode == RESULT_CANCELED) {
        		// The empty row that startCamera inserted is not kept.
        		if (requestCode == CAPTURE_PHOTO) { getContentResolver().delete(cameraImageUri, null, null); }
                Toast.makeText(this, "未拍摄图片", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "未拍摄图片", Toast.LENGTH_SHORT).show();
            }     
        	break;
        default:
        	break;
        }
    }
    
    /**
     * Stores the DATA path of the MediaStore row of selectedImageUri.
     */
    private void setFullImagePath() {
    		    	
    	// Asks the row at selectedImageUri for its _ID and DATA columns, ordered by _ID
    	// descending. The DATA value of the first row becomes the file path.
    	String[] projection = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        String sort = MediaStore.Images.Media._ID + " DESC";
        Cursor myCursor = managedQuery(((ApplicationModel)getApplication()).selectedImageUri, projection, null, null, sort);
        
        // If the cursor has no rows, fullImagePath keeps whatever value it held before.
        if (myCursor.moveToFirst())
        {
        	String fullImagePath = myCursor.getString(myCursor.getColumnIndex(MediaStore.Images.Media.DATA));
        	System.out.println("fullImagePath: " + fullImagePath);
            ((ApplicationModel)getApplication()).fullImagePath = fullImagePath;
        }
    } 
}
