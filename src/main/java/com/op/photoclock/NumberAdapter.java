/*
 * Lists the ten digits 0 to 9 for a spinner, each row showing the digit and the user's image for
 * it if one exists. setupDefaultSpinner builds the list, taking images from the selected
 * category's map only when a category is selected and not being created. The closed view and the
 * drop-down use the same row builder.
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
import java.util.HashMap;
import java.util.List;

/** adapter for the spinner for the numbers */
public class NumberAdapter extends ArrayAdapter<NumberSpinnerContent> {
	private List<NumberSpinnerContent> all;

	public NumberAdapter(Context context, int textViewResourceId, List<NumberSpinnerContent> all) {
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

	private View getRowTextView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new row; the context must be an Activity for this cast to work.
		View row = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.row_number, parent, false);
		TextView v = (TextView)row.findViewById(R.id.rowNumberTextView);
		v.setText(all.get(position).display);
		
		{
    	TextView[] tv = new TextView[]{v};
    	FileHelper.updateSpinnerViewStyles(getContext(), tv);
    }
	
		ImageView i = (ImageView)row.findViewById(R.id.rowNumberImageView);
		Bitmap bmp = all.get(position).bitmap;
		// Digits with no image show the blank drawable with no background, and digits with an
		// image get the bordered background.
		if(bmp==null) {
			i.setImageResource(R.drawable.blank);
		}else{
			i.setImageBitmap(bmp);
		}
		if(all.get(position).bitmap==null) {
      i.setBackgroundDrawable(null);
      // not actual file image
		}else{
      i.setBackgroundResource(R.drawable.border_user);
    }
		return row;
	}
	
	public static void setupDefaultSpinner(Context context, CategorySpinnerContent selected, Spinner spinner, boolean creating) {
		List<NumberSpinnerContent> allSpinners = new ArrayList<NumberSpinnerContent>();
		HashMap<String, Bitmap> all = new HashMap<String, Bitmap>();
		if(selected!=null && !creating) {
			// The map is keyed by the digit string; a missing key gives null, so that digit shows
			// blank.
			all = FileHelper.getCat2BitmapNumbers(selected.category);
		}
		
		for(int i=0;i<10;i++) {
			String numStr = i+"";
			Bitmap bmp = null;
			if(selected!=null && !creating) {
				bmp = all.get(numStr);
			}

			NumberSpinnerContent spin = new NumberSpinnerContent(numStr, bmp);
			allSpinners.add(spin);
		}
		// Rows are drawn from row_number by getRowTextView; the layout passed here goes only to
		// the superclass.
		NumberAdapter adapterForSpinner = new NumberAdapter(context, R.layout.row, allSpinners);
		spinner.setAdapter(adapterForSpinner);
	}
}
