package com.prilevio.guitarpro.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.ApplicationModel;
import com.prilevio.guitarpro.fragments.CustomArrayAdapter;
import com.prilevio.guitarpro.fragments.CustomListFragment;
import com.prilevio.guitarpro.rendering.FontManager;

import java.util.Calendar;

public class AboutActivity extends CustomListFragment {
	/**
	 * Top and bottom padding, in pixels, that adjustPaddings applies to every text row.
	 */
	private static final int padding = 6;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// No data items are handed to the adapter; rows come only from getCount and getView.
		AboutListAdapter listAdapter = new AboutListAdapter(getActivity());
		setAdapter(listAdapter);
	}

	private class AboutListAdapter extends CustomArrayAdapter {
		private static final int VIEW_TYPE_SECTION = 0;
		private static final int VIEW_TYPE_TEXT = 1;
		private static final int VIEW_TYPE_TEXT_IMAGE = 2;

		AboutListAdapter(Context context) {
			super(context);
			// Matches the three VIEW_TYPE constants that getItemViewType can return.
			viewTypeCount = 3;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each position has fixed content, from 0 to 6 as bounded by getCount; any other
			// position falls through and returns convertView unchanged.
			switch (position) {
				case 0: {
					String version = ApplicationModel.currentVersionName(getContext());
					convertView = buildSectionRow(getString(R.string.GuitarProVersion, version), 0, convertView, parent, position);
					break;
				}
				case 1: {
					convertView = buildTextRow(getString(R.string.iGPDescription), convertView, parent, position);
					break;
				}
				case 2:
					// The string resource takes a number and a link address as format arguments,
					// and buildTextImageRow renders it so that its links can be tapped.
					convertView = buildTextImageRow(getString(R.string.GP6Description, 8, "https://redirect.example/about"), convertView, parent, position);
					break;
				case 3:
					convertView = buildSectionRow(getString(R.string.Credits), 0, convertView, parent, position);
					break;
				case 4:
					convertView = buildTextRow(getString(R.string.CopyRight), convertView, parent, position);
					break;
				case 5:
					convertView = buildTextRow(getString(R.string.SoundBankCopyRight), convertView, parent, position);
					break;
				case 6:
					Calendar calendar = Calendar.getInstance();
					// The year is read from the device clock each time the row is bound.
					convertView = buildTextRow(getString(R.string.CopyRightFooter, calendar.get(Calendar.YEAR)), convertView, parent, position);
					break;
			}
			return convertView;
		}

		@Override
		protected View buildSectionRow(String title, int pictureId, View row, ViewGroup parent, int position) {
			// The picture id argument is ignored and 0 is passed on; the title is then set on
			// section_label directly.
			View view = super.buildSectionRow(title, 0, row, parent, position);
			TextView section_label = view.findViewById(R.id.section_label);
			section_label.setText(title);
			return view;
		}

		private View buildTextRow(String content, View row, ViewGroup parent, int position) {
			if (row == null || getItemViewType(position - 1) != VIEW_TYPE_TEXT)
				row = ((Activity) context).getLayoutInflater().inflate(R.layout.text_row, parent, false);
			TextView textView = row.findViewById(R.id.text_label);
			textView.setText(Html.fromHtml(content));
			// Linkify turns bare web addresses in the rendered text into links; unlike
			// buildTextImageRow, no movement method is set here.
			Linkify.addLinks(textView, Linkify.WEB_URLS);
			textView.setLinkTextColor(FontManager.getColorAttribute(getContext(), R.attr.colorOnSurface));
			adjustPaddings(textView);
			return row;
		}

		private View buildTextImageRow(String content, View row, ViewGroup parent, int position) {
			if (row == null || getItemViewType(position - 1) != VIEW_TYPE_TEXT_IMAGE)
				row = ((Activity) context).getLayoutInflater().inflate(R.layout.text_and_image_row, parent, false);
			TextView textView = row.findViewById(R.id.text_label);
			textView.setText(Html.fromHtml(content));
			// LinkMovementMethod makes the anchors produced by Html.fromHtml respond to taps.
			textView.setMovementMethod(LinkMovementMethod.getInstance());
			textView.setLinkTextColor(FontManager.getColorAttribute(getContext(), R.attr.colorOnSurface));
			adjustPaddings(textView);
			return row;
		}

		@Override
		public int getCount() {
			// Seven rows, positions 0 to 6, one for each case in getView.
			return 6 + 1;
		}

		@Override
		public int getItemViewType(int position) {
			// Example: position 3 is the Credits header and gives VIEW_TYPE_SECTION, while
			// position 5 falls to the last branch and gives VIEW_TYPE_TEXT.
			if (position == 0 || position == 3)
				return VIEW_TYPE_SECTION;
			else if (position == 2)
				return VIEW_TYPE_TEXT_IMAGE;
			else
				return VIEW_TYPE_TEXT;
		}

		@Override
		public boolean isEnabled(int position) {
			// No row can be selected or clicked, although links inside the text still respond.
			return false;
		}
	}

	private void adjustPaddings(View textView) {
		// Keeps the horizontal padding and sets both top and bottom to padding.
		textView.setPadding(textView.getPaddingStart(), padding, textView.getPaddingRight(), padding);
	}
}
