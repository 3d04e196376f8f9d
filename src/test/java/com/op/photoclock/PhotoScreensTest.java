/*
 * Exercises the photo screens under Robolectric. The tests cover choosing a photo by camera or
 * gallery and handing it on to SavePhotoActivity, browsing and sorting the gallery, and saving a
 * photo as one digit of an album. They also cover editing the crop with touch gestures and the
 * spinner that lists an album's ten digits. Activity results are fed back by hand with
 * receiveResult, and screens that load in the background are awaited with TestSupport.waitFor.
 * Photos are judged by colour: each test writes pictures of a known colour and checks which colour
 * a saved or shown bitmap has.
 */
package com.op.photoclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.op.photoclock.widgetlite.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** About, adding a photo, the gallery, saving a digit photo and the digit spinner. */
@RunWith(RobolectricTestRunner.class)
public class PhotoScreensTest {
	private Application app;

	@Before
	public void setUp() {
		app = TestSupport.freshApp();
	}

	private static Bitmap imageOf(View view) {
		return ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
	}

	@Test
	public void aboutShowsItsTextAndCancelCloses() {
		AboutActivity about = Robolectric.setupActivity(AboutActivity.class);
		// More than 20 characters shows the text was filled in rather than left empty.
		assertTrue(((TextView) about.findViewById(R.id.aboutMessageTextView4)).getText().length() > 20);
		about.findViewById(R.id.aboutCancelButton).performClick();
		assertTrue(about.isFinishing());
	}

