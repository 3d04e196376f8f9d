/*
 * Lets the user browse the file system for a photo and returns the chosen path as the activity
 * result. getDir shows a progress dialog and starts a RefreshThread, which lists, filters and
 * sorts one folder into allEntries and a new GalleryAdapter, then posts back to the UI thread to
 * attach it. Tapping a folder lists that folder; tapping a photo starts a ClickThread, which saves
 * the photo's folder as the preferred start folder, sets the result and finishes. The sort buttons
 * change orderType and asc, and the comparators read them during the next listing.
 */
package com.op.photoclock;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.op.photoclock.tracker.Logger;
import com.op.photoclock.widgetlite.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GalleryActivity extends ListActivity implements View.OnClickListener
{
	/**
	 * Folder last passed to getDir; the Up and sort buttons list again from it.
	 */
	private File currentDir;
	private GalleryAdapter fileList;
	private ProgressDialog dialog;
	private TextView galleryBar;
	private TextView galleryTitle;
	private TextView galleryPath;
	private Button galleryResetButton;
	private Button galleryUpButton;
	private Button galleryCancelButton;
	private Button gallerySortAlpha;
	private Button gallerySortCal;
	/**
	 * Rows of the folder on screen, rebuilt by each RefreshThread. Click positions index into it
	 * and match the adapter, which wraps this same list.
	 */
	private List<GallerySpinnerContent> allEntries = null;
	private String root = "/";
	/**
	 * Sort direction read by both comparators. It starts false, so the first listing, by date,
	 * puts the newest files first.
	 */
	private boolean asc = false;
	private int orderType = ORDER_DATE;
	private static final int ORDER_NAME = 0;
	private static final int ORDER_DATE = 10;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Logger.logV("GalleryActivity.onCreated() called");

		setContentView(R.layout.gallery);
		galleryBar = (TextView)this.findViewById(R.id.galleryBar);
		galleryTitle = (TextView)this.findViewById(R.id.galleryTitle);
		galleryPath = (TextView)this.findViewById(R.id.galleryPath);
		galleryResetButton = (Button)this.findViewById(R.id.galleryReset);
		galleryResetButton.setOnClickListener(this);
		galleryUpButton = (Button)this.findViewById(R.id.galleryUp);
		galleryUpButton.setOnClickListener(this);
		gallerySortAlpha = (Button)this.findViewById(R.id.gallerySortAlpha);
		gallerySortAlpha.setOnClickListener(this);
		gallerySortCal = (Button)this.findViewById(R.id.gallerySortCal);
		gallerySortCal.setOnClickListener(this);
		galleryCancelButton = (Button)this.findViewById(R.id.galleryCancelButton);
		galleryCancelButton.setOnClickListener(this);
		Button[] buttons = new Button[] {galleryCancelButton};
		FileHelper.updateButtonStyles(this,buttons);
		TextView[] textViews = new TextView[] {galleryPath};
		FileHelper.updateTextViewStyles(this,textViews);
		TextView[] titles = new TextView[] {galleryTitle};
		FileHelper.updateTitleStyles(this,titles);
		TextView[] titleBars = new TextView[] {galleryBar};
		FileHelper.updateTitleBarStyles(this,titleBars);
	}

	public void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// Loads saved settings into FileHelper, so preferredGalleryDir holds the folder of the
		// last chosen photo; if that folder no longer exists, listing starts at root.
		FileHelper.loadPreferences(getSharedPreferences(FileHelper.PREFS_NAME,MODE_PRIVATE));
		File f = new File(FileHelper.preferredGalleryDir);
		if (f.exists() == true)
			getDir(FileHelper.preferredGalleryDir);
		else
			getDir(root);
		// Listing runs in the background, so fileList here is still the earlier adapter or null;
		// RefreshThread's handler attaches the new one.
		this.setListAdapter(fileList);
	}

	private void getDir(String dirPath)
	{
		// RefreshThread's handler dismisses this dialog once the listing is built. currentDir and
		// the path label change at once, before the listing ends.
		dialog = ProgressDialog.show(GalleryActivity.this,"Refreshing!","Please wait...",true);
		currentDir = new File(dirPath);
		galleryPath.setText(dirPath);
		RefreshThread rt = new RefreshThread();
		rt.dirPath = dirPath;
		rt.context = this;
		rt.start();
	}

	private class RefreshThread extends Thread
	{
		private String dirPath;
		private Context context;
		private Bitmap dBmp;

		/**
		 * Created when getDir builds the thread object on the UI thread, so handleMessage runs on
		 * that thread and may touch the list and the dialog.
		 */
		private Handler handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				setListAdapter(fileList);
				dialog.dismiss();
				Logger.logV("GalleryActrivity RefreshThread finish");
			}
		};

 		public void run()
		{
			Logger.logV("GalleryActrivity running RefreshThread...");
			Looper.prepare();
			allEntries = new ArrayList<GallerySpinnerContent>();
			File f = new File(dirPath);
			ArrayList<File> files = new ArrayList<File>();
			File[] listed = f.listFiles();
			if (listed != null)
				files.addAll(Arrays.asList(listed));
			// orderType and asc are read when the thread runs, so a sort tap sets them before it
			// calls getDir.
			if (orderType == ORDER_DATE)
				Collections.sort(files,dateComp);
			else if (orderType == ORDER_NAME)
				Collections.sort(files,nameComp);
			// One folder icon is decoded per listing and shared by every folder row. File rows get
			// null here and are given thumbnails later by GalleryAdapter.
			if (dBmp == null || dBmp.isRecycled() == true)
				dBmp = BitmapFactory.decodeResource(getResources(),R.drawable.folder);
			for (int i = 0; i < files.size(); i++)
			{
				File file = files.get(i);
				// Hidden, unreadable and unwritable entries are dropped, folders included.
				if (file.isHidden())
					continue;
				if (!file.canRead())
					continue;
				if (!file.canWrite())
					continue;
				if (file.isDirectory())
				{
					// A trailing slash marks folders in the list, so DCIM is shown as DCIM/.
					GallerySpinnerContent g = new GallerySpinnerContent(file.getName() + "/",file.getPath(),dBmp);
					allEntries.add(g);
				}
				else
				{
					// Only names that end in the exact lowercase text jpg are kept, so a.jpg
					// passes and a.JPG is skipped.
					if (!file.getName().endsWith("jpg"))
						continue;
					GallerySpinnerContent g = new GallerySpinnerContent(file.getName(),file.getPath(),null);
					allEntries.add(g);
				}
			}
			// Built on the worker thread but attached only by the handler on the UI thread.
			fileList = new GalleryAdapter(context,R.layout.row_gallery,allEntries);
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		Logger.logV("GalleryActrivity item Click");
		galleryPath.setText(allEntries.get(position).path);
		GallerySpinnerContent gsc = allEntries.get(position);
		File file = new File(gsc.path);
		// A folder is listed in place; any other entry is a photo and ends the activity through
		// ClickThread.
		if (file.isDirectory())
			getDir(gsc.path);
		else
		{
			dialog = ProgressDialog.show(GalleryActivity.this,"Getting photo!","Please wait...",true);
			ClickThread thread = new ClickThread();
			thread.pos = position;
			thread.start();
		}
	}

	private class ClickThread extends Thread
	{
		private int pos;

		/**
		 * Bound to the UI thread for the same reason as RefreshThread's handler, so finish runs
		 * there after the result is set.
		 */
		private Handler handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				dialog.dismiss();
				Logger.logV("GalleryActrivity ClickThread finish");
				finish();
			}
		};

		public void run()
		{
			Logger.logV("GalleryActrivity running ClickThread...");
			Looper.prepare();
			GallerySpinnerContent gsc = allEntries.get(pos);
			File file = new File(gsc.path);
			// Stores the photo's parent folder rather than the photo, so the next visit opens in
			// that folder.
			savePreferences(getSharedPreferences(FileHelper.PREFS_NAME,MODE_PRIVATE),getPath(gsc.path));
			Intent intent = new Intent();
			// The caller reads the full path of the chosen photo from the path extra.
			intent.putExtra("path",file.getPath());
			setResult(RESULT_OK,intent);
			handler.sendEmptyMessage(0);
		}
	}

	private String getPath(String path)
	{
		// Cuts at the last slash, so /sdcard/DCIM/a.jpg gives /sdcard/DCIM. A path with no slash
		// makes lastIndexOf return -1, and substring then throws.
		int pos = path.lastIndexOf("/");
		return path.substring(0,pos);
	}

	public void onClick(View v)
	{
		if (v.getId() == R.id.galleryCancelButton)
			finish();
		else if (v.getId() == R.id.galleryUp)
		{
			// getParent returns null at the file system root, so Up does nothing there.
			if (currentDir.getParent() != null)
				getDir(currentDir.getParent());
		}
		else if (v.getId() == R.id.galleryReset)
			getDir(root);
		else if (v.getId() == R.id.gallerySortAlpha)
		{
			// The icon shows the order about to be applied; asc flips before getDir, whose worker
			// thread sorts with it.
			if (asc == true)
				gallerySortAlpha.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sort_alpha_desc, 0, 0, 0);
			else
				gallerySortAlpha.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sort_alpha_asc, 0, 0, 0);
			// Only one sort button shows as active; the other one is greyed out.
			gallerySortCal.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sort_cal_disabled, 0, 0, 0);
			orderType = ORDER_NAME;
			asc = !asc;
			getDir(currentDir.getPath());
		}
		else if (v.getId() == R.id.gallerySortCal)
		{
			// Same toggle as the name button: the icon shows the direction about to be used.
			if (asc == true)
				gallerySortCal.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sort_cal_desc, 0, 0, 0);
			else
				gallerySortCal.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sort_cal_asc, 0, 0, 0);
			gallerySortAlpha.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sort_alpha_disabled, 0, 0, 0);
			orderType = ORDER_DATE;
			asc = !asc;
			getDir(currentDir.getPath());
		}
	}

	public void savePreferences(SharedPreferences settings, String path)
	{
		Logger.logV("GalleryActivity path=" + path);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("preferredGalleryDir",path);
		// commit writes synchronously; it is called from ClickThread, off the UI thread.
		editor.commit();
	}

	Comparator<File> nameComp = new Comparator<File>()
	{
		public int compare(File o1, File o2)
		{
			// When asc is false the compareTo result is negated, so b sorts before a.
			return asc == true ? o1.getName().compareTo(o2.getName()) : -o1.getName().compareTo(o2.getName());
		}
	};

	Comparator<File> dateComp = new Comparator<File>()
	{
		public int compare(File o1, File o2)
		{
			// When asc is false the larger lastModified value, meaning the newer file, sorts
			// first.
			return asc == true ? Long.compare(o1.lastModified(), o2.lastModified()) : -Long.compare(o1.lastModified(), o2.lastModified());
		}
	};
}
