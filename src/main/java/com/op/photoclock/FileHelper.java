package com.op.photoclock;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.widget.TextView;

import com.op.photoclock.tracker.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

/**
 * Shared state of every screen: the preferences, the screens' styles, the photo in hand and the
 * albums. A user album is the folder /sdcard/photoClock/<album> holding <digit>.jpg, a downloaded
 * one /sdcard/photoClock/downloads/<album>, and a built-in one the drawables <album>_0 .. _9.
 */
public class FileHelper {
	/**
	 * The widget, the screens and the tests open the same preferences file under this name.
	 */
	public static final String PREFS_NAME = "PhotoClockPrefs";
	/**
	 * When true, PhotoClockWidget leaves user albums out of "random", and download and upload are
	 * refused.
	 */
	public static final boolean isLite = true;
	public static final boolean isLiveWallpaper = false;
	public static final String ROOT_DIR = "/sdcard/photoClock/";
	public static final String DOWNLOADS_DIR = ROOT_DIR + "downloads/";
	public static final String[] STATIC_ALBUMS = { "brands", "food", "light", "spin", "tube" };
	/** Folders under ROOT_DIR that FTPHelper uses and that are no user albums. */
	private static final String[] NOT_ALBUMS = { "downloads", "temp" };
	/**
	 * 192 x 256 is 3:4, the ratio the photo in hand is cut to before it is scaled to this size.
	 */
	public static final int DIGIT_WIDTH = 192;
	public static final int DIGIT_HEIGHT = 256;
	/** Longest side of a photo handed to the editor. */
	private static final int MAX_EDIT_SIZE = 1024;
	private static final int TITLE_BAR_COLOR = Color.rgb(40, 70, 120);

	public static boolean showSeconds = false;
	public static boolean is24Hr = true;
	/**
	 * The default is the first pattern, so reordering getAllDateFormats changes the default. Saved
	 * choices are stored as the pattern itself, so they are not affected.
	 */
	public static String selectedDateFormat = getAllDateFormats().get(0);
	public static int selectedColor = Color.BLACK;
	public static int selectedTextColor = Color.WHITE;
	public static String preferredGalleryDir = "/sdcard";
	/** The crop that MyImageViewActivity hands back to SavePhotoActivity. */
	public static Bitmap edittedImage;
	private static String imagePath;
	/**
	 * Built-in albums only, filled by updateReadImages. A name found here is never looked up on
	 * disk.
	 */
	private static HashMap<String, HashMap<String, Bitmap>> staticDigits = new HashMap<String, HashMap<String, Bitmap>>();

	/**
	 * Every field is overwritten. A missing key takes the same default as the field's initial
	 * value.
	 */
	public static void loadPreferences(SharedPreferences settings) {
		showSeconds = settings.getBoolean("showSeconds", false);
		is24Hr = settings.getBoolean("is24Hr", true);
		selectedDateFormat = settings.getString("selectedDateFormat", getAllDateFormats().get(0));
		selectedColor = settings.getInt("selectedColor", Color.BLACK);
		selectedTextColor = settings.getInt("selectedTextColor", Color.WHITE);
		// GalleryActivity.savePreferences writes this key
		preferredGalleryDir = settings.getString("preferredGalleryDir", "/sdcard");
		StoredBitmap.selectedCategory = settings.getString("selectedCategory", StoredBitmap.CATEGORY_RANDOM);
	}

	public static void savePreferences(SharedPreferences settings) {
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("showSeconds", showSeconds);
		editor.putBoolean("is24Hr", is24Hr);
		editor.putString("selectedDateFormat", selectedDateFormat);
		editor.putInt("selectedColor", selectedColor);
		editor.putInt("selectedTextColor", selectedTextColor);
		editor.putString("preferredGalleryDir", preferredGalleryDir);
		editor.putString("selectedCategory", StoredBitmap.selectedCategory);
		// commit writes before it returns, so a widget update started right after reads the new
		// values.
		editor.commit();
	}

