/*
 * Lets the user pick a photo source. The camera button starts an image-capture intent that writes
 * to a fixed file, and the file button starts GalleryActivity for a result. onActivityResult
 * records the chosen path with FileHelper.setImagePath, opens SavePhotoActivity with a fromCamera
 * flag, and finishes this screen. A MyTracker created in onCreate logs button clicks and is
 * stopped in onDestroy.
 */
package com.op.photoclock;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.op.photoclock.tracker.Logger;
import com.op.photoclock.tracker.MyTracker;
import com.op.photoclock.widgetlite.R;

import java.io.File;

public class ChooseImageActivity extends Activity implements OnClickListener {
	/**
	 * These request codes tell the two sub-activities apart when their results come back to
	 * onActivityResult.
	 */
	public static final int SELECT_IMAGE = 100;
	public static final int CAMERA_ACTIVITY = 101;
	private Button chooseCamera;
	private Button chooseFile;
	private Button chooseCancel;
	private TextView chooseTitleTextView;
	private TextView chooseLayoutTextView;
	private TextView chooseTitleBar;

	private MyTracker myTracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window flags and the no-title feature are set before setContentView, which
		// requestWindowFeature requires.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Logger.logV("ChooseImage.onUpdate() called");
		setContentView(R.layout.choose_image_layout);
		chooseTitleTextView = (TextView) findViewById(R.id.chooseTitle);
		chooseLayoutTextView = (TextView) findViewById(R.id.chooseLayoutTextView);

		chooseCamera = (Button) findViewById(R.id.chooseCamera);
		chooseCamera.setOnClickListener(this);
		chooseFile = (Button) findViewById(R.id.chooseFile);
		chooseFile.setOnClickListener(this);
		chooseCancel = (Button) findViewById(R.id.chooseCancel);
		chooseCancel.setOnClickListener(this);
		chooseTitleBar = (TextView) findViewById(R.id.chooseTitleBar);

		TextView[] buttons = { chooseCamera, chooseFile, chooseCancel };
		FileHelper.updateButtonStyles(this, buttons);

		TextView[] layoutTexts = { chooseLayoutTextView };
		FileHelper.updateTextViewStyles(this, layoutTexts);

		TextView[] titles = { chooseTitleTextView };
		FileHelper.updateTitleStyles(this, titles);

		TextView[] titleBars = { chooseTitleBar };
		FileHelper.updateTitleBarStyles(this, titleBars);
		// The click handlers and onDestroy use this tracker, so it is assigned here before any
		// click can arrive.
		myTracker = MyTracker.getInstance(this);
	}

	private void file() {
		myTracker.trackButtonClick("ChooseImageActivity.fileButton");
		Logger.logV("ChooseImageActivity.file()");
		Intent intent = new Intent();
		intent.setClass(this, GalleryActivity.class);
		startActivityForResult(intent, SELECT_IMAGE);
	}

	private void camera() {
		Logger.logV("ChooseImageActivity.camera()");
		myTracker.trackButtonClick("ChooseImageActivity.cameraButton");
		Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes its picture to this fixed path instead of returning it in the result
		// intent. onActivityResult reads the same path back, so both strings must stay in step.
		File file = new File("/sdcard/photoClock/camera.jpg");
		Uri fileUri = Uri.fromFile(file);
		cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		startActivityForResult(cameraIntent, CAMERA_ACTIVITY);
	}

	public void onClick(View v) {
		if (v.getId() == R.id.chooseCamera) {
			camera();
		} else if (v.getId() == R.id.chooseFile) {
			file();
		} else if (v.getId() == R.id.chooseCancel) {
			finish();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.logV("ChooseImageActivity.onActRes req,res=" + requestCode + ","
				+ resultCode);
		// A cancelled capture stays on this screen.
		if (requestCode == CAMERA_ACTIVITY && resultCode == RESULT_OK) {
			FileHelper.setImagePath("/sdcard/photoClock/camera.jpg");
			Intent intent = new Intent();
			intent.setClass(this, SavePhotoActivity.class);
			intent.putExtra("fromCamera", true);
			startActivity(intent);
			// Finishing after the launch takes this chooser off the back stack, so pressing back
			// from SavePhotoActivity skips it.
			finish();
		} else if (requestCode == SELECT_IMAGE && resultCode == RESULT_OK) {
			// The gallery result carries the picture path in its "path" extra. Any other result
			// code leaves this screen open.
			FileHelper.setImagePath(data.getStringExtra("path"));
			Intent intent = new Intent();
			intent.putExtra("fromCamera", false);
			intent.setClass(this, SavePhotoActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Turns a content Uri into a file path by querying the media store's DATA column and reading
	 * the first row; managedQuery ties the cursor to this activity's lifecycle.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		myTracker.stop();
	}

}
