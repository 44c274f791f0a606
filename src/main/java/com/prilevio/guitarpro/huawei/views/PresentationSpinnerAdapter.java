/*
 * Supplies rows for a presentation spinner, each row an icon beside a label taken from two
 * parallel fixed arrays at the same position. The number of rows shown is whatever setRowCount
 * last set, and it is zero until that is called. Both getView and getDropDownView inflate a new
 * row on each call from the same layout.
 */
package com.prilevio.guitarpro.huawei.views;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilevio.guitarpro.huawei.R;

public class PresentationSpinnerAdapter extends ArrayAdapter<String> {
	  private final Context context;
	  /**
	   * Parallel to icons: entry i of each describes the same row. The constructors that take a
	   * list pass this array to ArrayAdapter instead.
	   */
	  private static final String[] strings = { "Score", "Artist", "mSB", "Album", "NotePad", "Favorite", "Recently Add", "History"};
	  private static final int[] icons = { R.drawable.tabs, R.drawable.artists, R.drawable.msb_tab, R.drawable.albums, R.drawable.icon_notepad, R.drawable.ic_star_border, R.drawable.recent_add, R.drawable.history};
	  
	  private int rowCount;
	  
	  /**
	   * Positions run from 0 to rowCount - 1, so values above eight would read past the end of
	   * both arrays.
	   */
	  public void setRowCount(int rowCount) {
		  this.rowCount = rowCount;
	  }
	  
	  @Override
	public int getCount() {
		return rowCount;
	}

	public PresentationSpinnerAdapter(Context context, int textViewResourceId) {
	    super(context, textViewResourceId);
	    this.context = context;
	  }
	  
	  public PresentationSpinnerAdapter(Context context, int textViewResourceId, String[] objects) {
		    super(context, textViewResourceId, strings);
		    this.context = context;
	  }
	  
	  public PresentationSpinnerAdapter(Context context, int resource, int textViewResourceId, String[] objects) {
		    super(context, resource, textViewResourceId, strings);
		    this.context = context;
	  }
	  
	  @Override
	  public View getView(int position, View convertView, ViewGroup parent) {
	    // The context must be an Activity for this cast to succeed.
	    LayoutInflater inflater = ((Activity) context).getLayoutInflater();
	    RelativeLayout rowView = (RelativeLayout) inflater.inflate(R.layout.presentation_spinner_dropdown_item, parent, false);
	    ImageView imageView = (ImageView) rowView.findViewById(R.id.presentationSpinnerImageView);
	    TextView textView = (TextView) rowView.findViewById(R.id.presentationSpinnerTextView);
	    imageView.setImageResource(icons[position]);
	    textView.setText(strings[position]);

	    return rowView;
	  }
	  
	  @Override
	  public View getDropDownView(int position, View convertView, ViewGroup parent) {
	    LayoutInflater inflater = ((Activity) context).getLayoutInflater();
	    RelativeLayout rowView = (RelativeLayout) inflater.inflate(R.layout.presentation_spinner_dropdown_item, parent, false);
	    ImageView imageView = (ImageView) rowView.findViewById(R.id.presentationSpinnerImageView);
	    TextView textView = (TextView) rowView.findViewById(R.id.presentationSpinnerTextView);
	    imageView.setImageResource(icons[position]);
	    textView.setText(strings[position]);

	    return rowView;
	  }

	@Override
	public long getItemId(int position) {
		// Every row reports the same id, 0.
		return 0;
	}
	  
	}
