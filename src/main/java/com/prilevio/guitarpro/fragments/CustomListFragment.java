/*
 * DialogFragment base that shows a ListView through view binding. onCreate picks tablet or phone
 * styling, onCreateView inflates the binding and prepares the list, and dismissing resumes an
 * optional parent fragment. Subclasses use getList and setAdapter, which read binding and so only
 * work after onCreateView.
 */
package com.prilevio.guitarpro.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.ApplicationModel;
import com.prilevio.guitarpro.application.GlobalSettings;
import com.prilevio.guitarpro.databinding.FragmentCustomListBinding;

public class CustomListFragment extends DialogFragment {

    protected FragmentCustomListBinding binding;
    /**
     * When set, this fragment's onResume is called directly when the dialog is dismissed.
     */
    protected Fragment parent = null;

    public Fragment getParent() {
        return parent;
    }

    public void setParent(Fragment parent) {
        this.parent = parent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays false when the fragment has no activity yet and the arguments give no override.
        boolean isTablet = false;
        if (getActivity() != null) {
            isTablet = ApplicationModel.getInstance(getActivity().getApplication()).defineTabletAsDefaultDisplayMode();
        }

        // Arguments may override the default display mode under the APP_TABLET_MODE key
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey(String.valueOf(GlobalSettings.APP_TABLET_MODE))) {
            isTablet = bundle.getBoolean(String.valueOf(GlobalSettings.APP_TABLET_MODE));
        }

        // Runs in onCreate because setStyle only takes effect if called before the dialog is
        // created.
        applyStyle(isTablet);
    }

    protected void prepareListView() {
        // Gives the list the standard android.R.id.list id and removes dividers and their height.
        binding.customListView.setId(android.R.id.list);
        binding.customListView.setDivider(null);
        binding.customListView.setDividerHeight(0);
    }

    protected ListView getList() {
        return binding.customListView;
    }

    protected void setAdapter(CustomArrayAdapter adapter) {
        binding.customListView.setAdapter(adapter);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentCustomListBinding.inflate(inflater, container, false);

        prepareListView();

        return binding.getRoot();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (parent != null) {
            parent.onResume();
        }

        super.onDismiss(dialog);
    }

    protected void applyStyle(boolean isTablet) {
        // Tablet mode keeps the default dialog style; phone mode gets a title-less dialog using
        // AppTheme.
        if (!isTablet) {
            setStyle(STYLE_NO_TITLE, R.style.AppTheme);
        }
    }
}
