/*
 * Builds and draws the rows of a category spinner. setupCategorySpinner looks each category name
 * up in StoredBitmap's sample-bitmap maps to pick a type and a preview bitmap, wraps them in
 * CategorySpinnerContent, and installs this adapter on the spinner. The closed spinner and its
 * drop-down list both draw through one row builder, which shows the name, the bitmap and a border
 * chosen by type.
 */
package com.op.photoclock;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.op.photoclock.widgetlite.R;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends ArrayAdapter<CategorySpinnerContent> {

	/**
	 * Holds the same list that is passed to the superclass, so a position indexes both in the same
	 * way.
	 */
	private List<CategorySpinnerContent> all = new ArrayList<CategorySpinnerContent>();

	public CategoryAdapter(Context context, int textViewResourceId,
			List<CategorySpinnerContent> all) {
		super(context, textViewResourceId, all);
		this.all = all;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getRowTextView(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getRowTextView(position, convertView, parent);
	}

	private View getRowTextView(int position, View convertView, ViewGroup parent){
		// A fresh row is inflated on every call and convertView is never reused; the context must
		// be an Activity for this cast to succeed.
		View row = ((Activity)getContext()).getLayoutInflater().inflate(R.layout.row_category, parent, false);
		TextView tv = (TextView) row.findViewById(R.id.rowCategoryTextView);
		tv.setText(all.get(position).category);
		TextView []textViews = {tv};
		FileHelper.updateSpinnerViewStyles(getContext(), textViews);
		
		ImageView iv = (ImageView) row.findViewById(R.id.rowCategoryImageView);
		iv.setImageBitmap(all.get(position).bitmap);
		// A null bitmap clears the background. A type matching none of the three constants leaves
		// whatever background the layout gave.
		if (all.get(position).bitmap == null) {
			iv.setBackgroundDrawable(null);
		} else {
			String type = all.get(position).type;
			if (StoredBitmap.TYPE_STATIC.equals(type)) {
				iv.setBackgroundResource(R.drawable.border_static);
			} else if (StoredBitmap.TYPE_USER.equals(type)) {
				iv.setBackgroundResource(R.drawable.border_user);
			} else if (StoredBitmap.TYPE_DOWNLOADED.equals(type)){
				iv.setBackgroundResource(R.drawable.border_online);
			}
		}
		return row;
	}

	public static void setupCategorySpinner(Context context, Spinner spinner, 
			ArrayList<String> allData, String selectedItem) {
		List<CategorySpinnerContent> all = new ArrayList<CategorySpinnerContent>();
		for(String cat: allData) {
			Bitmap bmp = StoredBitmap.downloadCat2SampleBitmap.get(cat);
			// Downloaded is the default type. Static membership is checked first, then user, so a
			// name present in both the static and user maps is typed static and shows the static
			// bitmap.
			String type = StoredBitmap.TYPE_DOWNLOADED;
			if (StoredBitmap.staticCat2SampleBitmap.keySet().contains(cat)) {
				type = StoredBitmap.TYPE_STATIC;
				bmp = StoredBitmap.staticCat2SampleBitmap.get(cat);
			} else if (StoredBitmap.userCat2SampleBitmap.keySet().contains(cat)) {
				type = StoredBitmap.TYPE_USER;
				bmp = StoredBitmap.userCat2SampleBitmap.get(cat);
			}
			
			CategorySpinnerContent spinnerContent = new CategorySpinnerContent(cat, type, bmp);
			all.add(spinnerContent);
		}
		CategoryAdapter adapterForSpinner = new CategoryAdapter(context, R.layout.row_category, all);
		spinner.setAdapter(adapterForSpinner);
		// With no selection the first row is chosen; otherwise the index in allData is used, which
		// matches the adapter because rows were added in allData's order.
		if (selectedItem == null) {
			spinner.setSelection(0);
		} else {
			spinner.setSelection(allData.indexOf(selectedItem));
		}
	}
}