	/** The device's media scanner: Android hands the camera its content Uri for the output file. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * The fixed content Uri returned for every call. The camera test expects it as the
		 * capture's output extra.
		 */
		static final Uri CONTENT = Uri.parse("content://media/external/images/media/1");
		/**
		 * Argument of the last call. It is static so the test can read it after the activity made
		 * the call.
		 */
		static String scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			scanned = arg;
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, CONTENT);
			return out;
		}

		/**
		 * The remaining members only satisfy ContentProvider; queries, inserts, deletes and
		 * updates do nothing.
		 */
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void theCamerasPhotoGoesOnToSavePhoto() throws Exception {
		// Registered before the activity starts, because clicking the camera option calls the
		// provider straight away.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		ChooseImageActivity choose = Robolectric.setupActivity(ChooseImageActivity.class);
		choose.findViewById(R.id.chooseCamera).performClick();
		IntentForResult capture = shadowOf(choose).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
		// The output file's path went to the provider, and the content Uri it returned became
		// EXTRA_OUTPUT.
		assertEquals("/sdcard/photoClock/camera.jpg", MediaScanner.scanned);
		assertEquals(MediaScanner.CONTENT, capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// a cancelled capture stays on this screen
		shadowOf(choose).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
		assertFalse(choose.isFinishing());

		// The photo is written only now, as the camera would write it, before the OK result
		// arrives.
		TestSupport.writePhoto(new File(TestSupport.ROOT, "camera.jpg"), 300, 400, Color.BLUE);
		shadowOf(choose).receiveResult(capture.intent, Activity.RESULT_OK, null);
		Intent next = shadowOf(choose).getNextStartedActivity();
		// fromCamera marks where the photo came from, and the chooser finishes once it has handed
		// the photo on.
		assertTrue(next.getBooleanExtra("fromCamera", false));
		assertTrue(choose.isFinishing());
		SavePhotoActivity save = Robolectric.buildActivity(SavePhotoActivity.class, next).setup().get();
		assertTrue(TestSupport.shows(imageOf(save.findViewById(R.id.saveImageView)), Color.BLUE));
	}

	@Test
	public void theGallerysPickGoesOnToSavePhoto() throws Exception {
		File photo = TestSupport.writePhoto(new File(TestSupport.ROOT, "pick.jpg"), 300, 400, Color.RED);
		ChooseImageActivity choose = Robolectric.setupActivity(ChooseImageActivity.class);
		choose.findViewById(R.id.chooseFile).performClick();
		IntentForResult gallery = shadowOf(choose).getNextStartedActivityForResult();
		assertEquals(GalleryActivity.class.getName(), gallery.intent.getComponent().getClassName());
		// The gallery returns the chosen file under the "path" extra.
		shadowOf(choose).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().putExtra("path", photo.getPath()));
		Intent next = shadowOf(choose).getNextStartedActivity();
		assertEquals(SavePhotoActivity.class.getName(), next.getComponent().getClassName());
		SavePhotoActivity save = Robolectric.buildActivity(SavePhotoActivity.class, next).setup().get();
		assertTrue(TestSupport.shows(imageOf(save.findViewById(R.id.saveImageView)), Color.RED));
	}

	/**
	 * Names of the listed entries in adapter order; folders carry a trailing slash.
	 */
	private static List<String> names(ListAdapter adapter) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			names.add(((GallerySpinnerContent) adapter.getItem(i)).name);
		}
		return names;
	}

	/** Clicks the button and waits for the gallery's new listing. */
	private static List<String> listAfter(GalleryActivity gallery, int button) throws InterruptedException {
		// Each listing sets a fresh adapter, so a change of reference marks the background listing
		// as done. The old adapter must be taken before the click.
		ListAdapter before = gallery.getListAdapter();
		gallery.findViewById(button).performClick();
		TestSupport.waitFor(() -> gallery.getListAdapter() != before);
		return names(gallery.getListAdapter());
	}

	private static GalleryActivity openGallery() throws InterruptedException {
		GalleryActivity gallery = Robolectric.setupActivity(GalleryActivity.class);
		// The first listing is also loaded in the background.
		TestSupport.waitFor(() -> gallery.getListAdapter() != null);
		return gallery;
	}

	@Test
	public void theGalleryListsSortsMovesAndRemembersThePicksFolder() throws Exception {
		// Setup: a is newest, then c, then the sub folder. b.png keeps the current time but must
		// not appear in any listing. The remembered folder is sub, which holds no pictures.
		File pictures = new File(TestSupport.ROOT, "pictures");
		File sub = new File(pictures, "sub");
		sub.mkdirs();
		TestSupport.writePhoto(new File(pictures, "a.jpg"), 30, 40, Color.RED).setLastModified(3000000);
		TestSupport.writePhoto(new File(pictures, "c.jpg"), 30, 40, Color.BLUE).setLastModified(2000000);
		TestSupport.writePhoto(new File(pictures, "b.png"), 30, 40, Color.BLUE);
		sub.setLastModified(1000000);
		app.getSharedPreferences(FileHelper.PREFS_NAME, 0).edit().putString("preferredGalleryDir", sub.getPath()).commit();

		GalleryActivity gallery = openGallery();
		// The gallery opens in the remembered folder, empty here.
		assertEquals(0, gallery.getListAdapter().getCount());
		// newest first, then by name each way, then by date each way
		assertEquals(Arrays.asList("a.jpg", "c.jpg", "sub/"), listAfter(gallery, R.id.galleryUp));
		assertEquals(Arrays.asList("a.jpg", "c.jpg", "sub/"), listAfter(gallery, R.id.gallerySortAlpha));
		assertEquals(Arrays.asList("sub/", "c.jpg", "a.jpg"), listAfter(gallery, R.id.gallerySortAlpha));
		// The first date click lists oldest first (sub at 1000000, then c, then a). The second
		// click returns to newest first.
		assertEquals(Arrays.asList("sub/", "c.jpg", "a.jpg"), listAfter(gallery, R.id.gallerySortCal));
		assertEquals(Arrays.asList("a.jpg", "c.jpg", "sub/"), listAfter(gallery, R.id.gallerySortCal));

		// Position 1 in the newest-first list is c.jpg. Picking it finishes the gallery with the
		// full path.
		gallery.getListView().performItemClick(null, 1, 1);
		TestSupport.waitFor(gallery::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
		assertEquals(new File(pictures, "c.jpg").getPath(), shadowOf(gallery).getResultIntent().getStringExtra("path"));

		// The next gallery opens in the folder of the last pick, not in the remembered sub.
		GalleryActivity next = openGallery();
		assertEquals(pictures.getPath(), ((TextView) next.findViewById(R.id.galleryPath)).getText());
		// Reset goes to the file-system root, whose listing includes sdcard/.
		assertTrue(listAfter(next, R.id.galleryReset).contains("sdcard/"));
		assertEquals("/", ((TextView) next.findViewById(R.id.galleryPath)).getText());
	}

	/** SavePhotoActivity on a blue photo from the gallery. */
	private static SavePhotoActivity savePhoto() throws Exception {
		File photo = TestSupport.writePhoto(new File(TestSupport.ROOT, "in.jpg"), 300, 400, Color.BLUE);
		// SavePhotoActivity reads the photo from the path held in FileHelper, so the path is set
		// before the activity is built.
		FileHelper.setImagePath(photo.getPath());
		return Robolectric.buildActivity(SavePhotoActivity.class, new Intent().putExtra("fromCamera", false))
				.setup().get();
	}

	private static void newAlbum(SavePhotoActivity save, String name) {
		// Ticking the create box switches the album choice to the typed name.
		save.findViewById(R.id.saveCreateTypeCheckBox).performClick();
		((EditText) save.findViewById(R.id.saveNewTypeEditText)).setText(name);
	}

	private static boolean stored(String album, int digit) {
		// True when the album's photo for that digit is the blue one from savePhoto.
		return TestSupport.shows(FileHelper.getCat2BitmapNumbers(album).get(digit + ""), Color.BLUE);
	}

	@Test
	public void aDigitPhotoIsSavedIntoANewAlbumThenIntoThatAlbum() throws Exception {
		SavePhotoActivity save = savePhoto();
		newAlbum(save, "my cats");
		save.findViewById(R.id.grid3ImageView).performClick();
		save.findViewById(R.id.saveSaveButton).performClick();
		assertTrue(save.isFinishing());
		// The space in the typed name is stored as an underscore, so "my cats" becomes my_cats.
		assertTrue(stored("my_cats", 3));
		// Saving also sends the broadcast that makes the widget redraw.
		assertEquals(PhotoClockWidget.ACTION_UPDATE_FROM_SAVE, shadowOf(app).getBroadcastIntents().get(0).getAction());

		save = savePhoto();
		// The second visit preselects the album used last and shows its digit 3 photo in the grid.
		assertEquals("my_cats", ((Spinner) save.findViewById(R.id.saveTypeSpinner)).getSelectedItem().toString());
		assertTrue(TestSupport.shows(imageOf(save.findViewById(R.id.grid3ImageView)), Color.BLUE));
		save.findViewById(R.id.grid5ImageView).performClick();
		save.findViewById(R.id.saveSaveButton).performClick();
		assertTrue(save.isFinishing());
		assertTrue(stored("my_cats", 5));
	}

	@Test
	public void saveAndMoreGoesOnWithTheSameAlbum() throws Exception {
		TestSupport.writeAlbum(new File(TestSupport.ROOT, "a_album"), 1);
		TestSupport.writeAlbum(new File(TestSupport.ROOT, "b_album"), 1);
		SavePhotoActivity save = savePhoto();
		Spinner albums = (Spinner) save.findViewById(R.id.saveTypeSpinner);
		// Index 1 is b_album, as the check after the save confirms.
		albums.setSelection(1);
		save.findViewById(R.id.grid1ImageView).performClick();
		save.findViewById(R.id.saveSaveAndMoreButton).performClick();
		assertTrue(stored("b_album", 1));
		// Save and more keeps the screen open and starts the gallery for the next photo, with the
		// album still selected.
		assertFalse(save.isFinishing());
		IntentForResult gallery = shadowOf(save).getNextStartedActivityForResult();
		assertEquals(GalleryActivity.class.getName(), gallery.intent.getComponent().getClassName());
		assertEquals("b_album", albums.getSelectedItem().toString());

		// The gallery result replaces the photo, and the next digit goes into the same album.
		shadowOf(save).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().putExtra("path", TestSupport.ROOT + "/in.jpg"));
		save.findViewById(R.id.grid2ImageView).performClick();
		save.findViewById(R.id.saveSaveButton).performClick();
		assertTrue(stored("b_album", 2));
	}

	@Test
	public void anExistingDigitIsOverwrittenOnlyAfterYes() throws Exception {
		// With five digits written, digit 4 already has a photo, so saving onto it first shows a
		// confirm dialog.
		TestSupport.writeAlbum(new File(TestSupport.ROOT, "mine"), 5);
		SavePhotoActivity save = savePhoto();
		save.findViewById(R.id.grid4ImageView).performClick();
		save.findViewById(R.id.saveSaveButton).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// No closes the dialog and leaves the old photo in place.
		ask.findViewById(R.id.confirmNoButton).performClick();
		assertFalse(ask.isShowing());
		assertFalse(stored("mine", 4));

		save.findViewById(R.id.grid4ImageView).performClick();
		save.findViewById(R.id.saveSaveButton).performClick();
		ask = ShadowDialog.getLatestDialog();
		// Yes overwrites the photo and finishes the screen.
		ask.findViewById(R.id.confirmYesButton).performClick();
		assertTrue(stored("mine", 4));
		assertTrue(save.isFinishing());
	}

	@Test
	public void noDigitOrATakenNameIsRefused() throws Exception {
		TestSupport.writeAlbum(new File(TestSupport.ROOT, "mine"), 2);
		SavePhotoActivity save = savePhoto();
		assertFalse(save.findViewById(R.id.saveSaveButton).isEnabled());
		newAlbum(save, "mine");
		// A name that an existing album already has keeps Save disabled.
		assertFalse(save.findViewById(R.id.saveSaveButton).isEnabled());
		((EditText) save.findViewById(R.id.saveNewTypeEditText)).setText("fresh");
		// A free name enables Save even with no digit chosen. The click is then refused with a
		// toast, and no album folder is made.
		assertTrue(save.findViewById(R.id.saveSaveButton).isEnabled());
		save.findViewById(R.id.saveSaveButton).performClick();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry!"));
		assertFalse(new File(TestSupport.ROOT, "fresh").exists());
		assertFalse(save.isFinishing());
	}

	private static MotionEvent touch(int action, float[] xs, float y) {
		// Builds an event with one pointer per x, ids counting up from 0, all at the same y. The
		// trailing arguments are meta and button state 0, x and y precision 1, then device, edge
		// flags, source and flags, all 0.
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[xs.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
		for (int i = 0; i < xs.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xs[i];
			coords[i].y = y;
		}
		long time = SystemClock.uptimeMillis();
		return MotionEvent.obtain(time, time, action, xs.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** Two fingers about the view's centre, moving apart by the given gaps. */
	private static void pinch(View view, int... gaps) {
		// The second finger comes down gaps[0] right of the first. Each move then places both
		// fingers symmetric about the centre, so a widening gap spreads them apart. For 40, 60,
		// 80, 100 the spread grows from 40 to 100 px, a ratio of 2.5.
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, new float[] { x }, y));
		// Pointer index 1 is packed into the action above ACTION_POINTER_INDEX_SHIFT.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT),
				new float[] { x, x + gaps[0] }, y));
		for (int gap : gaps) {
			view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, new float[] { x - gap / 2f, x + gap / 2f }, y));
		}
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, new float[] { x }, y));
	}

	/**
	 * One finger goes down at the centre, moves by dx and lifts there.
	 */
	private static void drag(View view, float dx) {
		float x = view.getWidth() / 2f;
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, new float[] { x }, y));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, new float[] { x + dx }, y));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, new float[] { x + dx }, y));
	}

	/** The red of the bitmap at (x, y). */
	private static int red(Bitmap bmp, int x, int y) {
		return Color.red(bmp.getPixel(x, y));
	}

	@Test
	public void editingPinchesDragsRotatesResetsAndHandsBackTheCrop() throws Exception {
		// red grows from left to right
		Bitmap photo = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		int[] row = new int[800];
		for (int x = 0; x < 800; x++) {
			// Red runs from 0 at x 0 to 255 at x 799 (127 at x 400); blue stays at 128.
			row[x] = Color.rgb(x * 255 / 799, 0, 128);
		}
		for (int y = 0; y < 600; y++) {
			// The same row is copied into all 600 lines.
			photo.setPixels(row, 0, 800, 0, y, 800, 1);
		}
		File file = new File(TestSupport.ROOT, "wide.jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
		}
		FileHelper.setImagePath(file.getPath());
		SavePhotoActivity save = Robolectric.buildActivity(SavePhotoActivity.class).setup().get();
		save.findViewById(R.id.saveEditButton).performClick();
		IntentForResult edit = shadowOf(save).getNextStartedActivityForResult();
		// The editor is built from the intent SavePhotoActivity started for a result.
		MyImageViewActivity editor = Robolectric.buildActivity(MyImageViewActivity.class, edit.intent).setup().get();
		MyImageView view = (MyImageView) editor.findViewById(R.id.image);
		Bitmap start = view.getSavableImage();
		// The crop has the digit size, not the photo's 800 by 600.
		assertEquals(FileHelper.DIGIT_WIDTH, start.getWidth());
		assertEquals(FileHelper.DIGIT_HEIGHT, start.getHeight());

		// the first pinch zooms in: the crop spans less of the photo
		pinch(view, 40, 60, 80, 100);
		assertTrue(view.getScale() > 1.1f);
		Bitmap zoomed = view.getSavableImage();
		// Zooming narrows the rise in red across the same row of the crop, from x 0 to x 191.
		assertTrue(red(zoomed, 191, 128) - red(zoomed, 0, 128) < red(start, 191, 128) - red(start, 0, 128));
		// dragging the photo right shows more of its left, and the photo keeps to the finger
		float[] before = new float[9];
		view.getImageViewMatrix().getValues(before);
		drag(view, 20);
		// After a 20 px drag to the right, x 96 shows photo from further left, so its red falls by
		// more than 5.
		assertTrue(red(view.getSavableImage(), 96, 128) < red(zoomed, 96, 128) - 5);
		float[] after = new float[9];
		view.getImageViewMatrix().getValues(after);
		// MTRANS_X grows by the drag distance, to within half a pixel.
		assertEquals(before[Matrix.MTRANS_X] + 20, after[Matrix.MTRANS_X], 0.5f);
		// a third finger is taken in its stride
		float x = view.getWidth() / 2f;
		float[] three = { x - 40, x, x + 40 };
		// Pointer index 2 goes down, moves and lifts with no check of its own; the reset below
		// must still restore the start.
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), three, 10));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, three, 20));
		view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (2 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), three, 20));

		editor.findViewById(R.id.imageResetButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Reset must return the exact starting crop.
		assertTrue(view.getSavableImage().sameAs(start));
		// turned a quarter, red grows from top to bottom
		editor.findViewById(R.id.imageRotateButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Bitmap turned = view.getSavableImage();
		// After the quarter turn the ramp runs down the crop: red at y 250 exceeds red at y 5 by
		// more than 40.
		assertTrue(red(turned, 96, 250) - red(turned, 96, 5) > 40);

		editor.findViewById(R.id.imageSaveButton).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
		// Save leaves the crop in FileHelper.edittedImage and sets RESULT_OK.
		assertTrue(FileHelper.edittedImage.sameAs(turned));
		shadowOf(save).receiveResult(edit.intent, Activity.RESULT_OK, null);
		// Once the result is handed back, SavePhotoActivity shows that crop.
		assertTrue(imageOf(save.findViewById(R.id.saveImageView)).sameAs(turned));
	}

	@Test
	public void theDigitSpinnerShowsTheAlbumsTenDigits() throws Exception {
		TestSupport.writeAlbum(new File(TestSupport.ROOT, "mine"), 10);
		// AboutActivity only supplies a context for the spinner.
		Activity activity = Robolectric.setupActivity(AboutActivity.class);
		Spinner spinner = new Spinner(activity);
		// With the last argument false each row's image gets a background; with true, further
		// down, it gets none.
		NumberAdapter.setupDefaultSpinner(activity, new CategorySpinnerContent("mine", "u", null), spinner, false);
		assertEquals(10, spinner.getCount());
		for (int i = 0; i < 10; i++) {
			View row = spinner.getAdapter().getView(i, null, spinner);
			assertEquals(i + "", ((TextView) row.findViewById(R.id.rowNumberTextView)).getText());
			// Row i shows its number and the album's photo for digit i, in digitColor(i).
			assertTrue(TestSupport.shows(imageOf(row.findViewById(R.id.rowNumberImageView)), TestSupport.digitColor(i)));
			assertNotNull(row.findViewById(R.id.rowNumberImageView).getBackground());
		}
		NumberAdapter.setupDefaultSpinner(activity, new CategorySpinnerContent("mine", "u", null), spinner, true);
		View row = spinner.getAdapter().getView(0, null, spinner);
		assertEquals(null, row.findViewById(R.id.rowNumberImageView).getBackground());
	}
}
