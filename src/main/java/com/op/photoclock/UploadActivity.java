/*
 * Lets the user upload one of their completed albums with a short description. onCreate loads
 * preferences, fills the spinner with the albums FileHelper offers for upload, and disables the
 * controls when there are none. Pressing upload in the lite build opens the store instead.
 * Otherwise an UploadThread sends the album through FTPHelper while a progress dialog shows, and
 * its handler closes the screen with RESULT_OK for SettingsActivity.
 */
package com.op.photoclock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.op.photoclock.tracker.Logger;
import com.op.photoclock.tracker.MyTracker;
import com.op.photoclock.widgetlite.R;

import java.util.ArrayList;
import java.util.Calendar;

public class UploadActivity extends Activity implements View.OnClickListener
{
  private EditText uploadInfoEditView;
  private Button uploadButton;
  private Button uploadCancelButton;
  private TextView uploadTextView;
  private TextView uploadMessageTextView;
  /**
   * Status text for checkMessages to show in uploadMessageTextView; UploadThread also stores
   * FTPHelper's reply here.
   */
  private String message;
  private Spinner uploadTypeSpinner;
  private ProgressDialog dialog;
  private TextView uploadTitleBar;
  private TextView uploadTitleTextView;
  private TextView uploadInfoTextView;
  private MyTracker myTracker;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    this.getWindow().setFlags(
      WindowManager.LayoutParams.FLAG_FULLSCREEN, 
      WindowManager.LayoutParams.FLAG_FULLSCREEN);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    
    Logger.logV("UploadActivity.onUpdate() called");
    setContentView(R.layout.upload_layout);

    // read shared prefs
    SharedPreferences settings = getSharedPreferences(FileHelper.PREFS_NAME, MODE_PRIVATE); 
    FileHelper.loadPreferences(settings);

    uploadTitleBar = (TextView)findViewById(R.id.uploadTitleBar);
    uploadTitleTextView = (TextView)findViewById(R.id.uploadTitleTextView);
    uploadTextView = (TextView)findViewById(R.id.uploadTextView);
    uploadMessageTextView = (TextView)findViewById(R.id.uploadMessageTextView);
    uploadInfoTextView = (TextView)findViewById(R.id.uploadInfoTextView);
    uploadInfoEditView = (EditText)findViewById(R.id.uploadInfoEditView);
    uploadButton = (Button)findViewById(R.id.uploadButton);
    uploadButton.setOnClickListener(this);
    uploadCancelButton = (Button)findViewById(R.id.uploadCancelButton);
    uploadCancelButton.setOnClickListener(this);
    uploadTypeSpinner = (Spinner)findViewById(R.id.uploadTypeSpinner);
    
    // The null selection leaves the spinner without a preselected album.
    ArrayList<String> uploadData = FileHelper.filterForFullTypes(false, false, false);
    CategoryAdapter.setupCategorySpinner(this, uploadTypeSpinner, uploadData, null);

    // enable only if categories found
    boolean enable = !uploadData.isEmpty();
    uploadTypeSpinner.setEnabled(enable);
    uploadButton.setEnabled(enable);
    uploadInfoEditView.setEnabled(enable);

    if (!enable)
    {
      uploadMessageTextView.setText("No albums completed and ready for upload!");
    }

    TextView[] buttons = { uploadButton, uploadCancelButton };
    FileHelper.updateButtonStyles(this, buttons);

    TextView[] titles = { uploadTitleTextView };
    FileHelper.updateTitleStyles(this, titles);

    TextView[] titleBars = { uploadTitleBar };
    FileHelper.updateTitleBarStyles(this, titleBars);

    TextView[] textViews = { uploadTextView, uploadMessageTextView, uploadInfoTextView, uploadInfoEditView };
    FileHelper.updateTextViewStyles(this, textViews);

    myTracker = MyTracker.getInstance(this);
  }

  /**
   * Moves message into the status view and clears it, so each message is shown once.
   */
  private void checkMessages()
  {
    if (message != null)
    {
      uploadMessageTextView.setText(message);
      message = null; 
    }
  }

  @Override
  public void onClick(View v)
  {
    if (v.getId() == R.id.uploadButton)
    {
      this.myTracker.trackButtonClick("UploadActivity.uploadButton");
      if (FileHelper.isLite)
      { // disable use of upload in the lite version
        runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            Toast t = Toast.makeText(getApplicationContext(), "Upload is disabled for Lite version.\nPlease buy the full version to\nenable all features", Toast.LENGTH_LONG);
            t.show();
          }
        });
        // open android market
        Uri uri = Uri.parse("market://search?q=pname:com.op.photoclock.widget");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        startActivity(intent);
      }
      else
      { 
        // checkMessages at the end of onClick shows this in the status view while the upload runs.
        message = "Starting upload...";
        this.dialog = ProgressDialog.show(this, "Uploading!", "Please wait...", true);
        UploadThread thread = new UploadThread();
        thread.start();
      }
    } 
    else if (v.getId() == R.id.uploadCancelButton)
    {
      finish();
    }

    checkMessages();
  }

  /**
   * Runs the upload off the UI thread, reading the description field and the selected album at its
   * start.
   */
  private class UploadThread extends Thread
  {
    @Override
    public void run()
    {
      String info = uploadInfoEditView.getText().toString();
      Calendar cal = Calendar.getInstance();
      CharSequence date = DateFormat.format("EEEE, MMMM dd, yyyy", cal);
      String type = uploadTypeSpinner.getSelectedItem().toString();

      // The description sent is the info text in bold tags followed by "- created: " and the long
      // date; for example, info "Beach" gives "<B>Beach</B>- created: " plus the date.
      message = FTPHelper.ftpUpload(type, "<B>" + info + "</B>- created: " + date); 
      handler.sendEmptyMessage(0);
    }

    /**
     * Created with the thread object on the UI thread in onClick, so handleMessage runs on the UI
     * thread. It returns RESULT_OK whatever ftpUpload returned, and SettingsActivity answers that
     * with its upload toast.
     */
    private Handler handler = new Handler()
    {
      @Override
      public void handleMessage(Message msg) 
      {
        dialog.dismiss();
        setResult(RESULT_OK);
        UploadActivity.this.finish();
      }
    };
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // The dialog goes with this screen's window, as when the device turns during an upload.
    if (dialog != null)
      dialog.dismiss();
    // Releases the tracker obtained in onCreate.
    myTracker.stop();
  }
}
