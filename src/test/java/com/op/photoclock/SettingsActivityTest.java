/*
 * Tests SettingsActivity under Robolectric. Saving writes the album, date format, seconds and 24
 * hour choices to the shared preferences and sends the widget update broadcast. The lite build
 * turns down a user album, each button starts its screen, and colours chosen in
 * ColorPickerActivity come back to the settings. Each test starts from TestSupport.freshApp, and
 * prefs reads the file named by FileHelper.PREFS_NAME.
 */
package com.op.photoclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.op.photoclock.colorpicker.ColorPickerActivity;
import com.op.photoclock.widgetlite.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
	private Application app;
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		app = TestSupport.freshApp();
		prefs = app.getSharedPreferences(FileHelper.PREFS_NAME, 0);
	}

	/**
	 * Selects every item whose text matches, so with duplicates the last one wins; no match leaves
	 * the selection unchanged.
	 */
	private static void select(Activity activity, int spinnerId, String item) {
		Spinner spinner = (Spinner) activity.findViewById(spinnerId);
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).toString().equals(item)) {
				spinner.setSelection(i);
			}
		}
	}

	/**
	 * Waits until Save has finished the screen, since finishing can come later than the click.
	 */
	private static void save(Activity settings) throws InterruptedException {
		settings.findViewById(R.id.saveSettingsButton).performClick();
		TestSupport.waitFor(settings::isFinishing);
	}

	@Test
	public void saveWritesTheChoicesAndSendsTheUpdateBroadcast() throws Exception {
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		select(settings, R.id.selectTypeSpinner, "light");
		// Position 2 in the spinner must map to entry 2 of getAllDateFormats.
		String format = FileHelper.getAllDateFormats().get(2);
		((Spinner) settings.findViewById(R.id.dateFormatSpinner)).setSelection(2);
		((CheckBox) settings.findViewById(R.id.showSecsCheckBox)).setChecked(true);
		((CheckBox) settings.findViewById(R.id.show24CheckBox)).setChecked(false);
		save(settings);

		assertEquals("light", prefs.getString("selectedCategory", null));
		assertEquals(format, prefs.getString("selectedDateFormat", null));
		assertTrue(prefs.getBoolean("showSeconds", false));
		// The defaults are the opposite of the choices made, so a missing key fails the check.
		assertFalse(prefs.getBoolean("is24Hr", true));
		assertEquals(PhotoClockWidget.ACTION_UPDATE_FROM_SAVE,
				shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void theLiteBuildRefusesAUserAlbum() throws Exception {
		// Ten digits are written, so the user album is complete.
		TestSupport.writeAlbum(new File(TestSupport.ROOT, "mine"), 10);
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		select(settings, R.id.selectTypeSpinner, "mine");
		settings.findViewById(R.id.saveSettingsButton).performClick();

		assertTrue(ShadowToast.getTextOfLatestToast().contains("lite version"));
		// The refusal opens a market: link and keeps the screen open without writing the choice.
		assertEquals("market", shadowOf(settings).getNextStartedActivity().getData().getScheme());
		assertFalse(settings.isFinishing());
		assertNull(prefs.getString("selectedCategory", null));
	}

	@Test
	public void itsButtonsOpenTheirScreensAndCancelCloses() {
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		int[] buttons = { R.id.settingsUploadButton, R.id.settingsDownloadButton, R.id.settingsAboutButton,
				R.id.colorPickerButton, R.id.textColorPickerButton };
		Class<?>[] screens = { UploadActivity.class, DownloadActivity.class, AboutActivity.class,
				ColorPickerActivity.class, ColorPickerActivity.class };
		// Buttons and screens pair by index; both colour buttons open the same picker.
		for (int i = 0; i < buttons.length; i++) {
			settings.findViewById(buttons[i]).performClick();
			assertEquals(screens[i].getName(),
					shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
		}
		settings.findViewById(R.id.cancelSettingsButton).performClick();
		assertTrue(settings.isFinishing());
	}

	/**
	 * Opens the picker from the button, touches its square at (x, y) in parts of its side (the hue
	 * bar takes 50 px at the right) and presses the button.
	 */
	private static ColorPickerActivity pick(SettingsActivity settings, int pickerButton, float x, float y,
			int button) {
		settings.findViewById(pickerButton).performClick();
		Intent intent = shadowOf(settings).getNextStartedActivityForResult().intent;
		ColorPickerActivity picker = Robolectric.buildActivity(ColorPickerActivity.class, intent).setup().get();
		View view = picker.findViewById(R.id.color_picker_view);
		// The square's side is the smaller of the view's height and its width minus the hue bar,
		// so (1, 0) lands on the square's top right corner.
		float side = Math.min(view.getWidth() - 50, view.getHeight());
		long time = SystemClock.uptimeMillis();
		// A single ACTION_DOWN picks the colour; no move or up is sent.
		view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x * side, y * side, 0));
		picker.findViewById(button).performClick();
		ShadowActivity shadow = shadowOf(picker);
		// Whatever result the picker set, OK or cancelled, is handed back to settings as the
		// activity system would.
		shadowOf(settings).receiveResult(intent, shadow.getResultCode(), shadow.getResultIntent());
		return picker;
	}

	private static int panelColor(Activity activity, int panel) {
		return ((ColorDrawable) activity.findViewById(panel).getBackground()).getColor();
	}

	@Test
	public void aPickedColourComesBackToSettingsWhichShowsAndKeepsIt() throws Exception {
		SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		View preview = settings.findViewById(R.id.textColorPickerTextView);

		// the top right of the square: full saturation and value of the start hue, red
		ColorPickerActivity picker = pick(settings, R.id.colorPickerButton, 1, 0, R.id.ok_button);
		assertEquals("Background colour", ((TextView) picker.findViewById(R.id.colourPickerTitle)).getText());
		// The old panel shows the current background colour, black here.
		assertEquals(Color.BLACK, panelColor(picker, R.id.old_color_panel));
		assertEquals(Color.RED, panelColor(picker, R.id.new_color_panel));
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// The preview is the text colour view, whose background carries the chosen background
		// colour.
		assertEquals(Color.RED, ((ColorDrawable) preview.getBackground()).getColor());

		// Cancel brings nothing back, whatever was touched
		picker = pick(settings, R.id.colorPickerButton, 0.5f, 0.5f, R.id.cancel_button);
		// Touching the centre does change the new panel, yet Cancel returns nothing and the
		// preview stays red.
		assertNotEquals(Color.RED, panelColor(picker, R.id.new_color_panel));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
		assertEquals(Color.RED, ((ColorDrawable) preview.getBackground()).getColor());

		save(settings);
		// Saving stores the picked colour under selectedColor.
		assertEquals(Color.RED, prefs.getInt("selectedColor", 0));
	}
}
