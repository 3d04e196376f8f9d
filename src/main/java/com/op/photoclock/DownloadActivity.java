/*
 * Lists online photo categories and downloads the selected one. onPostCreate shows a progress
 * dialog and starts RefreshThread, which fetches the category list through FTPHelper; its handler
 * then dismisses the dialog, fills the spinner and shows any status text. The download button
 * starts DownloadThread, which stores FTPHelper's result as the message and then finishes with
 * RESULT_OK. The shared message field carries status text from the worker threads to
 * checkMessages, which shows it once and clears it.
 */
package com.op.photoclock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.op.photoclock.tracker.Logger;
import com.op.photoclock.tracker.MyTracker;
import com.op.photoclock.widgetlite.R;

import java.util.ArrayList;

public class DownloadActivity extends Activity implements OnClickListener,
		OnItemSelectedListener {
	/**
	 * One field serves both the refresh and the download progress dialog; each handler dismisses
	 * whichever one is current.
	 */
	private ProgressDialog dialog;
	private Button downloadButton;
	private Button downloadCancelButton;
	private Spinner downloadTypeSpinner;
	private Button webAlbumsButton;
	private TextView downloadTitleTextView;
	private TextView downloadTextView;
	/**
	 * RefreshThread fills this list and removes the status entry from it; both the spinner rows
	 * and the download button's enabled state come from it.
	 */
	private ArrayList<String> allOnlineCategories;
	private String message = null;
	private TextView downloadTitleBar;
	private MyTracker myTracker;
	private TextView downloadMessageTextView;
	private ImageView downloadSampleImageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Logger.logV("DownloadActivity.onUpdate() called");
		setContentView(R.layout.download_layout);
		// Loads the saved preferences into FileHelper before any of its style methods run below.
		SharedPreferences settings = getSharedPreferences(FileHelper.PREFS_NAME,
				MODE_PRIVATE);
		FileHelper.loadPreferences(settings);
		downloadSampleImageView = (ImageView)findViewById(R.id.downloadSampleImageView);
		downloadMessageTextView = (TextView)findViewById(R.id.downloadMessageTextView);
		downloadTitleTextView = (TextView) findViewById(R.id.downloadTitleTextView);
		downloadTextView = (TextView) findViewById(R.id.downloadTextView);
		downloadTitleBar = (TextView) findViewById(R.id.downloadTitleBar);

		webAlbumsButton = (Button) findViewById(R.id.webAlbumsButton);
		webAlbumsButton.setOnClickListener(this);
		downloadButton = (Button) findViewById(R.id.downloadButton);
		downloadButton.setOnClickListener(this);
		downloadTypeSpinner = (Spinner) findViewById(R.id.downloadTypeSpinner);
		downloadTypeSpinner.setOnItemSelectedListener(this);
		downloadCancelButton = (Button) findViewById(R.id.downloadCancelButton);
		downloadCancelButton.setOnClickListener(this);

		TextView[] buttons = { downloadButton, downloadCancelButton,
				webAlbumsButton };
		FileHelper.updateButtonStyles(this, buttons);

		TextView[] titles = { downloadTitleTextView};
		FileHelper.updateTitleStyles(this, titles);

		TextView[] textViews = { downloadMessageTextView, downloadTextView };
		FileHelper.updateTextViewStyles(this, textViews);

		TextView[] titleBars = { downloadTitleBar };
		FileHelper.updateTitleBarStyles(this, titleBars);
		myTracker = MyTracker.getInstance(this);
	}

	/**
	 * Shows pending status text once and then clears it, so a later call does not repeat it.
	 */
	private void checkMessages() {
		if (message != null) {
			downloadMessageTextView.setText(message);
			message = null;
		}
	}

	private void setupCategorySpinner() {
		CategoryAdapter.setupCategorySpinner(this, downloadTypeSpinner,
				allOnlineCategories, null);
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		// onPostCreate runs after onCreate and onStart, so the list fetch starts once the layout
		// is built. The dialog stays up until RefreshThread's handler dismisses it.
		super.onPostCreate(savedInstanceState);
		dialog = ProgressDialog.show(this, "Getting albums!", "Please wait...",
                true);
		RefreshThread thread = new RefreshThread();
		thread.start();
	}

	public void onClick(View v) {
		if (v.getId() == R.id.downloadButton) {
			String type = downloadTypeSpinner.getSelectedItem().toString();
			myTracker.trackButtonClick("DownloadActivity.downloadButton "
					+ type);
			// When FileHelper.isLite is set, no download happens: a toast explains why, and a
			// store search for the full package opens instead.
			if (FileHelper.isLite) {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast toast = Toast
								.makeText(
										getApplicationContext(),
										"Download is disabled for Lite version.\n" +
										"Please buy the full version to\n" +
										"enable all features" , Toast.LENGTH_LONG);
						toast.show();
					}
				});
				Uri uri = Uri
						.parse("market://search?q=pname:com.op.photoclock.widget");
				Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(mIntent);
			} else {
				dialog = ProgressDialog.show(this, "Downloading!",
						"Please wait...", true);
				DownloadThread thread = new DownloadThread();
				thread.start();
			}
		} else if (v.getId() == R.id.webAlbumsButton) {
			gotoWebPage();
		} else if (v.getId() == R.id.downloadCancelButton) {
			finish();
		}
		// Shows any status text still pending each time a button is handled.
		checkMessages();
	}

	private void gotoWebPage() {
		Uri uri = Uri
				.parse("http://www.clockmaker.example/apps/android/photoClock/index.php");
		Intent myIntent = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(myIntent);
	}

	/**
	 * Looks the selected category up only in the downloaded sample map, so a category without a
	 * downloaded sample shows no preview.
	 */
	private void setImageFromSelectedCategory() {
		if (downloadTypeSpinner.getSelectedItem() != null) {
			CategorySpinnerContent sel = (CategorySpinnerContent) downloadTypeSpinner.getSelectedItem();
			String selType = sel.category;
			Bitmap bmp = StoredBitmap.downloadCat2SampleBitmap.get(selType);
			downloadSampleImageView.setImageBitmap(bmp);
		}
	}

	private class RefreshThread extends Thread {
		/**
		 * This handler is created as a field while the thread object is built on the UI thread.
		 * The no-argument Handler therefore binds to the main looper, and handleMessage runs
		 * there, where views may be touched.
		 */
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dialog.dismiss();
				// Download stays disabled when nothing came back besides the status entry.
				downloadButton.setEnabled(!allOnlineCategories.isEmpty());
				setupCategorySpinner();
				checkMessages();
			}
		};

		public void run() {
			allOnlineCategories = FTPHelper.getAllCategoriesOnline();
			// the first entry is a status message, the rest are categories
			message = allOnlineCategories.get(0);
			// Removing the status entry keeps the list aligned with the spinner rows, so index
			// zero is the first real category.
			allOnlineCategories.remove(0);
			setImageFromSelectedCategory();
			// The empty message only signals that the work is done; the handler reads the results
			// from the shared fields.
			handler.sendEmptyMessage(0);
		}
	}

	private class DownloadThread extends Thread {
		private Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				dialog.dismiss();
				// RESULT_OK tells the launching activity that a download ran, whatever text the
				// message holds.
				DownloadActivity.this.setResult(RESULT_OK);
				finish();
			}
		};

		public void run() {
			String type = downloadTypeSpinner.getSelectedItem().toString();
			message = FTPHelper.ftpDownload(type);
			handler.sendEmptyMessage(0);
		}
	}

	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		setImageFromSelectedCategory();
	}

	public void onNothingSelected(AdapterView<?> parent) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The dialog goes with this screen's window, as when the device turns while it waits.
		dialog.dismiss();
		myTracker.stop();
	}

}
