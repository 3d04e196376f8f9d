/*
 * Asks the user to confirm saving a photo. Yes passes num, category and image to
 * FileHelper.storeResizedImage; if that returns true, the dialog closes and tells the owning
 * SavePhotoActivity to finish, otherwise it stays open. No only closes the dialog. The buttons and
 * text get the app's shared styles through FileHelper.
 */
package com.op.photoclock;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.op.photoclock.tracker.Logger;
import com.op.photoclock.widgetlite.R;

public class MyAlertDialog extends Dialog implements View.OnClickListener
{
	private Button saveButton;
	private Button cancelButton;
	public String num;
	public Bitmap image;
	public String category;
	/**
	 * Receives finishFromSource only after a store that succeeds.
	 */
	public SavePhotoActivity activity;

	public MyAlertDialog(Context context, SavePhotoActivity activity, String num, String category, Bitmap image)
	{
		super(context);
		this.num = num;
		this.image = image;
		this.category = category;
		this.activity = activity;
	}

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before the setContentView call below, because Android
		// rejects window features once content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Logger.logV("MyAlertDialog.onCreate() called");

		setContentView(R.layout.confirmation_dialog);
		saveButton = (Button)this.findViewById(R.id.confirmYesButton);
		saveButton.setOnClickListener(this);
		cancelButton = (Button)this.findViewById(R.id.confirmNoButton);
		cancelButton.setOnClickListener(this);
		TextView confirmTitleTextView = (TextView)this.findViewById(R.id.confirmTitleTextView);
		TextView confirmMessageTextView = (TextView)this.findViewById(R.id.confirmMessageTextView);
		TextView buttons[] = new TextView[] {saveButton,cancelButton};
		FileHelper.updateButtonStyles(getContext(),buttons);
		TextView[] textViews = new TextView[] {confirmMessageTextView};
		FileHelper.updateTextViewStyles(getContext(),textViews);
		TextView[] titleBars = new TextView[] {confirmTitleTextView};
		FileHelper.updateTitleBarStyles(getContext(),titleBars);
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.confirmYesButton)
		{
			// On a false result nothing closes, so the user can press Yes again or press No.
			boolean status = FileHelper.storeResizedImage(num,category,image);
			if (status == true)
			{
				MyAlertDialog.this.dismiss();
				activity.finishFromSource();
			}
		}
		else if (v.getId() == R.id.confirmNoButton)
			MyAlertDialog.this.dismiss();
	}
}
