/*
 * Tests the main screen and the screens it opens: reading words and writing default fonts at
 * start, the word editor's round trip through model and file, the font list's rows and saved
 * selection, and the camera and gallery flows, which refuse to start without words. Each test
 * begins on the fresh storage that AppTest mounts, so any file a test does not write is absent.
 */
package com.valvolix.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest extends AppTest {

	@Test
	public void startShowsWelcomeReadsWordsAndWritesDefaultFonts() throws Exception {
		valvolix.mkdir();
		// Only words.txt exists, so fonts.txt is absent and the start writes the three default
		// fonts.
		Files.write(new File(valvolix, "words.txt").toPath(), "cat\ndog\n".getBytes());

		MainActivity main = startMain();

		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ApplicationModel model = (ApplicationModel) main.getApplication();
		assertEquals(Arrays.asList("cat", "dog"), model.wordList);
		assertEquals(Arrays.asList("Aldo.ttf", "Bogotana.ttf", "Cafeta.ttf"), model.fontList);
		assertEquals("Aldo.ttf\nBogotana.ttf\nCafeta.ttf\n", read("fonts.txt"));
		assertEquals(valvolix.getPath(), model.saveDirectory);
		// 150 is hardReset's value, so init ran during the start.
		assertEquals(150, model.startingTextSize);
	}

	@Test
	public void editedWordsReachModelAndFileAndNextStart() throws Exception {
		MainActivity main = startMain();
		clickMain(main, 0);
		ActivityController<WordEditor> editor =
				Robolectric.buildActivity(WordEditor.class, shadowOf(main).getNextStartedActivity()).setup();
		((EditText) editor.get().findViewById(R.id.words)).setText("sun\n\n  \nmoon");
		// Pausing runs WordEditor.onPause, which builds the list and writes the file.
		editor.pause();

		assertEquals(Arrays.asList("sun", "moon"), ((ApplicationModel) main.getApplication()).wordList);
		// Blank lines are gone, and every word ends with a newline, the last one included.
		assertEquals("sun\nmoon\n", read("words.txt"));
		// A second start replaces the list with the file's contents, which still match.
		assertEquals(Arrays.asList("sun", "moon"), ((ApplicationModel) startMain().getApplication()).wordList);
	}

	@Test
	public void fontRowsShowTheirTypefaceAndCheckingSavesSelection() throws Exception {
		MainActivity main = startMain();
		clickMain(main, 1);
		FontSelector selector =
				Robolectric.buildActivity(FontSelector.class, shadowOf(main).getNextStartedActivity()).setup().get();
		ListView list = selector.findViewById(R.id.fontList);

		// There are 18 rows although only three fonts are selected, so the list shows every
		// available font.
		assertEquals(18, list.getAdapter().getCount());
		for (int i = 0; i < 18; i++) {
			TextView label = list.getAdapter().getView(i, null, list).findViewById(R.id.fontName);
			assertNotEquals(Typeface.DEFAULT, label.getTypeface());
		}
		// Binding view 1 again for position 5 and then for position 0 shows that the checkbox
		// follows each position: 5 is a saved font, while 0, AdvertRegular, is not.
		View row = list.getAdapter().getView(1, null, list);
		CheckBox checkbox = row.findViewById(R.id.chkFontSelected);
		list.getAdapter().getView(5, row, list);
		assertTrue(checkbox.isChecked());
		list.getAdapter().getView(0, row, list);
		assertFalse(checkbox.isChecked());
		// Rebinding rows must not write the selection.
		assertEquals("Aldo.ttf\nBogotana.ttf\nCafeta.ttf\n", read("fonts.txt"));
		// Checking a box appends that font to the end of fonts.txt.
		list.getChildAt(0).findViewById(R.id.chkFontSelected).performClick();
		assertEquals("Aldo.ttf\nBogotana.ttf\nCafeta.ttf\nAdvertRegular.ttf\n", read("fonts.txt"));
		// Clicking the font's name toggles it as well, removing it again.
		list.getChildAt(0).findViewById(R.id.fontName).performClick();
		assertFalse(read("fonts.txt").contains("AdvertRegular"));
	}

	/** Without words the button only asks for them; with a word added, it is clicked again. */
	static ApplicationModel asksForWordsFirst(MainActivity main, int button) {
		clickMain(main, button);
		assertEquals("请先添加一些文字", ShadowToast.getTextOfLatestToast());
		// No activity was started, so the click stops at the toast.
		assertNull(shadowOf(main).getNextStartedActivity());
		ApplicationModel model = (ApplicationModel) main.getApplication();
		// Added to the model only, not to the file, which is enough for the second click.
		model.wordList.add("HI");
		clickMain(main, button);
		return model;
	}

	@Test
	public void cameraAsksForWordsThenOpensEditorOnThePhoto() throws Exception {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity main = controller.get();
		asksForWordsFirst(main, 2);
		// The cancelled capture reaches the same activity with no data.
		shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		assertEquals("未拍摄图片", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		clickMain(main, 2);
		Intent capture = shadowOf(main).getNextStartedActivity();
		// The literal equals MediaStore.ACTION_IMAGE_CAPTURE.
		assertEquals("android.media.action.IMAGE_CAPTURE", capture.getAction());
		Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes the photo, as the camera would, to the EXTRA_OUTPUT uri the app supplied.
		write(main, output, photo(40, 20));
		// recreate() replaces the activity, so the result reaches a new MainActivity that did not
		// launch the capture.
		main = controller.recreate().get();
		// RESULT_OK with null data, which is what a camera that wrote to EXTRA_OUTPUT returns.
		shadowOf(main).receiveResult(capture, Activity.RESULT_OK, null);

		assertEquals(ImageEditor.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		ApplicationModel model = (ApplicationModel) main.getApplication();
		assertEquals(output, model.selectedImageUri);
		// The photo's bytes reached fullImagePath with their length unchanged.
		assertEquals(photo(40, 20).length, new File(model.fullImagePath).length());
	}

	@Test
	public void galleryAsksForWordsThenOpensEditorOnThePickedPhoto() throws Exception {
		MainActivity main = startMain();
		ApplicationModel model = asksForWordsFirst(main, 3);
		Intent pick = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		assertEquals("image/*", pick.getType());
		Uri picked = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		write(main, picked, photo(40, 20));
		// A second, empty image is inserted after the pick, so the editor must use the returned
		// uri rather than the newest image.
		main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));

		assertEquals(ImageEditor.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(picked, model.selectedImageUri);
		assertEquals(photo(40, 20).length, new File(model.fullImagePath).length());
	}
}
