/*
 * Adapter for a spinner that shows one fixed icon for each of four positions. The same row layout
 * is used for the closed spinner and for the drop-down list. These overrides never display the
 * string items. getCount is fixed at 4 to match the icon array, whatever length the items array
 * has.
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

import com.prilevio.guitarpro.huawei.R;

public class FileLocationSpinnerAdapter extends ArrayAdapter<String> {
	private final Context context;

	/**
	 * The icons are indexed by spinner position, so their order sets which icon each position
	 * shows.
	 */
	private final static int[] icons = { R.drawable.tabs, R.drawable.artists,
			R.drawable.msb_tab, R.drawable.albums };

	public FileLocationSpinnerAdapter(final Context context,
			final int resource, final int textViewResourceId,
			final String[] objects) {
		super(context, resource, textViewResourceId, objects);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The context is cast to an Activity, so the adapter must be created with one.
		final LayoutInflater inflater = ((Activity) context)
				.getLayoutInflater();
		// convertView is ignored, so a fresh row is inflated on every call.
		final RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.presentation_spinner_dropdown_item, parent, false);

		((ImageView) layout.findViewById(R.id.presentationSpinnerImageView))
				.setImageResource(icons[position]);

		return layout;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		final LayoutInflater inflater = ((Activity) context)
				.getLayoutInflater();
		final RelativeLayout layout = (RelativeLayout) inflater.inflate(
				R.layout.presentation_spinner_dropdown_item, parent, false);

		((ImageView) layout.findViewById(R.id.presentationSpinnerImageView))
				.setImageResource(icons[position]);

		return layout;
	}

	@Override
	public int getCount() {
		// Keeping the count at 4 keeps every position within the bounds of the icons array.
		return 4;
	}
}
