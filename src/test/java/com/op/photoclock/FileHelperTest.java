/*
 * Checks FileHelper against real folders under TestSupport.ROOT, in a fresh Robolectric app for
 * each test. It covers the album lists of three callers, storing and rereading digits, the
 * preference round trip and decoding the photo in hand. setUp keeps the fresh app's preferences
 * for the round-trip test.
 */
package com.op.photoclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileHelperTest {
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = TestSupport.freshApp().getSharedPreferences(FileHelper.PREFS_NAME, 0);
	}

	@Test
	public void theThreeAlbumListsFollowTheirCallers() throws Exception {
		// Seeds a complete and a partial user album, a complete and a partial download, a complete
		// "temp" folder skipped by name, and a loose photo that is no folder.
		TestSupport.writeAlbum(new File(TestSupport.ROOT, "done"), 10);
		TestSupport.writeAlbum(new File(TestSupport.ROOT, "half"), 3);
		TestSupport.writeAlbum(new File(FileHelper.DOWNLOADS_DIR, "fetched"), 10);
		TestSupport.writeAlbum(new File(FileHelper.DOWNLOADS_DIR, "broken"), 9);
		TestSupport.writeAlbum(new File(TestSupport.ROOT, "temp"), 10);
		TestSupport.writePhoto(new File(TestSupport.ROOT, "camera.jpg"), 30, 40, Color.RED);

		// Settings
		assertEquals(Arrays.asList("random", "brands", "food", "light", "spin", "tube", "fetched", "done"),
				FileHelper.filterForFullTypes(true, true, false));
		// SavePhotoActivity
		assertEquals(Arrays.asList("done", "half"), FileHelper.filterForFullTypes(false, false, true));
		// UploadActivity
		assertEquals(Arrays.asList("done"), FileHelper.filterForFullTypes(false, false, false));
		// a user album is known as one before the albums are read, for the lite check
		assertTrue(StoredBitmap.userCat2SampleBitmap.containsKey("half"));
	}

	@Test
	public void aStoredDigitIsFoundAndReadBackWithTheAlbums() {
		Bitmap photo = Bitmap.createBitmap(FileHelper.DIGIT_WIDTH, FileHelper.DIGIT_HEIGHT, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.BLUE);
		// Storing one digit makes the album's folder, and the partial album can then be read back.
		assertTrue(FileHelper.storeResizedImage("7", "new_album", photo));
		assertTrue(FileHelper.imageExists("7", "new_album"));
		assertFalse(FileHelper.imageExists("6", "new_album"));
		assertTrue(TestSupport.shows(FileHelper.getCat2BitmapNumbers("new_album").get("7"), Color.BLUE));
		// A null bitmap is refused without writing.
		assertFalse(FileHelper.storeResizedImage("8", "new_album", null));

		for (int i = 0; i < 10; i++) {
			FileHelper.storeResizedImage(i + "", "new_album", photo);
		}
		FileHelper.updateReadImages(org.robolectric.RuntimeEnvironment.getApplication());
		// The album's sample is its digit 8.
		assertTrue(TestSupport.shows(StoredBitmap.userCat2SampleBitmap.get("new_album"), Color.BLUE));
		// five built-in albums and the new complete one
		assertEquals(6, StoredBitmap.num2Bitmaps.get(7).size());
	}

	@Test
	public void thePreferencesRoundTripWithTheGallerysFolder() {
		// GalleryActivity writes the folder key that loadPreferences reads.
		new GalleryActivity().savePreferences(prefs, "/sdcard/pictures");
		FileHelper.loadPreferences(prefs);
		assertEquals("/sdcard/pictures", FileHelper.preferredGalleryDir);

		FileHelper.showSeconds = true;
		FileHelper.is24Hr = false;
		FileHelper.selectedDateFormat = FileHelper.getAllDateFormats().get(3);
		FileHelper.selectedColor = Color.GREEN;
		FileHelper.selectedTextColor = Color.YELLOW;
		StoredBitmap.selectedCategory = "tube";
		FileHelper.savePreferences(prefs);
		// After freshApp, each field must hold the saved value again.
		TestSupport.freshApp();
		assertTrue(FileHelper.showSeconds);
		assertFalse(FileHelper.is24Hr);
		assertEquals(FileHelper.getAllDateFormats().get(3), FileHelper.selectedDateFormat);
		assertEquals(Color.GREEN, FileHelper.selectedColor);
		assertEquals(Color.YELLOW, FileHelper.selectedTextColor);
		assertEquals("tube", StoredBitmap.selectedCategory);
		assertEquals("/sdcard/pictures", FileHelper.preferredGalleryDir);
	}

	@Test
	public void thePhotoInHandIsSampledForEditingCutToTheDigitOrNullWhenUnreadable() throws Exception {
		File photo = TestSupport.writePhoto(new File(TestSupport.ROOT, "big.jpg"), 3000, 1500, Color.GREEN);
		FileHelper.setImagePath(photo.getPath());
		Bitmap full = FileHelper.getFullSizeBitmapFromImagePathOrImageData();
		// Longest side 3000: sample 1 leaves 3000 and sample 2 leaves 1500, both over 1024, while
		// sample 4 leaves 750. The width is 3000 / 4 = 750.
		assertEquals(750, full.getWidth());
		// From 750 x 375, the crop is min(750, 375 * 3 / 4) = 281 wide and min(375, 750 * 4 / 3) =
		// 375 high, then scaled to 192 x 256.
		Bitmap digit = FileHelper.getBitmapFromImagePathOrImageData();
		assertEquals(FileHelper.DIGIT_WIDTH, digit.getWidth());
		assertEquals(FileHelper.DIGIT_HEIGHT, digit.getHeight());

		File text = new File(TestSupport.ROOT, "notes.jpg");
		try (FileWriter out = new FileWriter(text)) {
			out.write("no photo");
		}
		// A file that is no image, a missing file and a null path each give null.
		for (String path : new String[] { text.getPath(), "/sdcard/photoClock/none.jpg", null }) {
			FileHelper.setImagePath(path);
			assertNull(FileHelper.getBitmapFromImagePathOrImageData());
		}
	}
}
