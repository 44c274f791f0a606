/*
 * Base adapter for sectioned lists. getCount and getViewTypeCount return the protected fields
 * viewCount and viewTypeCount, not the size of the underlying array, so subclasses must set them;
 * both start at 1.
 */
package com.prilevio.guitarpro.huawei.fragments;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilevio.guitarpro.huawei.R;

public class CustomArrayAdapter extends ArrayAdapter<String> {
    protected static final int VIEW_TYPE_SECTION = 0;

    protected Context context;
    protected int viewTypeCount = 1;
    protected int viewCount=1;


    public CustomArrayAdapter(Context context) {
        super(context, 0);
        this.context=context;
    }


    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }


    @Override
    public int getCount() {
        return viewCount;
    }

    protected View buildSectionRow(String section, int imageID, View convertView, ViewGroup parent, int position) {
        View retour=convertView;
        // The recycled view is reused only when the row before this position reports the section
        // view type. Otherwise a fresh section_row is inflated.
        if((retour==null) || (getItemViewType(position-1)!=VIEW_TYPE_SECTION)) {
            // The context is cast to Activity to reach its inflater, so the adapter must be built
            // with an Activity.
            retour=((Activity)context).getLayoutInflater().inflate(R.layout.section_row,parent,false);
        }
        TextView tv=(TextView)retour.findViewById(R.id.section_label);
        tv.setText(section);
        // Only a positive id sets and shows the image. Otherwise the image view is hidden.
        ImageView iv=(ImageView)retour.findViewById(R.id.section_image);
        if(imageID>0) {
            iv.setImageResource(imageID);
            iv.setVisibility(View.VISIBLE);
        } else {
            iv.setVisibility(View.GONE);
        }
        return retour;
    }



}
