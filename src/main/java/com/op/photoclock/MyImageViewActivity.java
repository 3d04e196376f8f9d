/*
 * Full-screen editor that loads the picture from FileHelper into MyImageView and lets the user
 * crop, rotate or reset it. On save, the cropped bitmap is left in FileHelper.edittedImage and
 * RESULT_OK is set; a failed crop shows a toast and keeps the activity open.
 */
package com.op.photoclock;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.op.photoclock.tracker.Logger;
import com.op.photoclock.widgetlite.R;

/** Activity for interfacing with the image */
public class MyImageViewActivity extends Activity implements View.OnClickListener {

	private Button saveButton;
	private Button cancelButton;
	private Button resetButton;
	private Button rotateButton;
	
	private Bitmap currentImage;

	private MyImageView imageView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_view);

		imageView = (MyImageView)findViewById(R.id.image);

		// The same loader is called again on reset to bring back the unrotated picture.
		currentImage = FileHelper.getFullSizeBitmapFromImagePathOrImageData();
		imageView.setImageBitmap(currentImage);
		
    Logger.logV("MyImageViewActivity currentImage w,h" + currentImage.getWidth()+","+currentImage.getHeight());

		saveButton = (Button)findViewById(R.id.imageSaveButton);
		saveButton.setOnClickListener(this);

		cancelButton = (Button)findViewById(R.id.imageCancelButton);
		cancelButton.setOnClickListener(this);

		rotateButton = (Button)findViewById(R.id.imageRotateButton);
		rotateButton.setOnClickListener(this);

		resetButton = (Button)findViewById(R.id.imageResetButton);
		resetButton.setOnClickListener(this);
		
		
		{
    	TextView[] t = new TextView[]{(TextView)findViewById(R.id.imageTitle)};
    	FileHelper.updateTitleStyles(this, t);
    }
    
    {
    	TextView[] t = new TextView[]{(TextView)findViewById(R.id.imageTitleBar)};
    	FileHelper.updateTitleBarStyles(this, t);
    }
    
    {
    	TextView[] t = new TextView[]{(TextView)findViewById(R.id.imageText)};
    	FileHelper.updateTextViewStyles(this, t);
    }

    {
    	Button[] b = new Button[]{saveButton, cancelButton, rotateButton};
    	FileHelper.updateButtonStyles(this, b);
    }
	}

	public void onClick(View v) {
		if(v.getId()==R.id.imageSaveButton) {
			Bitmap b = imageView.getSavableImage();
			if(b!=null) {
				// The result goes back through a static field rather than the result intent.
				FileHelper.edittedImage = b;
				setResult(RESULT_OK);
				finish();
			}else {
				// Posts the error toast; the activity stays open so the user can move the frame
				// and try again.
				runOnUiThread(new Runnable() {
					public void run() {
						Toast t = Toast.makeText(MyImageViewActivity.this.getApplicationContext(), "Problems saving image\nplease change\n area and try again", Toast.LENGTH_LONG);
						t.show();
					}
				});

			}
		}else if(v.getId()==R.id.imageCancelButton) {
			finish();
		}else if(v.getId()==R.id.imageResetButton) {
			
			// Identity matrices, icons and base matrix are rebuilt first, so the reloaded bitmap
			// starts with no pan or zoom.
			imageView.resetMatrices();
			imageView.init();
			imageView.resetLayout();
			
			currentImage = FileHelper.getFullSizeBitmapFromImagePathOrImageData();
			imageView.setImageBitmap(currentImage);
			imageView.invalidate();
		}else if(v.getId()==R.id.imageRotateButton) {
			// Rotates the current bitmap, so each press adds to the earlier rotations until reset
			// reloads the original.
			currentImage = FileHelper.rotateImage(currentImage, 1);
			imageView.setImageBitmap(currentImage);
			imageView.invalidate();
		}
	}
		
	int rotateCount = 0;


}
