/*
 * Lets the user edit the clock's settings and hands the chosen values to the shared static fields
 * of FileHelper and StoredBitmap. onCreate loads saved preferences into those fields, finds and
 * styles the views, and fills the spinners and check boxes from them. Save copies the widget state
 * back into the statics. A ClickThread then writes them to SharedPreferences, and through its
 * handler refreshes either the live wallpaper images or the widgets before closing. The colour,
 * upload, download and about buttons open other activities, and onActivityResult feeds their
 * results back, with colorOrText recording which colour a picker result belongs to.
 */
package com.op.photoclock;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.op.photoclock.colorpicker.ColorPickerActivity;
import com.op.photoclock.tracker.Logger;
import com.op.photoclock.tracker.MyTracker;
import com.op.photoclock.widgetlite.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class SettingsActivity extends Activity implements View.OnClickListener
{
  private CheckBox show24CheckBox;
  private CheckBox showSecondsCheckBox;
  private Button setCategoryButton;
  private TextView settingsUploadTypeTextView;
  private TextView settingsDownloadTypeTextView;
  private TextView settingsAboutTextView;
  private TextView settingsTitle;
  private TextView settingsTitleBar;
  private TextView settingsDateFormatTextView;
  private Button settingsCancelButton;
  private Button settingsUploadButton;
  private Button settingsDownloadButton;
  private Button settingsAboutButton;
  private Button colorPickerButton;
  private TextView colorPickerTextView;
  /**
   * Pending text for checkMessages to show as a toast; null means there is nothing to show.
   */
  private String message = null;

  private Spinner dateFormatSpinner;
  private Spinner selectTypeSpinner;
  private TextView settingsTypeTextView;
  private TextView showSecsTextView;
  private TextView show24TextView;
  private ProgressDialog dialog;
  private MyTracker myTracker;

  /**
   * Request codes passed to startActivityForResult and matched in onActivityResult; they must stay
   * distinct so each result reaches the right branch.
   */
  private static final int ACTIVITY_DOWNLOAD = 0;
  private static final int ACTIVITY_UPLOAD = 1;
  private static final int ACTIVITY_COLOR_PICKER_REQUEST_CODE = 10;
  private Button textColorPickerButton;
  private TextView textColorPickerTextView;
  /**
   * True while a background-colour pick is pending and false for a text-colour pick; onClick sets
   * it and colorChanged reads it when the picker returns.
   */
  private boolean colorOrText;

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);

    // The window flags and the no-title feature are set before setContentView, because
    // requestWindowFeature must be called before any content is added.
    this.getWindow().setFlags(
      WindowManager.LayoutParams.FLAG_FULLSCREEN, 
      WindowManager.LayoutParams.FLAG_FULLSCREEN);
    this.requestWindowFeature(Window.FEATURE_NO_TITLE);

    Logger.logV("SettingsActivity.onCreate() called");

    setContentView(R.layout.settings_layout);

    // read shared prefs
    SharedPreferences settings = getSharedPreferences(FileHelper.PREFS_NAME, MODE_PRIVATE); 
    // Loads the stored values into FileHelper's static fields, which the check boxes, spinners and
    // colour preview below read, so this has to run before them.
    FileHelper.loadPreferences(settings);

    settingsUploadTypeTextView = (TextView)findViewById(R.id.settingsUploadTypeTextView);
    settingsDownloadTypeTextView = (TextView)findViewById(R.id.settingsDownloadTypeTextView);
    settingsAboutTextView = (TextView)findViewById(R.id.settingsAboutTextView);
    colorPickerTextView = (TextView)findViewById(R.id.colorPickerTextView);
    textColorPickerTextView = (TextView)findViewById(R.id.textColorPickerTextView);
    settingsTitleBar = (TextView)findViewById(R.id.settingsTitleBar);
    settingsTitle = (TextView)findViewById(R.id.settingsTitle);
    settingsDateFormatTextView = (TextView)findViewById(R.id.settingsDateFormatTextView);
    settingsTypeTextView = (TextView)findViewById(R.id.settingsTypeTextView);
    showSecsTextView = (TextView)findViewById(R.id.showSecsTextView);
    show24TextView = (TextView)findViewById(R.id.show24TextView);

    colorPickerButton = (Button)findViewById(R.id.colorPickerButton);
    colorPickerButton.setOnClickListener(this);
    textColorPickerButton = (Button)findViewById(R.id.textColorPickerButton);
    textColorPickerButton.setOnClickListener(this);
    settingsCancelButton = (Button)findViewById(R.id.cancelSettingsButton);
    settingsCancelButton.setOnClickListener(this);
    settingsUploadButton = (Button)findViewById(R.id.settingsUploadButton);
    settingsUploadButton.setOnClickListener(this);
    settingsDownloadButton = (Button)findViewById(R.id.settingsDownloadButton);
    settingsDownloadButton.setOnClickListener(this);
    settingsAboutButton = (Button)findViewById(R.id.settingsAboutButton);
    settingsAboutButton.setOnClickListener(this);

    showSecondsCheckBox = (CheckBox) findViewById(R.id.showSecsCheckBox);
    showSecondsCheckBox.setChecked(FileHelper.showSeconds);

    show24CheckBox = (CheckBox) findViewById(R.id.show24CheckBox);
    show24CheckBox.setChecked(FileHelper.is24Hr);
    
    // The Save button is kept in setCategoryButton; onClick tells it apart by its id
    // saveSettingsButton.
    setCategoryButton = (Button)findViewById(R.id.saveSettingsButton);
    setCategoryButton.setOnClickListener(this);

    dateFormatSpinner = (Spinner) findViewById(R.id.dateFormatSpinner);
    // Each format is shown rendered with the current time, and the saved format is preselected.
    this.setupDateFormatSpinner(dateFormatSpinner, FileHelper.getAllDateFormats(), FileHelper.selectedDateFormat);

    selectTypeSpinner = (Spinner) findViewById(R.id.selectTypeSpinner);
    this.initSelectableTypes();

    // Button, title, text and title bar styles all come from FileHelper; the check boxes go in the
    // text view group because CheckBox is a TextView subclass.
    TextView[] buttons = { setCategoryButton, settingsCancelButton, settingsUploadButton,
      settingsDownloadButton, colorPickerButton, textColorPickerButton, settingsAboutButton};
    FileHelper.updateButtonStyles(this, buttons);

    TextView[] titles = { settingsTitle };
    FileHelper.updateTitleStyles(this, titles);

    TextView[] textViews = { settingsDateFormatTextView, settingsTypeTextView, showSecsTextView, showSecondsCheckBox, show24TextView, show24CheckBox,
      settingsUploadTypeTextView, settingsDownloadTypeTextView, colorPickerTextView, textColorPickerTextView, settingsAboutTextView};
    FileHelper.updateTextViewStyles(this, textViews);

    TextView[] titleBars = { settingsTitleBar };
    FileHelper.updateTitleBarStyles(this, titleBars);

    // Shows the saved background and text colours in the preview view.
    this.setColor();

    // The tracker obtained here is stopped again in onDestroy.
    myTracker = MyTracker.getInstance(this);
    Logger.setContext(getApplicationContext());
  }

  /**
   * Fills the category spinner from FileHelper's type filter and preselects
   * StoredBitmap.selectedCategory; it is run again after a successful download so newly fetched
   * albums appear.
   */
  private void initSelectableTypes()
  {
    ArrayList<String> selectData = FileHelper.filterForFullTypes(true, true, false);
    CategoryAdapter.setupCategorySpinner(this, selectTypeSpinner, selectData, StoredBitmap.selectedCategory);
  }

  /**
   * Shows message as a long toast and clears it. When called on the UI thread, as from onClick and
   * colorChanged, runOnUiThread runs the Runnable at once, so the toast reads message before the
   * following line sets it to null.
   */
  private void checkMessages()
  {
    if (message != null)
    {
      runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          Toast t = Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG);
          t.show();
        }
      });
      message = null; 
    }
  }

  /**
   * Builds one DateFormatSpinnerContent per pattern, pairing the pattern with the current time
   * formatted by it; for example, pattern "HH:mm" at twenty past nine displays "09:20".
   */
  private void setupDateFormatSpinner(Spinner spinner, ArrayList<String> allData, String selectedItem)
  {
    List<DateFormatSpinnerContent> all = new ArrayList<DateFormatSpinnerContent>();
    for (String fmt : allData)
    {
      // A fresh Calendar per entry holds the current time to render.
      Calendar cal = Calendar.getInstance();
      CharSequence date = DateFormat.format(fmt, cal);
      DateFormatSpinnerContent spin = new DateFormatSpinnerContent(fmt, date.toString());
      all.add(spin);
    }
    DateFormatArrayAdapter adapterForSpinner = new DateFormatArrayAdapter(this, R.layout.row, all);
    spinner.setAdapter(adapterForSpinner);
    
    // The index in allData equals the adapter position, since the entries were added in the same
    // order.
    spinner.setSelection(allData.indexOf(selectedItem));
      
    populateSample();
  }

  /**
   * Dispatches on the clicked view's id; every branch ends in checkMessages.
   */
  @Override
  public void onClick(View v)
  {
    if (v.getId() == R.id.saveSettingsButton)
    {
      Logger.logV("SettingsActivity selectedCategory=" + StoredBitmap.selectedCategory); 
      this.myTracker.trackButtonClick("SettingsActivity.saveSettingsButton");
      
      // The selected item's type decides the lite check: a user-made album (TYPE_USER) in the lite
      // build shows a toast and opens the store search instead of saving, so no setting changes.
      CategorySpinnerContent cat = (CategorySpinnerContent)selectTypeSpinner.getSelectedItem();
      if (FileHelper.isLite && StoredBitmap.TYPE_USER.equals(cat.type))
      { // disable use of user albums in the lite version
        runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            Toast t = Toast.makeText(getApplicationContext(), 
              "Albums saved by you\ncannot be used\nin the lite version\n Please buy the full version!", Toast.LENGTH_LONG);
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
        // continue saving
        StoredBitmap.selectedCategory = selectTypeSpinner.getSelectedItem().toString();
        FileHelper.selectedDateFormat = ((DateFormatSpinnerContent)dateFormatSpinner.getSelectedItem()).format;
        FileHelper.showSeconds = showSecondsCheckBox.isChecked();
        FileHelper.is24Hr = show24CheckBox.isChecked();

        // Indeterminate progress dialog; the ClickThread handler dismisses it once the save is
        // done.
        this.dialog = ProgressDialog.show(this, "Saving settings!", "Please wait...", true);
        ClickThread thread = new ClickThread();
        thread.start();
      }
    }
    else if (v.getId() ==  R.id.colorPickerButton)
    {
      Intent i = new Intent(this, ColorPickerActivity.class);
      i.putExtra("color", FileHelper.selectedColor);
      i.putExtra("Color for", "Background colour");
      startActivityForResult(i, ACTIVITY_COLOR_PICKER_REQUEST_CODE);
      // The picker's result only arrives later through onActivityResult, so setting the flag after
      // the start call still happens before colorChanged reads it.
      colorOrText = true;
    }
    else if (v.getId() ==  R.id.textColorPickerButton)
    {
      Intent i = new Intent(this, ColorPickerActivity.class);
      i.putExtra("color", FileHelper.selectedTextColor);
      i.putExtra("Color for", "Text colour");
      startActivityForResult(i, ACTIVITY_COLOR_PICKER_REQUEST_CODE);
      colorOrText = false;
    }
    else if (v.getId() ==  R.id.settingsUploadButton)
    {
      Intent i = new Intent(this, UploadActivity.class);
      startActivityForResult(i, ACTIVITY_UPLOAD); 
    }
    else if (v.getId() ==  R.id.settingsDownloadButton)
    {
      Intent i = new Intent(this, DownloadActivity.class);
      startActivityForResult(i, ACTIVITY_DOWNLOAD); 
    }
    else if (v.getId() ==  R.id.settingsAboutButton)
    {
      Intent intent = new Intent();
      intent.setClass(this, AboutActivity.class);
      startActivity(intent);
    }
    else if (v.getId() ==  R.id.cancelSettingsButton)
    {
      finish();
    }

    checkMessages();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Download and upload results are checked independently. A successful download reloads the
    // category spinner so a new album can be chosen, and a picker result passes its "color" extra,
    // defaulting to black, to colorChanged.
    if (requestCode == ACTIVITY_DOWNLOAD && resultCode == RESULT_OK)
    {
      Toast.makeText(SettingsActivity.this, "Album sucessfully\ndownloaded!", Toast.LENGTH_SHORT).show();
      this.initSelectableTypes();
    }
    if (requestCode == ACTIVITY_UPLOAD && resultCode == RESULT_OK)
    {
      Toast.makeText(SettingsActivity.this, "Album sucessfully\nuploaded!", Toast.LENGTH_SHORT).show();
    } 
    else if (requestCode == ACTIVITY_COLOR_PICKER_REQUEST_CODE && resultCode == RESULT_OK)
    {
      colorChanged(data.getIntExtra("color", Color.BLACK));
    }
  }

  private void populateSample()
  {
    // format the current date with the selected format
    String f = ((DateFormatSpinnerContent)dateFormatSpinner.getSelectedItem()).format;
    Calendar cal = Calendar.getInstance();
    DateFormat.format(f, cal);
  }

  /**
   * Spinner adapter that shows each entry's display text in the styled R.layout.row row, both in
   * the closed spinner and in its drop-down list.
   */
  private class DateFormatArrayAdapter extends ArrayAdapter<DateFormatSpinnerContent>
  {
    /**
     * Ends up holding the same list given to the superclass, so positions here line up with the
     * adapter's items.
     */
    private List<DateFormatSpinnerContent> all = new ArrayList<DateFormatSpinnerContent>();

    public DateFormatArrayAdapter(Context context, int textViewResourceId, List<DateFormatSpinnerContent> all)
    {
      super(context, textViewResourceId, all);
      this.all = all;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      return getRowTextView(position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent)
    {
      return getRowTextView(position, convertView, parent);
    }

    private View getRowTextView(int position, View convertView, ViewGroup parent)
    {
      // A new row is inflated on every call and convertView is not reused, so each row receives
      // the FileHelper spinner styling afresh.
      View row = getLayoutInflater().inflate(R.layout.row, parent, false);
      TextView v = (TextView) row.findViewById(R.id.rowTextView);
      v.setText(all.get(position).display);
      TextView[] tv = { v };
      FileHelper.updateSpinnerViewStyles(getContext(), tv);

      return row;
    }
  }

  /**
   * Saves the preferences off the UI thread, then signals its handler to finish the work on the UI
   * thread.
   */
  private class ClickThread extends Thread
  {
    @Override
    public void run()
    {
      Logger.logV("SettingsActivity running ClickThread...");
      Looper.prepare();

      SharedPreferences settings = getSharedPreferences(FileHelper.PREFS_NAME, MODE_PRIVATE); 
      FileHelper.savePreferences(settings);

      handler.sendEmptyMessage(1);
    }

    /**
     * This field is initialised when the ClickThread is constructed in onClick on the UI thread,
     * so the Handler binds to the main looper and handleMessage runs there, where views and finish
     * may be used.
     */
    private Handler handler = new Handler()
    {
      @Override  
      public void handleMessage(Message msg)
      {
        // A live wallpaper reloads its images directly; otherwise the ACTION_UPDATE_FROM_SAVE
        // broadcast tells the widgets to redraw with the saved settings.
        if (FileHelper.isLiveWallpaper)
        {
          FileHelper.updateReadImages(getApplicationContext());
        }
        else
        {
          // update widgets
          Intent i = new Intent();
          i.setAction(PhotoClockWidget.ACTION_UPDATE_FROM_SAVE);
          sendBroadcast(i);   

          Logger.logV("SettingsActivity.sent brodcast");
        }
        // The screen closes and the dialog is dismissed only after the refresh has been triggered.
        finish();
        dialog.dismiss();
      }
    };
  };

  /**
   * Applies a picked colour: with colorOrText true it becomes the background colour, otherwise the
   * text colour. Either way it shows on the same preview view and is stored in FileHelper for the
   * next save.
   */
  public void colorChanged(int color) 
  {
    if (colorOrText)
    {
      textColorPickerTextView.setBackgroundColor(color);
      FileHelper.selectedColor = color;
    }
    else // text color
    {
      textColorPickerTextView.setTextColor(color);
      FileHelper.selectedTextColor = color;
    }
    this.populateSample(); 
    this.checkMessages();
  }

  /**
   * Paints the preview with both saved colours; onCreate calls it after the preferences are
   * loaded.
   */
  public void setColor()
  {
      textColorPickerTextView.setBackgroundColor(FileHelper.selectedColor);
      textColorPickerTextView.setTextColor(FileHelper.selectedTextColor);
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    // Releases the tracker obtained in onCreate.
    myTracker.stop();
  }
}
