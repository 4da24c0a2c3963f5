/*
 * Tests the image editor on the two-colour photo: the render's size and colours, the error toasts,
 * each adjustment control, and saving, saving elsewhere and sharing. An adjustment is checked on
 * the next editor that the current one starts, rendered through AppTest.render, with values read
 * back from the shared ApplicationModel. widestStroke measures text size and reddest measures
 * brightness in the output bitmap.
 */
package com.valvolix.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageEditorTest extends AppTest {

	static ApplicationModel model(ImageEditor editor) {
		return (ApplicationModel) editor.getApplication();
	}

	/** The longest row of pixels in a word's full colour: the width of the biggest word's H. */
	static int widestStroke(Bitmap render) {
		int widest = 0;
		for (int y = 0; y < render.getHeight(); y++) {
			int run = 0;
			for (int x = 0; x < render.getWidth(); x++) {
				int pixel = render.getPixel(x, y);
				// A pixel whose red or blue is not exactly 200 ends the run, so only pixels in the
				// photo's exact colours count.
				run = Color.red(pixel) == 200 || Color.blue(pixel) == 200 ? run + 1 : 0;
				widest = Math.max(widest, run);
			}
		}
		return widest;
	}

	/** The brightest red of the words over the photo's red half. */
	static int reddest(Bitmap render) {
		int reddest = 0;
		// Columns 0 to width/2 - 1, for example 0 to 199 of 400, lie over the red half.
		for (int x = 0; x < render.getWidth() / 2; x++) {
			for (int y = 0; y < render.getHeight(); y++) {
				reddest = Math.max(reddest, Color.red(render.getPixel(x, y)));
			}
		}
		return reddest;
	}

	@Test
	public void renderDrawsWordsColouredFromThePhotoHalfUnderThem() throws Exception {
		ImageEditor editor = openEditorOn(photo(400, 200));
		Bitmap render = model(editor).newBitmap;

		assertEquals(400, render.getWidth());
		assertEquals(200, render.getHeight());
		int red = 0, blue = 0;
		for (int x = 0; x < 400; x++) {
			for (int y = 0; y < 200; y++) {
				int pixel = render.getPixel(x, y);
				// Columns 200 to 229 fall in neither branch, so pixels just right of the boundary
				// are not checked.
				if (pixel != Color.BLACK && x < 200) {
					assertEquals(0, Color.blue(pixel));
					red++;
				} else if (pixel != Color.BLACK && x >= 230) {
					assertEquals(0, Color.red(pixel));
					blue++;
				}
			}
		}
		// More than 2000 coloured pixels on each side show that words were drawn over both halves.
		assertTrue(red > 2000 && blue > 2000);
		// At brightness 0 the words' red is the photo's 200.
		assertEquals(200, reddest(render));
		ImageView preview = editor.findViewById(R.id.preview);
		assertSame(render, ((BitmapDrawable) preview.getDrawable()).getBitmap());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("触摸两次"));
		// getView is non-null only because ShadowToastView attaches a TextView to every toast.
		assertEquals(Color.YELLOW, ((TextView) ShadowToast.getLatestToast().getView()).getCurrentTextColor());
	}

	@Test
	public void renderWithAMissingFontShowsTheErrorAndSavingShowsTheSaveError() throws Exception {
		valvolix.mkdir();
		// Written before the start, so the font list holds only a name that has no font file
		// behind it.
		Files.write(new File(valvolix, "fonts.txt").toPath(), "Missing.ttf\n".getBytes());

		ImageEditor editor = openEditorOn(photo(40, 20));

		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry, an error occurred."));
		save(editor, DialogInterface.BUTTON_POSITIVE);
		assertEquals("出现错误，无法将图片保存到 SD 卡。请尝试用分享图片代替。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void releasingTextSizeBarRendersBiggerWords() throws Exception {
		ImageEditor editor = openEditorOn(photo(400, 200));
		int before = widestStroke(model(editor).newBitmap);
		SeekBar bar = editor.findViewById(R.id.seekBar);
		bar.setProgress(150);
		// Calling the release callback is what makes the editor start the next one, which is
		// fetched below; the new value travels in the shared model.
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);

		ImageEditor next = render(shadowOf(editor).getNextStartedActivity());

		assertEquals(200, model(next).startingTextSize);
		assertEquals(150, ((SeekBar) next.findViewById(R.id.seekBar)).getProgress());
		// A bigger text size must widen the H's stroke by more than 20 pixels.
		assertTrue(widestStroke(model(next).newBitmap) > before + 20);
	}

	@Test
	public void releasingBrightnessBarRendersLighterWords() throws Exception {
		ImageEditor editor = openEditorOn(photo(400, 200));
		SeekBar bar = editor.findViewById(R.id.brightnessSeekBar);
		// Progress 7 becomes brightness 40 and the label "2"; the words' red over the red half
		// then rises from 200 to 240, that is 200 + 40.
		bar.setProgress(7);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);

		ImageEditor next = render(shadowOf(editor).getNextStartedActivity());

		assertEquals(40, model(next).brightness);
		assertEquals("2", ((TextView) next.findViewById(R.id.brightnessSeekBarValue)).getText().toString());
		assertEquals(240, reddest(model(next).newBitmap));
	}

	@Test
	public void rotateButtonRendersThePhotoTurned() throws Exception {
		ImageEditor editor = openEditorOn(photo(400, 200));
		// Rotating right by 90 turns the 400 by 200 photo into a 200 by 400 render.
		editor.findViewById(R.id.btnRightRotate).performClick();

		ImageEditor next = render(shadowOf(editor).getNextStartedActivity());

		assertEquals(90, model(next).rotation);
		assertEquals(200, model(next).newBitmap.getWidth());
		assertEquals(400, model(next).newBitmap.getHeight());
	}

	/** Presses Save, then the dialog's "是" (positive) or "否" (negative) button. */
	static void save(ImageEditor editor, int button) {
		editor.findViewById(R.id.btnSave).performClick();
		// idle() runs the work posted by the click, such as the toast the test then reads.
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void saveWritesThePictureUnlessStorageIsReadOnly() throws Exception {
		ImageEditor editor = openEditorOn(photo(40, 20));
		// The path is taken from the model's saveDirectory and imageName before saving, because
		// that is where a save should land.
		File saved = new File(model(editor).saveDirectory, model(editor).imageName);
		save(editor, DialogInterface.BUTTON_POSITIVE);

		assertEquals("图片已保存！", ShadowToast.getTextOfLatestToast());
		assertEquals(40, BitmapFactory.decodeFile(saved.getPath()).getWidth());

		saved.delete();
		// The file was deleted first, so exists() below is false only if the read-only save wrote
		// nothing.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
		save(editor, DialogInterface.BUTTON_POSITIVE);
		assertEquals("无法保存图片。外部存储设备是只读的。", ShadowToast.getTextOfLatestToast());
		assertFalse(saved.exists());
	}

	@Test
	public void saveElsewhereSavesIntoTheFolderPicked() throws Exception {
		ImageEditor editor = openEditorOn(photo(40, 20));
		File root = Environment.getExternalStorageDirectory();
		// A hidden folder, a nested folder and a plain file test the picker's filtering: only
		// visible directories may be listed.
		new File(root, ".hidden").mkdir();
		new File(root, "Pictures/Trips").mkdirs();
		new File(root, "note.txt").createNewFile();
		save(editor, DialogInterface.BUTTON_NEGATIVE);

		Intent request = shadowOf(editor).getNextStartedActivity();
		DirectoryPicker picker = Robolectric.buildActivity(DirectoryPicker.class, request).setup().get();
		ListView list = picker.getListView();
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getCount(); i++) {
			names.add((String) list.getItemAtPosition(i));
		}
		assertTrue(names.containsAll(Arrays.asList("DCIM", "Pictures")));
		assertFalse(names.contains(".hidden") || names.contains("note.txt"));
		// Opening Pictures refills the list with its own entries, and Trips is the only one.
		list.performItemClick(null, names.indexOf("Pictures"), 0);
		assertEquals("Trips", list.getItemAtPosition(0));
		ViewGroup content = picker.findViewById(android.R.id.content);
		((ViewGroup) content.getChildAt(0)).getChildAt(0).performClick();

		// The chosen folder is Pictures, the one shown when the button was pressed, not Trips,
		// which was never opened.
		shadowOf(editor).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		assertTrue(new File(root, "Pictures/" + model(editor).imageName).isFile());
	}

	@Test
	public void shareSavesThePictureAndOffersItToSend() throws Exception {
		ImageEditor editor = openEditorOn(photo(40, 20));
		editor.findViewById(R.id.btnShare).performClick();

		Intent chooser = shadowOf(editor).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the ACTION_SEND intent, whose stream is a file Uri of the saved
		// picture, so getPath gives its file path.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File shared = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertEquals(new File(model(editor).saveDirectory, model(editor).imageName), shared);
		assertTrue(shared.length() > 0);
	}
}