	/** The date patterns (android.text.format.DateFormat) that Settings offers. */
	public static ArrayList<String> getAllDateFormats() {
		// A new list on each call, so a caller may change it without affecting others.
		return new ArrayList<String>(Arrays.asList("EEEE, MMMM dd, yyyy", "EEE dd MMM yyyy",
				"dd/MM/yyyy", "MM/dd/yyyy", "yyyy-MM-dd"));
	}

	public static void updateButtonStyles(Context context, TextView[] views) {
		setStyle(views, Color.WHITE, 16, Typeface.BOLD);
	}

	public static void updateTitleStyles(Context context, TextView[] views) {
		setStyle(views, Color.WHITE, 20, Typeface.BOLD);
	}

	/**
	 * Same text style as paragraphs, plus the fixed bar colour behind it.
	 */
	public static void updateTitleBarStyles(Context context, TextView[] views) {
		setStyle(views, Color.WHITE, 14, Typeface.NORMAL);
		for (TextView view : views) {
			view.setBackgroundColor(TITLE_BAR_COLOR);
		}
	}

	public static void updateParagraphStyles(Context context, TextView[] views) {
		setStyle(views, Color.LTGRAY, 14, Typeface.NORMAL);
	}

	public static void updateTextViewStyles(Context context, TextView[] views) {
		setStyle(views, Color.WHITE, 16, Typeface.NORMAL);
	}

	public static void updateSpinnerViewStyles(Context context, TextView[] views) {
		setStyle(views, Color.WHITE, 16, Typeface.NORMAL);
	}

	private static void setStyle(TextView[] views, int color, int size, int style) {
		for (TextView view : views) {
			view.setTextColor(color);
			view.setTextSize(size);
			view.setTypeface(Typeface.DEFAULT, style);
		}
	}

	public static void setImagePath(String path) {
		imagePath = path;
	}

