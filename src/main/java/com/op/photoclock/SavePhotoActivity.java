/*
 * Lets the user file a captured or chosen photo as the picture for one clock digit (0–9) in a
 * category, either one picked from a spinner or a new name typed in. onCreate wires the views,
 * loads the categories, fills the ten-cell digit grid and shows the current photo from FileHelper.
 * Taps on the grid set selectedNumber; the save buttons go through setFileNameAndStore, which
 * stores the image, opens MyAlertDialog when that digit already has an image, or shows an error
 * toast. The state shared by the handlers is selectedNumber, resizedImage, the checkbox and
 * typeStrings, so after any change refreshNumberGrid and checkSaveTypeAndButtonEnablement are run
 * again. Save-and-more, cancel and back start the camera or gallery again depending on fromCamera.
 */
package com.op.photoclock;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.Images.Media;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.op.photoclock.tracker.Logger;
import com.op.photoclock.tracker.MyTracker;
import com.op.photoclock.widgetlite.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A single onClick serves the buttons, the new-category checkbox and every grid cell, and tells
 * them apart by view id.
 */
public class SavePhotoActivity extends Activity implements android.view.View.OnClickListener, OnItemSelectedListener, TextWatcher {
	private Button saveButton;
	private Button cancelButton;
	private Button saveAndMoreButton;
	private Button saveEditButton;
	private ImageView saveImageView;
	private TextView saveNumberTextView;
	private TextView typeTextView;
	private TextView saveEditTextView;
	private EditText newTypeEditText;
	private TextView saveCreateTextView;
	private TextView saveTitleBar;
	private TextView saveTitle;
	private CheckBox createTypeCheckBox;
	private Spinner saveTypeSpinner;

	private static final String ERR_MSG = "So sorry,\nI've lost the photo!";
	/**
	 * The ten digit cells, where list index equals the digit; setSelectedImageNumber relies on
	 * this through indexOf.
	 */
	private ArrayList<ImageView> gridNumbers = new ArrayList<ImageView>();
	/**
	 * Placeholder bitmaps, where index k in 0–9 holds the empty picture for digit k;
	 * refreshNumberGrid reads only those indices.
	 */
	private ArrayList<Bitmap> emptyNumbers = new ArrayList<Bitmap>();
	private ArrayList<String> typeStrings;
	/**
	 * The chosen digit as a string "0" to "9", or null until a cell is tapped; it is cleared again
	 * after saves.
	 */
	private String selectedNumber = null;
	private MyTracker myTracker;
	protected boolean fromWelcome = false;
	/**
	 * Taken from the launching intent; it decides whether the next photo comes from the camera or
	 * from GalleryActivity.
	 */
	private boolean fromCamera;
	/**
	 * Set true only while save-and-more is handled and reset on every click; finishFromSource
	 * reads it to choose between another capture and finishing.
	 */
	public boolean fromMore;
	/**
	 * The photo currently shown, which is also the bitmap that gets stored or passed to
	 * MyAlertDialog.
	 */
	private Bitmap resizedImage = null;
	private static final int ACTIVITY_IMAGE_VIEW = 102;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window flags and the no-title feature are set before setContentView, because the
		// title feature must be requested before content is added.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Logger.logV("SavePhotoActivity.onCreate() called");
		setContentView(R.layout.save_photo);
		Intent d = getIntent();

		fromCamera = d.getBooleanExtra("fromCamera", false);

