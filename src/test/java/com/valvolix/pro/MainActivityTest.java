package com.valvolix.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Typeface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends AppTest {

	@Test
	public void startShowsWelcomeReadsWordsAndWritesDefaultFonts() throws Exception {
		valvolix.mkdir();
		Files.write(new File(valvolix, "words.txt").toPath(), "cat\ndog\n".getBytes());

		MainActivity main = startMain();

		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ApplicationModel model = (ApplicationModel) main.getApplication();
		assertEquals(Arrays.asList("cat", "dog"), model.wordList);
		assertEquals(Arrays.asList("Aldo.ttf", "Bogotana.ttf", "Cafeta.ttf"), model.fontList);
		assertEquals("Aldo.ttf\nBogotana.ttf\nCafeta.ttf\n", read("fonts.txt"));
		assertEquals(valvolix.getPath(), model.saveDirectory);
		assertEquals(150, model.startingTextSize);
	}

	@Test
	public void editedWordsReachModelAndFileAndNextStart() throws Exception {
		MainActivity main = startMain();
		clickMain(main, 0);
		ActivityController<WordEditor> editor =
				Robolectric.buildActivity(WordEditor.class, shadowOf(main).getNextStartedActivity()).setup();
		((EditText) editor.get().findViewById(R.id.words)).setText("sun\n\n  \nmoon");
		editor.pause();

		assertEquals(Arrays.asList("sun", "moon"), ((ApplicationModel) main.getApplication()).wordList);
		assertEquals("sun\nmoon\n", read("words.txt"));
		assertEquals(Arrays.asList("sun", "moon"), ((ApplicationModel) startMain().getApplication()).wordList);
	}

	@Test
	public void fontRowsShowTheirTypefaceAndCheckingSavesSelection() throws Exception {
		MainActivity main = startMain();
		clickMain(main, 1);
		FontSelector selector = startNext(main, FontSelector.class);
		ListView list = selector.findViewById(R.id.fontList);

		assertEquals(18, list.getAdapter().getCount());
		for (int i = 0; i < 18; i++) {
			TextView label = list.getAdapter().getView(i, null, list).findViewById(R.id.fontName);
			assertNotEquals(Typeface.DEFAULT, label.getTypeface());
		}
		CheckBox advert = list.getChildAt(0).findViewById(R.id.chkFontSelected);
		advert.performClick();
		assertEquals("Aldo.ttf\nBogotana.ttf\nCafeta.ttf\nAdvertRegular.ttf\n", read("fonts.txt"));
		advert.performClick();
		assertFalse(read("fonts.txt").contains("AdvertRegular"));
	}
}
