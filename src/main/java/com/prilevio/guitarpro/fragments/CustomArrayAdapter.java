/*
 * List adapter base whose row count and view type count come from protected fields set by
 * subclasses, not from the backing array. It also provides a helper that builds or reuses section
 * header rows.
 */
package com.prilevio.guitarpro.fragments;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilevio.guitarpro.R;

public class CustomArrayAdapter extends ArrayAdapter<String> {

    protected static final int VIEW_TYPE_SECTION = 0;

    /**
     * getCount returns viewCount, so items added through ArrayAdapter.add do not change the row
     * count.
     */
    protected int viewTypeCount = 1;
    protected int viewCount = 1;

    protected Context context;

    public CustomArrayAdapter(Context context) {
        super(context, 0);

        this.context = context;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    public int getCount() {
        return viewCount;
    }

    protected View buildSectionRow(String label, int pictureResId, View row, ViewGroup parent, int position) {
        // Inflates a fresh section_row unless a recycled row is given and the item at position-1
        // has type VIEW_TYPE_SECTION. The context must be an Activity for the cast to work.
        if (row == null || getItemViewType(position - 1) != VIEW_TYPE_SECTION) {
            row = ((Activity) context).getLayoutInflater().inflate(R.layout.section_row, parent, false);
        }

        TextView textView = row.findViewById(R.id.section_label);
        textView.setText(label);

        // With no picture the image view is cleared and hidden, so a reused row does not keep
        // its earlier image.
        ImageView imageView = row.findViewById(R.id.section_image);
        if (pictureResId > 0) {
            imageView.setImageResource(pictureResId);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setImageDrawable(null);
            imageView.setVisibility(View.GONE);
        }

        return row;
    }
}
