package com.prilevio.guitarpro.huawei.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prilevio.guitarpro.huawei.R;
import com.prilevio.guitarpro.huawei.application.ApplicationModel;
import com.prilevio.guitarpro.huawei.fragments.CustomArrayAdapter;
import com.prilevio.guitarpro.huawei.fragments.CustomListFragment;
import com.prilevio.guitarpro.huawei.rendering.FontManager;

import java.util.Calendar;

public class AboutActivity extends CustomListFragment {
    /**
     * Top and bottom padding for text rows, in raw pixels, since View.setPadding takes pixel
     * values.
     */
    private static final int padding = 6;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter is built once the view exists, because its rows inflate layouts through the
        // hosting activity, which the adapter casts its context to.
        AboutListAdapter adapter = new AboutListAdapter(this.getActivity());
        setAdapter(adapter);
    }

    /**
     * Sets top and bottom to padding and passes the view's start and right padding back as the
     * left and right values.
     */
    private void adjustPaddings(View view) {
        view.setPadding(view.getPaddingStart(), padding, view.getPaddingRight(), padding);
    }

    private class AboutListAdapter extends CustomArrayAdapter {
        private static final int VIEW_TYPE_SECTION = 0;
        private static final int VIEW_TYPE_TEXT = 1;
        private static final int VIEW_TYPE_TEXT_IMAGE = 2;

        AboutListAdapter(Context context) {
            super(context);
            // Three row types, one for each VIEW_TYPE_* constant returned by getItemViewType.
            viewTypeCount = 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each position maps to one fixed row; a position outside 0 to 6 would fall through
            // and return convertView unchanged, which the getCount of 7 keeps from happening.
            switch (position) {
                case 0:
                    // The installed version name is read at draw time and inserted into the header
                    // string.
                    String version = ApplicationModel.currentVersionName(getContext());
                    convertView = buildSectionRow(getString(R.string.GuitarProVersion, version),
                            VIEW_TYPE_SECTION, convertView, parent, position);
                    break;
                case 1:
                    convertView = buildTextRow(getString(R.string.iGPDescription), convertView, parent, position);
                    break;
                case 2:
                    // The description string is formatted with a number and a web address and
                    // shown in the image row, whose HTML anchors are made clickable by
                    // LinkMovementMethod.
                    convertView = buildTextImageRow(getString(R.string.GP6Description, 7, "https://redirect.example/app/homepage"), convertView, parent, position);
                    break;
                case 3:
                    convertView = buildSectionRow(getString(R.string.Credits), VIEW_TYPE_SECTION, convertView, parent, position);
                    break;
                case 4:
                    convertView = buildTextRow(getString(R.string.CopyRight), convertView, parent, position);
                    break;
                case 5:
                    convertView = buildTextRow(getString(R.string.SoundBankCopyRight), convertView, parent, position);
                    break;
                case 6:
                    // The footer's year comes from the device clock each time the row is built.
                    Calendar calendar = Calendar.getInstance();
                    int year = calendar.get(Calendar.YEAR);
                    convertView = buildTextRow(getString(R.string.CopyRightFooter, year), convertView, parent, position);
                    break;
            }

            return convertView;
        }

        @Override
        public boolean isEnabled(int position) {
            // No row can be selected or clicked as a list item; links inside text rows still
            // respond through their own movement method.
            return false;
        }

        @Override
        protected View buildSectionRow(String text, int pictureId, View convertView, ViewGroup parent, int position) {
            View sectionView = super.buildSectionRow(text, VIEW_TYPE_SECTION, convertView, parent, position);

            TextView textView = sectionView.findViewById(R.id.section_label);
            textView.setText(text);

            return sectionView;
        }

        private View buildTextRow(String text, View convertView, ViewGroup parent, int position) {
            // A new text_row is inflated when there is no recycled view or when the row before
            // this position is not a text row; otherwise the recycled view is reused as is.
            if (convertView == null || this.getItemViewType(position - 1) != VIEW_TYPE_TEXT) {
                convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.text_row, parent, false);
            }

            TextView textView = convertView.findViewById(R.id.text_label);
            textView.setText(Html.fromHtml(text));
            // Linkify turns plain web addresses in the parsed HTML into clickable spans, whereas
            // buildTextImageRow relies on anchors already in the HTML.
            Linkify.addLinks(textView, Linkify.WEB_URLS);
            textView.setLinkTextColor(FontManager.getColorAttribute(getContext(), R.attr.colorOnSurface));

            adjustPaddings(textView);

            return convertView;
        }

        private View buildTextImageRow(String text, View convertView, ViewGroup parent, int position) {
            // Same reuse rule as buildTextRow, checked against the text-and-image type.
            if (convertView == null || this.getItemViewType(position - 1) != VIEW_TYPE_TEXT_IMAGE) {
                convertView = ((Activity) context).getLayoutInflater().inflate(R.layout.text_and_image_row, parent, false);
            }

            TextView textView = convertView.findViewById(R.id.text_label);
            textView.setText(Html.fromHtml(text));
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setLinkTextColor(FontManager.getColorAttribute(getContext(), R.attr.colorOnSurface));

            adjustPaddings(textView);

            return convertView;
        }

        @Override
        public int getCount() {
            // Must match the cases handled in getView; a larger count would produce rows that get
            // no content.
            return 7;
        }

        @Override
        public int getItemViewType(int position) {
            // Worked mapping: 0 and 3 are headers, 2 is the text-with-image row, and 1, 4, 5 and 6
            // are plain text rows.
            if (position == 0 || position == 3) {
                return VIEW_TYPE_SECTION;
            }

            if (position == 2) {
                return VIEW_TYPE_TEXT_IMAGE;
            } else {
                return VIEW_TYPE_TEXT;
            }
        }
    }
}
