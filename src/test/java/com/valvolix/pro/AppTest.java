/*
 * Base for the Robolectric tests. Before each test it mounts external storage, creates DCIM but
 * not DCIM/valvolix, and swaps AsyncTask's executor for a queue so that background work waits. The
 * helpers drive the app as a user would: they start the main screen, press its buttons by
 * position, build a two-colour PNG, place it in MediaStore as the camera or gallery would, and run
 * the queued render by hand before a test inspects the editor.
 */
package com.valvolix.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Storage as a device has it (external storage mounted, with a DCIM folder), and the parts the
 * device plays: the camera's or gallery's photo, and the background thread of the render.
 */
public abstract class AppTest {

	File valvolix;
	/**
	 * Runnables in submission order; render runs the first one.
	 */
	private final List<Runnable> pending = new ArrayList<>();

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		valvolix = new File(Environment.getExternalStorageDirectory(), "DCIM/valvolix");
		// Only DCIM is made, so each test decides whether valvolix and its files exist before the
		// start.
		valvolix.getParentFile().mkdirs();
		ShadowPausedAsyncTask.overrideExecutor(pending::add);
	}

	@After
	public void resetAsyncTask() {
		ShadowPausedAsyncTask.reset();
	}

	static MainActivity startMain() {
		// setup() takes the activity through create, start and resume, so its start-up work has
		// run by the time it returns.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Clicks one of the main screen's buttons: 0 words, 1 fonts, 2 camera, 3 gallery. */
	static void clickMain(MainActivity main, int button) {
		// The layout's root is the first child of android.R.id.content, and the buttons are found
		// by their index in it.
		ViewGroup content = main.findViewById(android.R.id.content);
		((ViewGroup) content.getChildAt(0)).getChildAt(button).performClick();
	}

	/** A photo of two flat halves, red on the left and blue on the right, as PNG bytes. */
	static byte[] photo(int width, int height) {
		Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(200, 0, 0));
		Paint blue = new Paint();
		blue.setColor(Color.rgb(0, 0, 200));
		// For width 400 the rectangle starts at x 200, leaving columns 0 to 199 red and 200 to 399
		// blue.
		new Canvas(photo).drawRect(width / 2, 0, width, height, blue);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// PNG is lossless, so the channels are still exactly 200 after decoding.
		photo.compress(Bitmap.CompressFormat.PNG, 100, bytes);
		return bytes.toByteArray();
	}

	/** Writes the photo to a MediaStore image, as the camera or the gallery has it. */
	static void write(Activity activity, Uri image, byte[] photo) throws Exception {
		try (OutputStream out = activity.getContentResolver().openOutputStream(image)) {
			out.write(photo);
		}
	}

	/** Picks the photo from the gallery on the main screen, with the word "HI" in the list. */
	ImageEditor openEditorOn(byte[] photo) throws Exception {
		valvolix.mkdir();
		// Written before the start so the main screen reads "HI" and does not refuse the gallery
		// button.
		Files.write(new File(valvolix, "words.txt").toPath(), "HI\n".getBytes());
		MainActivity main = startMain();
		clickMain(main, 3);
		Intent pick = shadowOf(main).getNextStartedActivity();
		Uri picked = main.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		write(main, picked, photo);
		shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
		return render(shadowOf(main).getNextStartedActivity());
	}

	/** Opens the editor and runs its render to the end. */
	ImageEditor render(Intent editor) {
		ImageEditor activity = Robolectric.buildActivity(ImageEditor.class, editor).setup().get();
		// Throws if the editor queued no task.
		pending.remove(0).run();
		// Runs what the task posted back to the main thread, such as onPostExecute.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(valvolix, name).toPath()), StandardCharsets.UTF_8);
	}
}
