/*
 * Holds one spinner row's category name, border type and preview bitmap; toString returns the
 * name, which callers read as the selection.
 */
package com.op.photoclock;

import android.graphics.Bitmap;

public class CategorySpinnerContent {
	String category;
	String type = StoredBitmap.TYPE_STATIC;
	Bitmap bitmap;
	
	public CategorySpinnerContent(String categoryName, String type, Bitmap bitmap) {
		this.category = categoryName;
		this.type = type;
		this.bitmap = bitmap;
	}

	public String toString() {
		return category;
	}
}
