/*
 * Drives the home-screen clock widget through Robolectric's widget and alarm shadows. Each test
 * writes the album, seconds and 12/24 hour choices into the shared preferences, then creates or
 * updates a widget and reads back its inflated view. A digit image is checked by comparing the
 * bitmap shown with the album's photo for that digit, at two instants: just before and just after
 * the widget drew. setUp shifts the default time zone and tearDown restores it.
 */
package com.op.photoclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.op.photoclock.widgetlite.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class PhotoClockWidgetTest {
	/**
	 * Digit image views in display order, hour tens first. showsTime compares the first
	 * shownDigits of them, so 4 covers hh mm and 6 adds the seconds.
	 */
	private static final int[] DIGIT_VIEWS = { R.id.hourTensImage, R.id.hourUnitsImage, R.id.minTensImage,
			R.id.minUnitsImage, R.id.secTensImage, R.id.secUnitsImage };
	private Application app;
	private ShadowAppWidgetManager widgets;
	/**
	 * The default zone from before setUp changed it, put back in tearDown so later tests see the
	 * real zone.
	 */
	private TimeZone zone;

	@Before
	public void setUp() {
		app = TestSupport.freshApp();
		widgets = shadowOf(AppWidgetManager.getInstance(app));
		// a zone where it is now past 1 pm, so 12 h and 24 h clocks differ
		zone = TimeZone.getDefault();
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// The offset makes the local hour 15. At 10 UTC the id is GMT+05:00 and at 20 UTC it is
		// GMT-05:00, so the 12 h clock shows 03 where the 24 h clock shows 15.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+03d:00", 15 - utcHour)));
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/**
	 * Writes the three keys the widget reads. commit rather than apply puts the values on disk
	 * before the widget is created or broadcast to.
	 */
	private void choose(String album, boolean seconds, boolean is24Hr) {
		app.getSharedPreferences(FileHelper.PREFS_NAME, 0).edit().putString("selectedCategory", album)
				.putBoolean("showSeconds", seconds).putBoolean("is24Hr", is24Hr).commit();
	}

	private static Bitmap shown(View widget, int viewId) {
		return ((BitmapDrawable) ((ImageView) widget.findViewById(viewId)).getDrawable()).getBitmap();
	}

	/** hh mm ss of the time, as the clock shows it. */
	private static int[] digits(Calendar time, boolean is24Hr) {
		// In 12 h mode HOUR gives 0 to 11, and the next line turns 0 into 12, so 00:30 reads 12
		// 30. Example: 15:07:42 in 12 h gives 0 3 0 7 4 2.
		int hour = time.get(is24Hr ? Calendar.HOUR_OF_DAY : Calendar.HOUR);
		hour = !is24Hr && hour == 0 ? 12 : hour;
		int minute = time.get(Calendar.MINUTE);
		int second = time.get(Calendar.SECOND);
		return new int[] { hour / 10, hour % 10, minute / 10, minute % 10, second / 10, second % 10 };
	}

	/** Whether the widget shows the time's digits as the album's photos, one of two times. */
	private static boolean showsTime(View widget, String album, Calendar before, Calendar after, boolean is24Hr,
			int shownDigits) {
		// Photos are keyed by the digit as a string, "0" to "9".
		HashMap<String, Bitmap> photos = FileHelper.getCat2BitmapNumbers(album);
		boolean any = false;
		// Both instants are tried because the clock may tick between reading the time and drawing.
		// Within one instant every compared digit must match, and passing at either instant is
		// enough.
		for (Calendar time : new Calendar[] { before, after }) {
			boolean all = true;
			for (int i = 0; i < shownDigits; i++) {
				all &= photos.get(digits(time, is24Hr)[i] + "").sameAs(shown(widget, DIGIT_VIEWS[i]));
			}
			any |= all;
		}
		return any;
	}

	private View place(String album, boolean seconds, boolean is24Hr, int shownDigits) {
		choose(album, seconds, is24Hr);
		// Read before the widget exists, so the drawn time lies between this instant and the one
		// read after getViewFor.
		Calendar before = Calendar.getInstance();
		int id = widgets.createWidget(PhotoClockWidget.class, R.layout.main);
		View widget = widgets.getViewFor(id);
		assertTrue(showsTime(widget, album, before, Calendar.getInstance(), is24Hr, shownDigits));
		return widget;
	}

	@Test
	public void showsTheTimeInTheAlbumsPhotos24hWithSecondsAnd12hWithout() {
		View widget = place("food", true, true, 6);
		assertEquals(View.VISIBLE, widget.findViewById(R.id.secUnitsImage).getVisibility());
		TextView date = (TextView) widget.findViewById(R.id.dateText);
		assertEquals(DateFormat.format(FileHelper.selectedDateFormat, Calendar.getInstance()).toString(),
				date.getText().toString());
		assertEquals(FileHelper.selectedTextColor, date.getCurrentTextColor());
		assertEquals(FileHelper.selectedColor,
				((ColorDrawable) widget.findViewById(R.id.mainLayout).getBackground()).getColor());

		widget = place("spin", false, false, 4);
		assertEquals(View.GONE, widget.findViewById(R.id.secUnitsImage).getVisibility());
		assertEquals(View.GONE, widget.findViewById(R.id.secTensImage).getVisibility());
	}

	@Test
	public void redrawsWithTheNewChoiceOnTheUpdateBroadcast() throws Exception {
		int id = widgets.createWidget(PhotoClockWidget.class, R.layout.main);
		TestSupport.writeAlbum(new File(TestSupport.ROOT, "mine"), 10);
		choose("tube", false, true);
		Calendar before = Calendar.getInstance();
		// The widget rereads the preferences on this broadcast. Idling the main looper delivers
		// the broadcast before the view is read.
		app.sendBroadcast(new Intent(PhotoClockWidget.ACTION_UPDATE_FROM_SAVE));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(showsTime(widgets.getViewFor(id), "tube", before, Calendar.getInstance(), true, 4));

		// "random" in the lite build: each digit is that digit's photo from a complete built-in or
		// downloaded album, never from the new complete album of the user's own, over many redraws
		choose(StoredBitmap.CATEGORY_RANDOM, true, true);
		for (int redraw = 0; redraw < 20; redraw++) {
			app.sendBroadcast(new Intent(PhotoClockWidget.ACTION_UPDATE_FROM_SAVE));
			shadowOf(Looper.getMainLooper()).idle();
			// Checked on every one of the 20 redraws, so repeated random redraws never change the
			// size of the digit 0 pool.
			assertEquals(6, StoredBitmap.num2Bitmaps.get(0).size());
			for (int viewId : DIGIT_VIEWS) {
				Bitmap photo = shown(widgets.getViewFor(id), viewId);
				boolean found = false;
				for (ArrayList<StoredBitmap> photos : StoredBitmap.num2Bitmaps.values()) {
					for (StoredBitmap stored : photos) {
						// A shown bitmap may equal several stored ones. Every match must be of a
						// non-user type, and at least one match is required.
						if (stored.bitmap.sameAs(photo)) {
							assertNotEquals(StoredBitmap.TYPE_USER, stored.type);
							found = true;
						}
					}
				}
				assertTrue(found);
			}
		}
	}

	@Test
	public void itsImagesOpenSettingsAndAddAPhoto() {
		View widget = widgets.getViewFor(widgets.createWidget(PhotoClockWidget.class, R.layout.main));
		// Each click must start the named screen; getNextStartedActivity returns the started
		// activities in order.
		widget.findViewById(R.id.settingsImage).performClick();
		assertEquals(SettingsActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		widget.findViewById(R.id.photoImage).performClick();
		assertEquals(ChooseImageActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void ticksEachSecondOrMinuteUntilTheLastWidgetIsRemoved() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE));
		choose("food", true, true);
		long now = Calendar.getInstance().getTimeInMillis();
		widgets.createWidget(PhotoClockWidget.class, R.layout.main);
		ShadowAlarmManager.ScheduledAlarm tick = alarms.peekNextScheduledAlarm();
		// The first tick falls on a whole second, within two seconds after the widget was created.
		assertTrue(tick.triggerAtTime > now && tick.triggerAtTime <= now + 2000 && tick.triggerAtTime % 1000 == 0);

		choose("food", false, true);
		// With seconds now off, firing the tick redraws and schedules the next alarm on a whole
		// minute. A count of one shows this alarm replaces the tick instead of adding to it.
		alarms.fireAlarm(tick);
		shadowOf(Looper.getMainLooper()).idle();
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
		assertEquals(1, scheduled.size());
		assertEquals(0, scheduled.get(0).triggerAtTime % 60000);

		Intent disabled = new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED);
		disabled.setComponent(new ComponentName(app, PhotoClockWidget.class));
		// Disabling the last widget must cancel the repeating redraw, leaving no alarm scheduled.
		app.sendBroadcast(disabled);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(alarms.getScheduledAlarms().isEmpty());
	}
}
