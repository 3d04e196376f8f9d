/*
 * Supplies the rows of the gallery list from a list of GallerySpinnerContent entries. Each row
 * shows the entry's name and an icon; for a photo the icon is a thumbnail decoded on first display
 * and kept in the entry.
 */
package com.op.photoclock;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.op.photoclock.widgetlite.R;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends ArrayAdapter<GallerySpinnerContent>
{
	private List<GallerySpinnerContent> all = new ArrayList<GallerySpinnerContent>();

	public GalleryAdapter(Context context, int textViewResourceId, List<GallerySpinnerContent> all)
	{
		super(context,textViewResourceId,all);
		this.all = all;
	}

	public View getView(int position, View convertView, ViewGroup parent)
	{
		return getRowTextView(position,convertView,parent);
	}

	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		return getRowTextView(position,convertView,parent);
	}

	/**
	 * Inflates a new row on every call and ignores convertView. The cast means the context must be
	 * an Activity.
	 */
	private View getRowTextView(int position, View convertView, ViewGroup parent)
	{
		GallerySpinnerContent gsc = all.get(position);
		LayoutInflater inflater = ((Activity)getContext()).getLayoutInflater();
		View row = inflater.inflate(R.layout.row_gallery,parent,false);
		TextView v = (TextView)row.findViewById(R.id.rowGalleryTextView);
		v.setText(gsc.name);
		TextView tv[] = new TextView[] {v};
		FileHelper.updateTextViewStyles(getContext(),tv);
		// Folders already carry the folder icon, so only photos are decoded, each once; later
		// calls reuse gsc.bitmap.
		if (gsc.bitmap == null)
		{
			Bitmap bmp = FileHelper.decodeFile(gsc.path,16);
			gsc.bitmap = bmp;
		}
		ImageView i = (ImageView)row.findViewById(R.id.rowGalleryImageView);
		i.setImageBitmap(gsc.bitmap);
		return row;
	}
}
