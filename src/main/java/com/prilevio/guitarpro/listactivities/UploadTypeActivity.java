package com.prilevio.guitarpro.listactivities;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.fragments.CustomArrayAdapter;

/**
 * Lets the user choose an upload type from a sectioned list
 */

public class UploadTypeActivity extends ListActivity
{
  private static final int padding = 6;

	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		AddListAdapter	addListAdapterList = new AddListAdapter(this);
		setListAdapter(addListAdapterList);
	}

	/** Called when the user selects something in the list */
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// A row whose view is disabled starts nothing.
		if (!view.isEnabled())
			return;
		startUploadActivity(position);
	}

	/**
	 * Start a new activity. Depending on the position, the matching type of upload is started;
	 * nothing happens for any other position.
	 * @param which One of the different AddListAdapter position
	 */
	public void startUploadActivity(int which)
	{
		Intent	intent;
		// Only positions 1 and 3, the two text rows, map to an activity; the section rows and any
		// other position leave intent null.
		switch (which)
		{
			case 1:
				intent = new Intent(this, HTTPServerActivity.class);
				break;
				
			case 3:
				intent = new Intent(this, EmbeddedWebBrowserActivity.class);
				break;
			
			default:
				intent = null;
				
		}
		if (intent != null)
			startActivity(intent);
	}

  /**
   * A custom class to manage the routine behind a text label
   *
   */
	private class AddListAdapter extends CustomArrayAdapter
  {
	
		public AddListAdapter(Context context)
		{
			super(context);
			// These two counts must stay in step with getItemViewType (types 0 and 1) and with the
			// four cases in getView.
			viewTypeCount = 2; // section and expandable text rows
			viewCount = 4;
		}
		
		public boolean isEnabled(int position)
		{
			// Section rows (type 0) report disabled, so the list neither highlights nor clicks
			// them.
			if (getItemViewType(position) == 0)
				return false;
			return true;
		}

    public View getView(int position, View convertView, ViewGroup parent)
    {
    	View	view = convertView;

    	// A position past 3 matches no case and returns convertView unchanged.
    	switch (position)
    	{
    		case 0:
    			view = buildSectionRow(
    					"",
    					0,
    					view,
    					parent,
    					position);
    			break;
    		case 1:
    			view = buildTextRow(
    					"",
    					view,
    					parent,
    					position);
    			break;
    		case 2:
    			view = buildSectionRow(
    					"",
    					0,
    					view,
    					parent,
    					position);
    			break;
    		case 3:
    			view = buildTextRow(
    					"",
    					view,
    					parent,
    					position);
    			break;
    	}

    	return view;
    }
    
    /**
     * Build a the expandable row view user interface from scratch or from a given view
     * @param text Label to display in the row view
     * @param view view to reuse
     * @param parent The parent used when inflating a new view
     * @param position The row position
     * @return The updated view
     */
    private View buildTextRow(String text,
                              View view,
                              ViewGroup parent,
                              int position)
    {
      // A recycled view is reused only when it is already a text row; otherwise the
      // expandable_text_row layout is inflated.
      int     buttonPosition;

      //	scrolling list rows of text cell creation
      if (view != null)
      {
        buttonPosition = position;
        if (getItemViewType(position) != 1)
          view = ((Activity) context).getLayoutInflater().inflate(
                  R.layout.expandable_text_row, parent, false);
      }
      else
      {
        buttonPosition = position;
        // Inflating with the parent but without attaching lets the list add the row itself.
        view = ((Activity) context).getLayoutInflater().inflate(
                R.layout.expandable_text_row, parent, false);
      }

      ImageView detailsImageView = (ImageView) view
              .findViewById(R.id.details_imageview);

      TextView labelTextView = (TextView) view
              .findViewById(R.id.text_label);
      labelTextView.setText(Html.fromHtml(text));
      adjustPaddings(labelTextView);

      // All three views get a listener, so a tap on the label or the details icon starts the same
      // upload as a tap on the row.
      view.setOnClickListener(new onSoundbankCLicListener(buttonPosition));
      labelTextView.setOnClickListener(new onSoundbankCLicListener(buttonPosition));
      detailsImageView.setOnClickListener(new onSoundbankCLicListener(buttonPosition));

      return view;
    }

		/**
		 * Return the item type
		 * position = 0 for sections
		 * 									= 1 for text rows
		 */
		@Override
		public int getItemViewType(int position)
		{
			// Positions 0 and 2 are section headers; every other position, even one past
			// viewCount, counts as a text row.
			if (position == 0 || position == 2)
				return 0;
			return 1;
		}
	}
	
	/**
	 * Set the padding so that the text and icon appears at
	 * the right location.
	 * @param textView The view to adjust
	 */
	private void adjustPaddings(View textView)
	{
		// Only the top and bottom padding are forced to 6 px; left and right keep the layout's
		// values.
		textView.setPadding(
				textView.getPaddingLeft(),
				padding,
				textView.getPaddingRight(),
				padding);
	}
	
	/**
	 * Start a new local app activity according to the selected row.
	 * 
	 *
	 */	
	public class onSoundbankCLicListener implements View.OnClickListener
	{
		/**
		 * Fixed when the row is built; passed unchanged to startUploadActivity.
		 */
		private	int	mPosition;

		/**
		 * Create a listener for the row item
		 * @param position The position passed to startUploadActivity
		 */

    public onSoundbankCLicListener(int position) {
			mPosition = position;
		}

    @Override
		public void onClick(View v)
		{
			startUploadActivity(mPosition);
		}
	}
}
