/*
 * Pairs a digit label with its optional image; toString returns the label.
 */
package com.op.photoclock;

import android.graphics.Bitmap;

/** content holder for spinner */
public class NumberSpinnerContent {
	public String display; 
	public Bitmap bitmap;
	
	public NumberSpinnerContent(String d, Bitmap bitmap) {
		this.display = d;
		this.bitmap = bitmap;
	}

	@Override
	public String toString() {
		return display;
	}

}