		saveButton = (Button) findViewById(R.id.saveSaveButton);
		saveButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.saveCancelButton);
		cancelButton.setOnClickListener(this);
		saveAndMoreButton = (Button) findViewById(R.id.saveSaveAndMoreButton);
		saveAndMoreButton.setOnClickListener(this);

		saveImageView = (ImageView) findViewById(R.id.saveImageView);
		saveTitleBar = (TextView) findViewById(R.id.saveTitleBar);
		saveTitle = (TextView) findViewById(R.id.saveTitle);
		saveNumberTextView = (TextView) findViewById(R.id.saveNumberTextView);
		typeTextView = (TextView) findViewById(R.id.saveTypeTextView);
		createTypeCheckBox = (CheckBox) findViewById(R.id.saveCreateTypeCheckBox);
		createTypeCheckBox.setOnClickListener(this);
		newTypeEditText = (EditText) findViewById(R.id.saveNewTypeEditText);
		newTypeEditText.addTextChangedListener(this);
		saveCreateTextView = (TextView) findViewById(R.id.saveCreateTextView);
		saveEditTextView = (TextView) findViewById(R.id.saveEditTextView);
		saveEditButton = (Button) findViewById(R.id.saveEditButton);
		saveEditButton.setOnClickListener(this);
		saveTypeSpinner = (Spinner) findViewById(R.id.saveTypeSpinner);
		// The order matters: refreshUserCategories fills typeStrings and the spinner, and
		// initNumbers fills emptyNumbers. Both must exist before refreshNumberGrid and
		// checkSaveTypeAndButtonEnablement read them.
		refreshUserCategories();
		initNumbers();
		refreshNumberGrid();
		showImage(true);
		checkSaveTypeAndButtonEnablement();
		saveTypeSpinner.setOnItemSelectedListener(this);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		TextView[] buttons = new TextView[] { saveButton, cancelButton, saveAndMoreButton, saveEditButton };
		FileHelper.updateButtonStyles(this, buttons);
		TextView[] titles = new TextView[] { saveTitle };
		FileHelper.updateTitleStyles(this, titles);
		TextView[] textViews = new TextView[] { saveEditTextView, saveCreateTextView, typeTextView, createTypeCheckBox };
		FileHelper.updateTextViewStyles(this, textViews);
		TextView[] paragraphs = new TextView[] { saveNumberTextView };
		FileHelper.updateParagraphStyles(this, paragraphs);
		TextView[] saveTitleBars = new TextView[] { saveTitleBar };
		FileHelper.updateTitleBarStyles(this, saveTitleBars);

		myTracker = MyTracker.getInstance(this);
		// Together with the hidden soft-input mode, this keeps initial focus off the new-category
		// field.
		saveTitleBar.requestFocus();
	}

	private void initNumbers() {
		gridNumbers = new ArrayList<ImageView>();
		gridNumbers.add((ImageView) findViewById(R.id.grid0ImageView));
		gridNumbers.add((ImageView) findViewById(R.id.grid1ImageView));
		gridNumbers.add((ImageView) findViewById(R.id.grid2ImageView));
		gridNumbers.add((ImageView) findViewById(R.id.grid3ImageView));
		gridNumbers.add((ImageView) findViewById(R.id.grid4ImageView));
		gridNumbers.add((ImageView) findViewById(R.id.grid5ImageView));
		gridNumbers.add((ImageView) findViewById(R.id.grid6ImageView));
		gridNumbers.add((ImageView) findViewById(R.id.grid7ImageView));
		gridNumbers.add((ImageView) findViewById(R.id.grid8ImageView));
		gridNumbers.add((ImageView) findViewById(R.id.grid9ImageView));
		for (ImageView iv : gridNumbers) {
			iv.setOnClickListener(this);
		}
		// Each pass adds ten placeholders at ii*10+k. For example, ii=0 puts empty_3 at index 3,
		// so indices 0–9 map digits to their placeholder.
		for (int ii = 0; ii < 10; ii++) {
			emptyNumbers.add(ii * 10 + 0, BitmapFactory.decodeResource(getResources(), R.drawable.empty_0));
			emptyNumbers.add(ii * 10 + 1, BitmapFactory.decodeResource(getResources(), R.drawable.empty_1));
			emptyNumbers.add(ii * 10 + 2, BitmapFactory.decodeResource(getResources(), R.drawable.empty_2));
			emptyNumbers.add(ii * 10 + 3, BitmapFactory.decodeResource(getResources(), R.drawable.empty_3));
			emptyNumbers.add(ii * 10 + 4, BitmapFactory.decodeResource(getResources(), R.drawable.empty_4));
			emptyNumbers.add(ii * 10 + 5, BitmapFactory.decodeResource(getResources(), R.drawable.empty_5));
			emptyNumbers.add(ii * 10 + 6, BitmapFactory.decodeResource(getResources(), R.drawable.empty_6));
			emptyNumbers.add(ii * 10 + 7, BitmapFactory.decodeResource(getResources(), R.drawable.empty_7));
			emptyNumbers.add(ii * 10 + 8, BitmapFactory.decodeResource(getResources(), R.drawable.empty_8));
			emptyNumbers.add(ii * 10 + 9, BitmapFactory.decodeResource(getResources(), R.drawable.empty_9));
		}
	}

	private void refreshNumberGrid() {
		CategorySpinnerContent cats = (CategorySpinnerContent) saveTypeSpinner.getSelectedItem();
		int num = 0;
		// The post-increment pairs each cell with its own placeholder. The first line gets view 0,
		// num becomes 1, and then it reads emptyNumbers.get(0); the ten lines reset every cell
		// before the mode-specific pictures are drawn.
		getImageViewForNumber(num++).setImageBitmap(emptyNumbers.get(num - 1)); // 0
		getImageViewForNumber(num++).setImageBitmap(emptyNumbers.get(num - 1));
		getImageViewForNumber(num++).setImageBitmap(emptyNumbers.get(num - 1));
		getImageViewForNumber(num++).setImageBitmap(emptyNumbers.get(num - 1));
		getImageViewForNumber(num++).setImageBitmap(emptyNumbers.get(num - 1));
		getImageViewForNumber(num++).setImageBitmap(emptyNumbers.get(num - 1));
		getImageViewForNumber(num++).setImageBitmap(emptyNumbers.get(num - 1));
		getImageViewForNumber(num++).setImageBitmap(emptyNumbers.get(num - 1));
		getImageViewForNumber(num++).setImageBitmap(emptyNumbers.get(num - 1));
		getImageViewForNumber(num++).setImageBitmap(emptyNumbers.get(num - 1));
		// In new-category mode no stored images exist yet, so only the selected cell shows the
		// photo.
		if (createTypeCheckBox.isChecked()) {
			if (selectedNumber != null) {
				ImageView iv = getImageViewForNumber(Integer.parseInt(selectedNumber));
				iv.setImageBitmap(resizedImage);
			}
		} else {
			// If the spinner has no selection, every cell keeps its placeholder.
			if (cats != null) {
				// The map is keyed by the digit as a string, so "3" is looked up for ii=3; digits
				// with no stored image fall back to their placeholder.
				HashMap<String, Bitmap> num2Bmp = FileHelper.getCat2BitmapNumbers(cats.category);
				for (int ii = 0; ii < 10; ii++) {
					Bitmap bmp = num2Bmp.get(ii + "");
					ImageView iv = getImageViewForNumber(ii);
					if (bmp != null) {
						iv.setImageBitmap(bmp);
					} else {
						iv.setImageBitmap(emptyNumbers.get(ii));
					}
				}
			}
		}
	}

	private ImageView getImageViewForNumber(int i) {
		// i must be 0–9, the size of gridNumbers; any other value throws.
		return gridNumbers.get(i);
	}

	private void showImage(boolean getImageDataFromPath) {
		// Passing false reuses the bitmap already held, as the checkbox toggle does, and avoids
		// loading the image again.
		if (getImageDataFromPath) {
			resizedImage = FileHelper.getBitmapFromImagePathOrImageData();
		}
		// On null the toast is shown and the view keeps whatever it displayed before.
		if (resizedImage == null) {
			showToastError(ERR_MSG);
		} else {
			saveImageView.setImageBitmap(resizedImage);
		}
		saveImageView.invalidate();
	}
	private void showEdittedImage() {
		// Reads the static FileHelper.edittedImage rather than reloading from the image path.
		resizedImage = FileHelper.edittedImage;
		if (resizedImage == null) {
			showToastError(ERR_MSG);
		} else {
			saveImageView.setImageBitmap(resizedImage);
		}
		saveImageView.invalidate();
	}


	public void showToastError(final String errMsg) {
		// Posting to the UI thread lets this be called from any thread; the application context is
		// used for the toast.
		runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast t = Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT);
						t.show();
					}
				});
	}


	@SuppressLint("SdCardPath")
	private void camera() {
		Logger.logV("SavePhotoActivity.camera()");
		myTracker.trackButtonClick("SavePhotoImageActivity.cameraButton");
		Intent cameraIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes its picture to this fixed file through EXTRA_OUTPUT; on return,
		// onActivityResult reloads the image through FileHelper.
		File f = new File("/sdcard/photoClock/camera.jpg");
		Uri u = Uri.fromFile(f);
		cameraIntent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, u);
		startActivityForResult(cameraIntent, ChooseImageActivity.CAMERA_ACTIVITY);
	}

	private void file() {
		myTracker.trackButtonClick("SavePhotoActivity.fileButton");
		Intent fileIntent = new Intent();
		fileIntent.setClass(this, GalleryActivity.class);
		startActivityForResult(fileIntent, ChooseImageActivity.SELECT_IMAGE);
	}

	/**
	 * CAMERA_ACTIVITY is the camera and SELECT_IMAGE the gallery, matching camera() and file().
	 * The camera result is shown whatever the resultCode, because showImage reports a missing
	 * image itself.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == ChooseImageActivity.CAMERA_ACTIVITY) {
			showImage(true);
		} else if (requestCode == ChooseImageActivity.SELECT_IMAGE) {
			if (resultCode == RESULT_OK) {
				Uri selectedImage = intent.getData();
				String path;
				// The gallery activity may send the file path as a "path" extra instead of a data
				// Uri.
				if (selectedImage == null) {
					path = intent.getStringExtra("path");
				} else {
					path = getPath(selectedImage);
				}
				// The path must be set before showImage(true), which loads the bitmap through
				// FileHelper.
				FileHelper.setImagePath(path);
				showImage(true);
				refreshNumberGrid();
			}
		} 
		else if(requestCode == ACTIVITY_IMAGE_VIEW){
			if (resultCode == RESULT_OK) {
				showEdittedImage();
				refreshNumberGrid();
			}
		}
	}

	public String getPath(Uri uri) {
		String[] projection = { Media.DATA };
		// Queries the MediaStore DATA column for the file path. managedQuery ties the cursor's
		// lifetime to this activity, and the first row is read without checking for an empty
		// result.
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor.getColumnIndexOrThrow(Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	public void onClick(View view) {
		// Reset on every click so that only the save-and-more branch leaves it true.
		fromMore = false;
		if (view.getId() == R.id.saveEditButton){
			editImage();
		}
		else if (view.getId() == R.id.saveCreateTypeCheckBox) {
			// The text field is usable only in new-category mode; its enabled and focusable state
			// follow the checkbox.
			if (createTypeCheckBox.isChecked()) {
				newTypeEditText.setEnabled(true);
				newTypeEditText.setFocusable(true);
				newTypeEditText.setFocusableInTouchMode(true);
			} else {
				newTypeEditText.setEnabled(false);
				newTypeEditText.setFocusable(false);
				newTypeEditText.setFocusableInTouchMode(false);
			}
			checkSaveTypeAndButtonEnablement();
			refreshNumberGrid();
			// The photo is shown again without reloading, because refreshNumberGrid may have
			// changed what the cells display.
			showImage(false);
		} else if (view.getId() == R.id.saveSaveAndMoreButton) {
			fromMore = true;
			boolean toFinish = setFileNameAndStore();
			// Only after a direct successful store are the categories reloaded, so a new category
			// appears in the spinner. The digit is cleared and the next capture starts, and this
			// screen stays open.
			if (toFinish) {
				refreshUserCategories();
				selectedNumber = null;
				if (fromCamera) {
					camera();
				} else {
					file();
				}
			}
			if (createTypeCheckBox.isChecked()) {
				// Clearing the text fires onTextChanged, which re-checks the buttons.
				newTypeEditText.setText(null);
			}
			createTypeCheckBox.setChecked(false);
			checkSaveTypeAndButtonEnablement();
		} else if (view.getId() == R.id.saveSaveButton) {
			fromMore = false;
			// selectedNumber is cleared whatever the outcome; the activity finishes only when the
			// image was stored directly, not when the overwrite dialog was shown.
			boolean toFinish = setFileNameAndStore();
			selectedNumber = null;
			if (toFinish)
				finishSuccess();
		} else if (view.getId() == R.id.saveCancelButton) {
			checkAndFinish();
		} else {
			if (view instanceof ImageView) {
				// Any other ImageView click counts as a digit tap. The grid is redrawn first, then
				// the tapped cell is overlaid with the photo.
				setSelectedImageNumber((ImageView) view);
				refreshNumberGrid();
				if (selectedNumber != null) {
					((ImageView) view).setImageBitmap(resizedImage);
				}
				checkSaveTypeAndButtonEnablement();
			}
		}
	}

	private void checkAndFinish() {
		// Cancel and back start the camera or gallery again and close this screen.
		if (fromCamera) {
			camera();
		} else {
			file();
		}
		finish();
	}

	private void setSelectedImageNumber(ImageView iv) {
		// indexOf gives the digit because cells were added in order 0–9; a view not in the list
		// gives "-1", which setFileNameAndStore rejects.
		int num = gridNumbers.indexOf(iv);
		selectedNumber = num + "";
	}


	private void editImage() {
		Intent i = new Intent(this, MyImageViewActivity.class);
		startActivityForResult(i, ACTIVITY_IMAGE_VIEW);
	
	}
	
	private void refreshUserCategories() {
		FileHelper.updateReadImages(this);
		CategorySpinnerContent categories = (CategorySpinnerContent) saveTypeSpinner.getSelectedItem();
		// The current selection is remembered so setupCategorySpinner can select it again after
		// the list is rebuilt.
		String s = categories == null ? null : categories.category;
		typeStrings = FileHelper.filterForFullTypes(false, false, true);
		Logger.logV("SavePhotoActivity.typeStrings=" + typeStrings);
		// The random category is removed so it is not offered as a save target.
		if (typeStrings.contains(StoredBitmap.CATEGORY_RANDOM)) {
			typeStrings.remove(StoredBitmap.CATEGORY_RANDOM);
		}
		CategoryAdapter.setupCategorySpinner(this, saveTypeSpinner, typeStrings, s);
	}

	/**
	 * Public so that code outside this class, which gets this activity from the dialog
	 * constructor, can end the save flow in the same way as the buttons.
	 */
	public void finishFromSource() {
		if (fromMore) {
			if (fromCamera) {
				camera();
			} else {
				file();
			}
		} else {
			finishSuccess();
		}
	}

	private void finishSuccess() {
		Intent i = new Intent();
		// The broadcast tells PhotoClockWidget to update after a save, before this screen closes.
		i.setAction(PhotoClockWidget.ACTION_UPDATE_FROM_SAVE);
		sendBroadcast(i);
		Logger.logV("SavePhotoActivity.finishSuccess sent brodcast");
		finish();
	}

	private boolean setFileNameAndStore() {
		boolean imageSaved = false;
		String category;
		if (createTypeCheckBox.isChecked()) {
			category = getValidTypeName();
		} else {
			CategorySpinnerContent sc = (CategorySpinnerContent) saveTypeSpinner.getSelectedItem();
			category = sc.category;
		}
		// An existing image for the digit and category is checked first, and MyAlertDialog gets
		// the data to decide. That path returns false, so callers do not finish here.
		if (FileHelper.imageExists(selectedNumber, category)) {
			MyAlertDialog mad = new MyAlertDialog(this, this, selectedNumber, category, resizedImage);
			mad.show();
		} else if (category == null || selectedNumber == null || !"0123456789".contains(selectedNumber)) {
			Toast t = Toast.makeText(getApplicationContext(), "Sorry!.\nSome important information\nhas been lost.\nPlease try again", Toast.LENGTH_LONG);
			t.show();
		} else {
			// Returns true only when storeResizedImage reports success.
			imageSaved = FileHelper.storeResizedImage(selectedNumber, category, resizedImage);
		}
		return imageSaved;
	}

	private String getValidTypeName() {
		// Spaces become underscores, so "my cats" becomes "my_cats"; an empty field gives "".
		return newTypeEditText.getText().toString().replace(" ", "_");
	}

	private void checkSaveTypeAndButtonEnablement() {
		boolean enabled = getSaveEnablement();
		// The spinner is locked in new-category mode or when there are no categories.
		saveTypeSpinner.setEnabled(!createTypeCheckBox.isChecked() && !typeStrings.isEmpty());
		if (createTypeCheckBox.isChecked()) {
			// a new category may not reuse an existing name
			if (typeStrings.contains(getValidTypeName())) {
				enabled = false;
			}
		}
		saveButton.setEnabled(enabled);
		saveAndMoreButton.setEnabled(enabled);
	}

	private boolean getSaveEnablement() {
		CategorySpinnerContent sc = (CategorySpinnerContent) saveTypeSpinner.getSelectedItem();
		String t = getValidTypeName();
		// Existing-category mode needs a digit and a non-empty category. New-category mode here
		// needs only a non-empty name; a missing digit is caught later by setFileNameAndStore's
		// toast.
		boolean ok = (selectedNumber != null && sc != null && sc.category != null && !"".equals(sc.category) && !createTypeCheckBox.isChecked())
				|| (createTypeCheckBox.isChecked() && t.length() != 0);
		return ok;
	}


	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		// Only saveTypeSpinner changes are handled; the grid is redrawn with the chosen category's
		// stored digits.
		if (parent.equals(saveTypeSpinner)) {

			checkSaveTypeAndButtonEnablement();
			refreshNumberGrid();
		}
	}

	public void onNothingSelected(AdapterView<?> parent) {
		checkSaveTypeAndButtonEnablement();
		refreshNumberGrid();
	}

	public void afterTextChanged(Editable s) {
	}

	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Runs on each edit so the duplicate-name and empty-name rules are applied as the user
		// types.
		checkSaveTypeAndButtonEnablement();
	}

	@Override
	public void onBackPressed() {
		// Back behaves like the cancel button.
		checkAndFinish();
	}
}
