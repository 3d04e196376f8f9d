/*
 * Keeps the colour as one HSV array that drawing, touch and getColor all use. setColor overwrites
 * it from an int, and getColor converts it back. onDraw and onTouchEvent both take the square's
 * side from squareSize, so a touch lands on the pixel that was drawn there.
 */
package com.op.photoclock.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A square of saturation (left to right) and value (top to bottom) for the chosen hue, beside a bar
 * of hues (top to bottom). A touch on the square picks saturation and value, on the bar the hue.
 */
public class ColorPickerView extends View {
	public interface OnColorChangedListener {
		void onColorChanged(int color);
	}

	private static final int BAR_WIDTH = 40;
	private static final int GAP = 10;
	private final float[] hsv = new float[3];
	private final Paint paint = new Paint();
	private OnColorChangedListener listener;

	public ColorPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnColorChangedListener(OnColorChangedListener listener) {
		this.listener = listener;
	}

	public void setColor(int color) {
		Color.colorToHSV(color, hsv);
		invalidate();
	}

	public int getColor() {
		return Color.HSVToColor(hsv);
	}

	private int squareSize() {
		// The side is the smaller of height and width less bar and gap, at least 1 so that
		// dividing by it never fails. For example, width 300 and height 200 give min(250, 200) =
		// 200.
		return Math.max(1, Math.min(getWidth() - BAR_WIDTH - GAP, getHeight()));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int size = squareSize();
		int hueColor = Color.HSVToColor(new float[] { hsv[0], 1f, 1f });
		// White to the pure hue across, times white to black down: top left is white, top right
		// the pure hue, and the bottom row black.
		Shader saturation = new LinearGradient(0, 0, size, 0, Color.WHITE, hueColor, Shader.TileMode.CLAMP);
		Shader value = new LinearGradient(0, 0, 0, size, Color.WHITE, Color.BLACK, Shader.TileMode.CLAMP);
		paint.setShader(new ComposeShader(value, saturation, PorterDuff.Mode.MULTIPLY));
		canvas.drawRect(0, 0, size, size, paint);
		int[] hues = new int[7];
		for (int i = 0; i < hues.length; i++) {
			// Seven stops at 0, 60 .. 360 degrees; 360 is red again, so the bar ends where it
			// began.
			hues[i] = Color.HSVToColor(new float[] { i * 60f, 1f, 1f });
		}
		paint.setShader(new LinearGradient(0, 0, 0, size, hues, null, Shader.TileMode.CLAMP));
		canvas.drawRect(size + GAP, 0, size + GAP + BAR_WIDTH, size, paint);
		paint.setShader(null);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int size = squareSize();
		float x = Math.max(0, Math.min(event.getX(), size));
		// x is clamped in pixels, and y is clamped and scaled to 0..1.
		float y = Math.max(0, Math.min(event.getY(), size)) / size;
		// A touch right of the middle of the gap sets the hue. With size 200, a touch at x 230 and
		// y 100 gives 0.5 * 360 = 180.
		if (event.getX() > size + GAP / 2) {
			// Keeps the hue under 360, inside the range Color.HSVToColor takes.
			hsv[0] = Math.min(y * 360f, 359.9f);
		} else {
			hsv[1] = x / size;
			// Value is 1 at the top and 0 at the bottom, matching the drawn gradient.
			hsv[2] = 1f - y;
		}
		invalidate();
		if (listener != null) {
			listener.onColorChanged(getColor());
		}
		// Consuming the down event keeps the later moves of the gesture coming here.
		return true;
	}
}
