/*
 * Shows a full-screen, untitled about screen whose only control closes it. onCreate collects the
 * button, the section titles, the paragraphs and the title bar into arrays by role and hands each
 * array to the matching FileHelper style method. onClick finishes the activity when the cancel
 * button is pressed.
 */
package com.op.photoclock;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.op.photoclock.widgetlite.R;

public class AboutActivity extends Activity implements OnClickListener {
	private TextView aboutTitleBar;
	private TextView aboutTitleTextView;
	private Button aboutCancelButton;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The fullscreen flag and requestWindowFeature both run before setContentView, because
		// requesting a window feature after content is set throws an exception.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.about);
		aboutTitleBar = (TextView)findViewById(R.id.aboutTitleBar);
		aboutTitleTextView = (TextView)findViewById(R.id.aboutTitleTextView);
		aboutCancelButton = (Button) findViewById(R.id.aboutCancelButton);
		aboutCancelButton.setOnClickListener(this);
		
		// Views are grouped by role so that each FileHelper call styles a whole group at once; a
		// view added to the layout gets no styling until it is placed in one of these arrays.
		TextView []buttons = {aboutCancelButton};
		FileHelper.updateButtonStyles(this, buttons);
		
		// The title and paragraph arrays pair up by their id suffixes, including the extra 31
		// entry, so a new section needs an entry in both arrays.
		TextView []titles = {aboutTitleTextView,
				(TextView)findViewById(R.id.aboutMessageTitleView2),
				(TextView)findViewById(R.id.aboutMessageTitleView3),
				(TextView)findViewById(R.id.aboutMessageTitleView31),
				(TextView)findViewById(R.id.aboutMessageTitleView4),
				(TextView)findViewById(R.id.aboutMessageTitleView5),
				(TextView)findViewById(R.id.aboutMessageTitleView6),
				(TextView)findViewById(R.id.aboutMessageTitleView7),
				(TextView)findViewById(R.id.aboutMessageTitleView8),
				(TextView)findViewById(R.id.aboutMessageTitleView9)};
		FileHelper.updateTitleStyles(this, titles);
		
		TextView []paragraphs = {
				(TextView)findViewById(R.id.aboutMessageTextView),
				(TextView)findViewById(R.id.aboutMessageTextView2),
				(TextView)findViewById(R.id.aboutMessageTextView3),
				(TextView)findViewById(R.id.aboutMessageTextView31),
				(TextView)findViewById(R.id.aboutMessageTextView4),
				(TextView)findViewById(R.id.aboutMessageTextView5),
				(TextView)findViewById(R.id.aboutMessageTextView6),
				(TextView)findViewById(R.id.aboutMessageTextView7),
				(TextView)findViewById(R.id.aboutMessageTextView8),
				(TextView)findViewById(R.id.aboutMessageTextView9)};
		FileHelper.updateParagraphStyles(this, paragraphs);
				
		TextView []titleBars = {aboutTitleBar};
		FileHelper.updateTitleBarStyles(this, titleBars);
	}
	
	public void onClick(View v) {
		if (v.getId() == R.id.aboutCancelButton) {
			finish();
		}
	}
}
