package com.op.photoclock.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.op.photoclock.PhotoClockWidget;
import com.op.photoclock.StoredBitmap;
import com.op.photoclock.widgetlite.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Stand-in for the launcher that hosts the clock widget: Robolectric's app widget manager places
 * it, lets it draw, saves what it shows as target/widget.png and prints the time it shows.
 * Run it with: mvn -q test -Dtest=WidgetHost
 */
@RunWith(RobolectricTestRunner.class)
public class WidgetHost {
	private static final int[] DIGITS = { R.id.hourTensImage, R.id.hourUnitsImage, R.id.minTensImage,
			R.id.minUnitsImage, R.id.secTensImage, R.id.secUnitsImage };

	@Test
	public void placeTheClock() throws Exception {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		View widget = widgets.getViewFor(widgets.createWidget(PhotoClockWidget.class, R.layout.main));
		widget.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(160, View.MeasureSpec.EXACTLY));
		widget.layout(0, 0, 480, 160);
		Bitmap shot = Bitmap.createBitmap(480, 160, Bitmap.Config.ARGB_8888);
		widget.draw(new Canvas(shot));
		File png = new File("target/widget.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}

		// each digit is told by the album photo that the widget shows for it
		StringBuilder time = new StringBuilder();
		for (int i = 0; i < DIGITS.length; i++) {
			ImageView view = (ImageView) widget.findViewById(DIGITS[i]);
			if (view.getVisibility() == View.VISIBLE) {
				Bitmap shown = ((BitmapDrawable) view.getDrawable()).getBitmap();
				time.append(i == 2 || i == 4 ? ":" : "").append(digitOf(shown));
			}
		}
		System.out.println("The clock shows " + time + ", " + ((TextView) widget.findViewById(R.id.dateText)).getText()
				+ "; picture: " + png.getAbsolutePath());
	}

	/** The digit whose album photo this is, from the photos of every complete album. */
	private static int digitOf(Bitmap shown) {
		for (int digit = 0; digit < 10; digit++) {
			for (StoredBitmap photo : StoredBitmap.num2Bitmaps.get(digit)) {
				if (photo.bitmap.sameAs(shown)) {
					return digit;
				}
			}
		}
		return -1;
	}
}
