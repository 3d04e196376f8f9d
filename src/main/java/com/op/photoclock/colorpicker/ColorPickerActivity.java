/*
 * Shows a ColorPickerView full screen, starting from the colour passed in. That colour fills both
 * panels. Only the new panel follows the view's listener, so the old one keeps the start for
 * comparison. Each button click sets the result and then finishes.
 */
package com.op.photoclock.colorpicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.op.photoclock.FileHelper;
import com.op.photoclock.widgetlite.R;

/**
 * Picks a colour starting from the extra "color"; the title tells what it is for (extra
 * "Color for"). OK returns the chosen colour under "color" with RESULT_OK, Cancel RESULT_CANCELED.
 */
public class ColorPickerActivity extends Activity implements View.OnClickListener,
		ColorPickerView.OnColorChangedListener {
	private ColorPickerView colorPickerView;
	private View newColorPanel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature has to come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_color_picker);

		// With no "color" extra, the picker starts from black.
		int color = getIntent().getIntExtra("color", Color.BLACK);
		TextView title = (TextView) findViewById(R.id.colourPickerTitle);
		// A missing "Color for" extra leaves the title empty.
		title.setText(getIntent().getStringExtra("Color for"));
		colorPickerView = (ColorPickerView) findViewById(R.id.color_picker_view);
		colorPickerView.setColor(color);
		colorPickerView.setOnColorChangedListener(this);
		findViewById(R.id.old_color_panel).setBackgroundColor(color);
		newColorPanel = findViewById(R.id.new_color_panel);
		newColorPanel.setBackgroundColor(color);
		Button okButton = (Button) findViewById(R.id.ok_button);
		okButton.setOnClickListener(this);
		Button cancelButton = (Button) findViewById(R.id.cancel_button);
		cancelButton.setOnClickListener(this);

		FileHelper.updateButtonStyles(this, new TextView[] { okButton, cancelButton });
		FileHelper.updateTitleStyles(this, new TextView[] { title });
		FileHelper.updateTitleBarStyles(this, new TextView[] { (TextView) findViewById(R.id.colourPickerTitleBar) });
	}

	public void onColorChanged(int color) {
		newColorPanel.setBackgroundColor(color);
	}

	public void onClick(View v) {
		// Any click other than OK, that is Cancel, gives RESULT_CANCELED and no extra.
		if (v.getId() == R.id.ok_button) {
			Intent result = new Intent();
			// The colour comes from the view's HSV state, not from the panel's background.
			result.putExtra("color", colorPickerView.getColor());
			setResult(RESULT_OK, result);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}
}
