package com.valvolix.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Storage as a device has it: external storage mounted with a DCIM folder. */
public abstract class AppTest {

	File valvolix;

	@Before
	public void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		valvolix = new File(Environment.getExternalStorageDirectory(), "DCIM/valvolix");
		valvolix.getParentFile().mkdirs();
	}

	static MainActivity startMain() {
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** Clicks one of the main screen's buttons: 0 words, 1 fonts, 2 camera, 3 gallery. */
	static void clickMain(MainActivity main, int button) {
		ViewGroup content = main.findViewById(android.R.id.content);
		((ViewGroup) content.getChildAt(0)).getChildAt(button).performClick();
	}

	static <T extends Activity> T startNext(Activity from, Class<T> type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		return Robolectric.buildActivity(type, next).setup().get();
	}

	String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(valvolix, name).toPath()), StandardCharsets.UTF_8);
	}
}
