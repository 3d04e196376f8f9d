/*
 * Holds one list entry: its display name, file path and an optional icon bitmap; toString returns
 * the path.
 */
package com.op.photoclock;

import android.graphics.Bitmap;

public class GallerySpinnerContent
{
	public String path;
	public String name;
	public Bitmap bitmap;

	public GallerySpinnerContent(String n, String p, Bitmap bitmap)
	{
		this.path = p;
		this.name = n;
		this.bitmap = bitmap;
	}

	public String toString()
	{
		return path;
	}
}
