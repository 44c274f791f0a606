package com.prilevio.guitarpro.listactivities;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.GPApplication;
import com.prilevio.guitarpro.fragments.CustomArrayAdapter;
import com.prilevio.guitarpro.fragments.CustomListFragment;

import java.util.Calendar;

public class AboutActivity extends CustomListFragment {

    /**
     * Top and bottom padding in raw pixels, applied to every text row by adjustPaddings.
     */
    private final static int padding = 6;

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        AboutListAdapter adapter = new AboutListAdapter(getActivity());
        list.setAdapter(adapter);
    }

    /**
     * Fixed seven-row adapter; the three constants below are the view types it reports to the
     * list.
     */
    private class AboutListAdapter extends CustomArrayAdapter {
        private final static int VIEW_TYPE_SECTION = 0;
        private final static int VIEW_TYPE_TEXT = 1;
        private final static int VIEW_TYPE_TEXT_IMAGE = 2;

        AboutListAdapter(Context context) {
            super(context);
            // Tells the base adapter there are three view types, one per VIEW_TYPE constant.
            viewTypeCount = 3;
        }

        @Override
        public boolean isEnabled(int position) {
            // Every row is disabled, so none reacts to taps or shows a selection.
            return false;
        }

        @Override
        public int getCount() {
            // Must match the cases in getView; a position outside 0..6 would get back the passed
            // convertView unchanged.
            return 7;
        }

        @NonNull
        @Override
        public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
            switch (position) {
                case 0: {
                    // Row 0 is a section header holding the version name read from GPApplication.
                    String version = GPApplication.sharedInstance().currentVersionName();
                    convertView = buildSectionRow(getString(R.string.GuitarProVersion, version), VIEW_TYPE_SECTION, convertView, parent, position);
                    break;
                }
                case 1: {
                    convertView = buildTextRow(getString(R.string.iGPDescription), convertView, parent, position);
                    break;
                }
                case 2: {
                    convertView = buildTextImageRow(getString(R.string.GP6Description, 7), convertView, parent, position);
                    break;
                }
                case 3: {
                    convertView = buildSectionRow(getString(R.string.Credits), VIEW_TYPE_SECTION, convertView, parent, position);
                    break;
                }
                case 4: {
                    convertView = buildTextRow(getString(R.string.CopyRight), convertView, parent, position);
                    break;
                }
                case 5: {
                    convertView = buildTextRow(getString(R.string.SoundBankCopyRight), convertView, parent, position);
                    break;
                }
                case 6: {
                    Calendar calendar = Calendar.getInstance();
                    // The current year from the device clock fills the footer's format argument.
                    String footer = getString(R.string.CopyRightFooter, calendar.get(Calendar.YEAR));
                    convertView = buildTextRow(footer, convertView, parent, position);
                    break;
                }
            }
            return convertView;
        }

        @Override
        protected View buildSectionRow(String title, int type, View convertView, ViewGroup parent, int position) {
            // The type argument is ignored and VIEW_TYPE_SECTION is always passed; the base class
            // builds the row, and only the label text is set here.
            View view= super.buildSectionRow(title, VIEW_TYPE_SECTION, convertView, parent, position);
            TextView labelTextView = (TextView)view.findViewById(R.id.section_label);
            labelTextView.setText(title);
            return view;
        }

        @Override
        public int getItemViewType(int position) {
            // Positions 0 and 3 are section headers, 2 is text with image, and 1, 4, 5, 6 and any
            // other position fall to the default text type.
            switch (position) {
                default:
                case 1:
                    return VIEW_TYPE_TEXT;
                case 0:
                case 3:
                    return VIEW_TYPE_SECTION;
                case 2:
                    return VIEW_TYPE_TEXT_IMAGE;
            }
        }

        private View buildTextRow(String text, View convertView, ViewGroup parent, int position) {
            View view = convertView;
            // Reuse is judged from the previous position's type, not this one's: for position 4
            // the previous row 3 is a section, so a new text_row is inflated; for position 5 the
            // previous row 4 is text, so convertView is reused.
            if (view == null || getItemViewType(position - 1) != VIEW_TYPE_TEXT)
                view = ((Activity) context).getLayoutInflater().inflate(R.layout.text_row, parent, false);

            TextView textView = (TextView) view.findViewById(R.id.text_label);
            // The string is treated as HTML, then plain web addresses in it are turned into links.
            textView.setText(Html.fromHtml(text));
            Linkify.addLinks(textView, Linkify.WEB_URLS);
            // Link colour depends on the GPApplication device check: grey when it holds, black
            // otherwise.
            if (GPApplication.isKindleFire()) {
                textView.setLinkTextColor(Color.GRAY);
            } else {
                textView.setLinkTextColor(Color.BLACK);
            }
            adjustPaddings(textView);
            return view;
        }

        private View buildTextImageRow(String text, View convertView, ViewGroup parent, int position) {
            View view = convertView;
            // Only position 2 uses this, and its previous position 1 is a text type, so
            // text_and_image_row is inflated on every call.
            if (view == null || getItemViewType(position - 1) != VIEW_TYPE_TEXT_IMAGE)
                view = ((Activity) context).getLayoutInflater().inflate(R.layout.text_and_image_row, parent, false);

            TextView textView = (TextView) view.findViewById(R.id.text_label);
            textView.setText(Html.fromHtml(text));
            // LinkMovementMethod makes the HTML links respond to taps; unlike buildTextRow, this
            // row does not run Linkify.
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            if (GPApplication.isKindleFire()) {
                textView.setLinkTextColor(Color.GRAY);
            } else {
                textView.setLinkTextColor(Color.BLACK);
            }
            adjustPaddings(textView);
            return view;
        }
    }

    private void adjustPaddings(View view) {
        // Keeps the horizontal padding from the layout and replaces only top and bottom with 6 px.
        view.setPadding(view.getPaddingLeft(), padding, view.getPaddingRight(), padding);
    }
}
