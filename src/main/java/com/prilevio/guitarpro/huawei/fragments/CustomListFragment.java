/*
 * Base dialog fragment holding a single list. onCreate picks the style, onCreateView inflates the
 * binding and prepares the list, and subclasses then use getList and setAdapter. Both of those
 * need binding, which is null until onCreateView runs. On dismiss, an optional parent fragment
 * gets onResume called.
 */
package com.prilevio.guitarpro.huawei.fragments;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.prilevio.guitarpro.huawei.R;
import com.prilevio.guitarpro.huawei.application.ApplicationModel;
import com.prilevio.guitarpro.huawei.databinding.FragmentCustomListBinding;

public class CustomListFragment extends DialogFragment {

    protected FragmentCustomListBinding binding;

    protected Fragment parent=null;

    public Fragment getParent() {
        return parent;
    }

    public void setParent(Fragment parent) {
        this.parent = parent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean lightStyle;
        // The default comes from the app model's tablet display mode and is false without an
        // activity. An argument under key "103" overrides it; for example, "103" set to true keeps
        // the default dialog style even when the model returns false.
        if(getActivity()!=null)
            lightStyle=ApplicationModel.getInstance(getActivity().getApplication()).defineTabletAsDefaultDisplayMode();
        else
            lightStyle=false;
        Bundle bd=getArguments();
        if((bd!=null) && (bd.containsKey(String.valueOf(103))))
            lightStyle=bd.getBoolean(String.valueOf(103));
        applyStyle(lightStyle);
    }

    protected void prepareListView() {
        // Gives the list the platform list id, so lookups by android.R.id.list find this view.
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
        binding= FragmentCustomListBinding.inflate(inflater, container, false);
        prepareListView();
        return binding.getRoot();
    }

    public void onDismiss(DialogInterface dialog) {
        if(parent!=null)
            parent.onResume();
        super.onDismiss(dialog);
    }

    protected void applyStyle(boolean lightStyle){
        // Only the non-light case changes the style, to a full AppTheme dialog without a title.
        if(!lightStyle)
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme);
    }
}