	/** The photo in hand cut to 3:4 about its centre at the digit size, or null if unreadable. */
	public static Bitmap getBitmapFromImagePathOrImageData() {
		Bitmap full = getFullSizeBitmapFromImagePathOrImageData();
		if (full == null) {
			return null;
		}
		int w = full.getWidth();
		int h = full.getHeight();
		// Cuts the widest 3:4 window that fits. Example: 750 x 375 gives cropW = min(750, 281) =
		// 281 and cropH = min(375, 1000) = 375. The division truncates.
		int cropW = Math.min(w, h * 3 / 4);
		int cropH = Math.min(h, w * 4 / 3);
		// cropW <= w and cropH <= h, so the centred rectangle always lies inside the bitmap.
		Bitmap crop = Bitmap.createBitmap(full, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
		return getResizedBitmap(crop, DIGIT_WIDTH, DIGIT_HEIGHT);
	}

	/** The photo in hand for editing, sampled down while its longest side passes MAX_EDIT_SIZE. */
	public static Bitmap getFullSizeBitmapFromImagePathOrImageData() {
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		// Only the sizes are read here; no pixels are decoded. For a missing path the sizes are
		// left unset and the loop below stops at once.
		decode(imagePath, bounds);
		int sample = 1;
		// Example: 3000 x 1500 gives 3000 > 1024 and 1500 > 1024, then 750, so sample 4 and a
		// width of 750. Powers of two are the sample sizes BitmapFactory honours exactly.
		while (Math.max(bounds.outWidth, bounds.outHeight) / sample > MAX_EDIT_SIZE) {
			sample *= 2;
		}
		return decodeFile(imagePath, sample);
	}

	/** Decodes the file keeping one pixel in sampleSize each way; null if unreadable. */
	public static Bitmap decodeFile(String path, int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return decode(path, options);
	}

	/** Decodes only a file that is there: Robolectric's BitmapFactory.decodeFile makes a missing one. */
	private static Bitmap decode(String path, BitmapFactory.Options options) {
		return path != null && new File(path).isFile() ? BitmapFactory.decodeFile(path, options) : null;
	}

	public static Bitmap getResizedBitmap(Bitmap bmp, int newWidth, int newHeight) {
		// Stretches to the exact size given, with filtering, without keeping the aspect ratio.
		return Bitmap.createScaledBitmap(bmp, newWidth, newHeight, true);
	}

	/** Turns the bitmap clockwise by the given number of quarter turns. */
	public static Bitmap rotateImage(Bitmap bmp, int quarterTurns) {
		Matrix matrix = new Matrix();
		// Positive degrees turn clockwise on screen and negative ones anticlockwise. An odd count
		// swaps width and height.
		matrix.postRotate(90 * quarterTurns);
		return Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
	}

	/** Writes the digit's JPEG into the user album, making its folders; false if not written. */
	public static boolean storeResizedImage(String num, String category, Bitmap bmp) {
		File dir = new File(ROOT_DIR + category);
		// isDirectory is tried first because mkdirs returns false for a folder that already
		// exists. A null bitmap is refused before any file is opened.
		if (bmp == null || !(dir.isDirectory() || dir.mkdirs())) {
			return false;
		}
		// An existing file for this digit is overwritten. The stream is closed even when compress
		// fails.
		try (FileOutputStream out = new FileOutputStream(new File(dir, num + ".jpg"))) {
			return bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		} catch (IOException e) {
			Logger.logV("FileHelper.storeResizedImage failed: " + e);
			return false;
		}
	}

	public static boolean imageExists(String num, String category) {
		// True for any file of that name, even one that does not decode.
		return new File(ROOT_DIR + category + "/" + num + ".jpg").exists();
	}

	/** Maps "0".."9" to the album's images, for a built-in, user or downloaded album. */
	public static HashMap<String, Bitmap> getCat2BitmapNumbers(String category) {
		// Built-in names win over folders, but only once updateReadImages has filled the cache.
		HashMap<String, Bitmap> digits = staticDigits.get(category);
		if (digits != null) {
			return digits;
		}
		File userDir = new File(ROOT_DIR + category);
		// A user folder wins over a downloaded one of the same name. If neither exists, the result
		// is an empty map.
		return readDigits(userDir.isDirectory() ? userDir : new File(DOWNLOADS_DIR + category));
	}

	private static HashMap<String, Bitmap> readDigits(File dir) {
		HashMap<String, Bitmap> digits = new HashMap<String, Bitmap>();
		for (int i = 0; i < 10; i++) {
			// Missing or undecodable digits are left out, so the map may hold fewer than ten.
			Bitmap bmp = decodeFile(new File(dir, i + ".jpg").getPath(), 1);
			if (bmp != null) {
				digits.put(i + "", bmp);
			}
		}
		return digits;
	}

	/**
	 * Rereads every album: the samples (digit 8) into StoredBitmap's sample maps, and every digit of
	 * every complete album into StoredBitmap.num2Bitmaps, which "random" draws from.
	 */
	public static void updateReadImages(Context context) {
		new File(ROOT_DIR).mkdirs();
		// New maps replace the old ones, so albums deleted on disk drop out. Anyone still holding
		// an old map keeps its content.
		StoredBitmap.num2Bitmaps = new HashMap<Integer, ArrayList<StoredBitmap>>();
		StoredBitmap.staticCat2SampleBitmap = new HashMap<String, Bitmap>();
		StoredBitmap.downloadCat2SampleBitmap = new HashMap<String, Bitmap>();
		StoredBitmap.userCat2SampleBitmap = new HashMap<String, Bitmap>();
		Resources res = context.getResources();
		for (String album : STATIC_ALBUMS) {
			HashMap<String, Bitmap> digits = new HashMap<String, Bitmap>();
			for (int i = 0; i < 10; i++) {
				// The drawable for each digit must be named <album>_<digit>.
				int id = res.getIdentifier(album + "_" + i, "drawable", context.getPackageName());
				digits.put(i + "", BitmapFactory.decodeResource(res, id));
			}
			staticDigits.put(album, digits);
			// Built-in albums are added first, then downloaded ones, then user ones. That is the
			// order inside each num2Bitmaps list.
			addAlbum(album, digits, StoredBitmap.TYPE_STATIC, StoredBitmap.staticCat2SampleBitmap);
		}
		for (String album : albumNames(DOWNLOADS_DIR)) {
			addAlbum(album, readDigits(new File(DOWNLOADS_DIR + album)), StoredBitmap.TYPE_DOWNLOADED,
					StoredBitmap.downloadCat2SampleBitmap);
		}
		for (String album : albumNames(ROOT_DIR)) {
			addAlbum(album, readDigits(new File(ROOT_DIR + album)), StoredBitmap.TYPE_USER,
					StoredBitmap.userCat2SampleBitmap);
		}
	}

	private static void addAlbum(String album, HashMap<String, Bitmap> digits, String type,
			HashMap<String, Bitmap> samples) {
		// Every album gets a sample, even an incomplete one. The sample is null when there is no
		// readable 8.
		samples.put(album, digits.get("8"));
		// Only albums whose ten digits all decode take part in "random".
		if (digits.size() < 10) {
			return;
		}
		for (int i = 0; i < 10; i++) {
			// If no album is complete, num2Bitmaps stays empty, and the widget rereads everything
			// on each update.
			if (!StoredBitmap.num2Bitmaps.containsKey(i)) {
				StoredBitmap.num2Bitmaps.put(i, new ArrayList<StoredBitmap>());
			}
			StoredBitmap.num2Bitmaps.get(i).add(new StoredBitmap(digits.get(i + ""), i, album, type));
		}
	}

	/** The album folders in dir, by name. */
	private static ArrayList<String> albumNames(String dir) {
		ArrayList<String> names = new ArrayList<String>();
		File[] files = new File(dir).listFiles();
		if (files != null) {
			for (File file : files) {
				// FTPHelper's own folders are left out, so DOWNLOADS_DIR is never listed as a user
				// album.
				if (file.isDirectory() && !Arrays.asList(NOT_ALBUMS).contains(file.getName())) {
					names.add(file.getName());
				}
			}
		}
		// Sorted because listFiles gives no order; the album lists and the random pools keep a
		// stable order.
		Collections.sort(names);
		return names;
	}

	/**
	 * Checks only that the files exist. addAlbum, in contrast, needs all ten to decode.
	 */
	private static boolean isComplete(String dir) {
		for (int i = 0; i < 10; i++) {
			if (!new File(dir, i + ".jpg").exists()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Album names: with withRandom "random"; with withReadOnly the built-in and the complete
	 * downloaded albums; always the complete user albums, and with withIncomplete the others too.
	 */
	public static ArrayList<String> filterForFullTypes(boolean withRandom, boolean withReadOnly,
			boolean withIncomplete) {
		ArrayList<String> types = new ArrayList<String>();
		if (withRandom) {
			types.add(StoredBitmap.CATEGORY_RANDOM);
		}
		if (withReadOnly) {
			types.addAll(Arrays.asList(STATIC_ALBUMS));
			for (String album : albumNames(DOWNLOADS_DIR)) {
				if (isComplete(DOWNLOADS_DIR + album)) {
					types.add(album);
				}
			}
		}
		for (String album : albumNames(ROOT_DIR)) {
			// A user album is always known as one, so the lite build's check on user albums holds
			// even before updateReadImages has run in this process.
			if (!StoredBitmap.userCat2SampleBitmap.containsKey(album)) {
				// A null sample is still stored, so containsKey holds for an album without an 8.
				StoredBitmap.userCat2SampleBitmap.put(album, decodeFile(ROOT_DIR + album + "/8.jpg", 1));
			}
			// Example: "done" with 10 files and "half" with 3 give ["done"], or ["done", "half"]
			// with withIncomplete.
			if (withIncomplete || isComplete(ROOT_DIR + album)) {
				types.add(album);
			}
		}
		return types;
	}
}
