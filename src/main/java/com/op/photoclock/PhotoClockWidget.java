/*
 * Draws the clock into every placed instance of this widget and schedules its own next redraw.
 * onReceive handles the save broadcast by rereading all albums and then running onUpdate. onUpdate
 * reloads the preferences into FileHelper's static fields and reads the albums if
 * StoredBitmap.num2Bitmaps is empty. It then draws each instance from one Calendar snapshot and
 * sets a one-shot alarm for the next step boundary. The alarm fires the standard update broadcast,
 * which comes back through onUpdate and so keeps the chain going.
 */
package com.op.photoclock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.RemoteViews;

import com.op.photoclock.widgetlite.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

/**
 * The home-screen clock: each digit of the time is a photo of the chosen album. It redraws on
 * UPDATE_FROM_SAVE and each minute, or each second while seconds show.
 */
public class PhotoClockWidget extends AppWidgetProvider {
	public static final String ACTION_UPDATE_FROM_SAVE = "com.op.photoclock.action.UPDATE_FROM_SAVE";
	/**
	 * Shared by every setDigit call to choose among the candidates of the "random" album.
	 */
	private static final Random random = new Random();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_UPDATE_FROM_SAVE.equals(intent.getAction())) {
			// Rereads before drawing so that a digit just saved appears; onUpdate on its own reads
			// only when the map is empty.
			FileHelper.updateReadImages(context);
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			// Redraws every instance of this provider, not only ids carried by the intent.
			onUpdate(context, manager, manager.getAppWidgetIds(new ComponentName(context, PhotoClockWidget.class)));
		} else {
			// The alarm's ACTION_APPWIDGET_UPDATE and the system broadcasts go here, and
			// AppWidgetProvider dispatches them to onUpdate or onDisabled.
			super.onReceive(context, intent);
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager manager, int[] appWidgetIds) {
		// Reloaded on each update because a new process starts with the fields' defaults, not the
		// saved choices.
		FileHelper.loadPreferences(context.getSharedPreferences(FileHelper.PREFS_NAME, Context.MODE_PRIVATE));
		if (StoredBitmap.num2Bitmaps.isEmpty()) {
			FileHelper.updateReadImages(context);
		}
		Calendar now = Calendar.getInstance();
		for (int id : appWidgetIds) {
			manager.updateAppWidget(id, draw(context, now));
		}
		long step = FileHelper.showSeconds ? 1000 : 60000;
		AlarmManager alarms = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// Rounds up to the next whole step: with step 1000 and now at 125300 ms, (125 + 1) * 1000
		// gives 126000. The alarm is one-shot, so each onUpdate must set the next one, and RTC
		// does not wake a sleeping device.
		alarms.set(AlarmManager.RTC, (now.getTimeInMillis() / step + 1) * step, nextUpdate(context));
	}

	@Override
	public void onDisabled(Context context) {
		((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(nextUpdate(context));
	}

	/**
	 * set and cancel must build a matching PendingIntent (request code 0, same intent) for cancel
	 * to find the alarm. FLAG_UPDATE_CURRENT replaces the ids extra with the instances placed now.
	 */
	private static PendingIntent nextUpdate(Context context) {
		int[] ids = AppWidgetManager.getInstance(context)
				.getAppWidgetIds(new ComponentName(context, PhotoClockWidget.class));
		Intent intent = new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, context, PhotoClockWidget.class);
		intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids);
		return PendingIntent.getBroadcast(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
	}

	private static RemoteViews draw(Context context, Calendar now) {
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.main);
		HashMap<String, Bitmap> album = FileHelper.getCat2BitmapNumbers(StoredBitmap.selectedCategory);
		int hour = now.get(FileHelper.is24Hr ? Calendar.HOUR_OF_DAY : Calendar.HOUR);
		// HOUR runs 0..11, so midnight and noon read 0 and are shown as 12; a single-digit hour
		// such as 9 still shows a tens image for 0.
		if (!FileHelper.is24Hr && hour == 0) {
			hour = 12;
		}
		int minute = now.get(Calendar.MINUTE);
		int second = now.get(Calendar.SECOND);
		setDigit(views, R.id.hourTensImage, hour / 10, album);
		setDigit(views, R.id.hourUnitsImage, hour % 10, album);
		setDigit(views, R.id.minTensImage, minute / 10, album);
		setDigit(views, R.id.minUnitsImage, minute % 10, album);
		// The seconds digits are set even while hidden, so showing them needs no other path.
		setDigit(views, R.id.secTensImage, second / 10, album);
		setDigit(views, R.id.secUnitsImage, second % 10, album);
		int seconds = FileHelper.showSeconds ? View.VISIBLE : View.GONE;
		views.setViewVisibility(R.id.minsSep2, seconds);
		views.setViewVisibility(R.id.secTensImage, seconds);
		views.setViewVisibility(R.id.secUnitsImage, seconds);

		views.setTextViewText(R.id.dateText, DateFormat.format(FileHelper.selectedDateFormat, now));
		views.setTextColor(R.id.dateText, FileHelper.selectedTextColor);
		views.setTextColor(R.id.minsSep, FileHelper.selectedTextColor);
		views.setTextColor(R.id.minsSep2, FileHelper.selectedTextColor);
		// setInt calls the layout's setBackgroundColor by name with the chosen colour.
		views.setInt(R.id.mainLayout, "setBackgroundColor", FileHelper.selectedColor);

		// Request codes 0 and 1 keep the two activity PendingIntents apart.
		views.setOnClickPendingIntent(R.id.settingsImage, PendingIntent.getActivity(context, 0,
				new Intent(context, SettingsActivity.class), PendingIntent.FLAG_IMMUTABLE));
		views.setOnClickPendingIntent(R.id.photoImage, PendingIntent.getActivity(context, 1,
				new Intent(context, ChooseImageActivity.class), PendingIntent.FLAG_IMMUTABLE));
		return views;
	}

	/**
	 * The digit's image of the album, or for "random" any album's image of that digit; the lite build
	 * leaves out the user's own albums.
	 */
	private static void setDigit(RemoteViews views, int viewId, int digit, HashMap<String, Bitmap> album) {
		// The album's own image is the fallback; it is also kept when "random" finds no candidate.
		Bitmap bmp = album.get(digit + "");
		ArrayList<StoredBitmap> all = new ArrayList<StoredBitmap>();
		// For "random", each complete album read by updateReadImages offers its image of this
		// digit. Each digit is drawn on its own, so one time can mix albums.
		if (StoredBitmap.CATEGORY_RANDOM.equals(StoredBitmap.selectedCategory)
				&& StoredBitmap.num2Bitmaps.containsKey(digit)) {
			for (StoredBitmap stored : StoredBitmap.num2Bitmaps.get(digit)) {
				// The lite build leaves out user albums but keeps the built-in and downloaded
				// ones.
				if (!FileHelper.isLite || !StoredBitmap.TYPE_USER.equals(stored.type)) {
					all.add(stored);
				}
			}
		}
		if (!all.isEmpty()) {
			bmp = all.get(random.nextInt(all.size())).bitmap;
		}
		views.setImageViewBitmap(viewId, bmp);
	}
}
