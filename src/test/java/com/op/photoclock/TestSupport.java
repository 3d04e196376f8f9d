package com.op.photoclock;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Albums, photos and waits that the tests share. */
final class TestSupport {
	static final File ROOT = new File(FileHelper.ROOT_DIR);

	/** Empties /sdcard/photoClock, loads the default preferences and reads the albums anew. */
	static Application freshApp() {
		// Emptying the folder first means updateReadImages below finds no albums left by an
		// earlier test.
		deleteAll(ROOT);
		Application app = RuntimeEnvironment.getApplication();
		FileHelper.loadPreferences(app.getSharedPreferences(FileHelper.PREFS_NAME, 0));
		FileHelper.setImagePath(null);
		FileHelper.edittedImage = null;
		FileHelper.updateReadImages(app);
		return app;
	}

	/**
	 * Deletes children before their folder, since File.delete fails on a folder that is not empty;
	 * failures are ignored, and a missing file is a no-op.
	 */
	static void deleteAll(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteAll(child);
			}
		}
		file.delete();
	}

	/** A distinct colour for each digit of a made album. */
	static int digitColor(int digit) {
		// Hue steps 36 degrees, so digits 0..9 get hues 0..324 and odd digits half brightness;
		// digit 3 is hue 108 at 0.5. Digit 10 repeats digit 0.
		return Color.HSVToColor(new float[] { digit * 36f, 1f, digit % 2 == 0 ? 1f : 0.5f });
	}

	/** Writes a JPEG of one colour. */
	static File writePhoto(File file, int width, int height, int color) throws IOException {
		file.getParentFile().mkdirs();
		Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bmp.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bmp.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		return file;
	}

	/** Writes digits 0 .. count-1 of an album folder, each in its digitColor. */
	static File writeAlbum(File dir, int count) throws IOException {
		for (int i = 0; i < count; i++) {
			writePhoto(new File(dir, i + ".jpg"), 48, 64, digitColor(i));
		}
		return dir;
	}

	/** Whether the bitmap's centre is near the colour (JPEG shifts colours a little). */
	static boolean shows(Bitmap bmp, int color) {
		if (bmp == null) {
			return false;
		}
		int pixel = bmp.getPixel(bmp.getWidth() / 2, bmp.getHeight() / 2);
		// The 12-per-channel tolerance on the centre pixel absorbs JPEG colour shift.
		return Math.abs(Color.red(pixel) - Color.red(color)) < 12
				&& Math.abs(Color.green(pixel) - Color.green(color)) < 12
				&& Math.abs(Color.blue(pixel) - Color.blue(color)) < 12;
	}

	/** Runs the main looper until the condition holds, for the screens' worker threads. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// At most 400 sleeps of 25 ms, about 10 s; idling runs what workers posted to the main
		// looper.
		for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue("timed out", condition.getAsBoolean());
	}
}
