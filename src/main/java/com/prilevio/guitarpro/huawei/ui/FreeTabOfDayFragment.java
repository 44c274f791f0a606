/*
 * Shows one tab from FreeTabOfDayViewModel and lets the user open it. onViewCreated gets the
 * fragment-scoped view model through ViewModelFactory, attaches a single observer to its tab
 * LiveData and starts the fetch. The observer switches the view between a progress bar, the tab's
 * details and an error text. The open button reads the LiveData's latest value at click time and
 * opens a document id built from the tab's resource id through ApplicationModel, and the observer
 * is removed again in onDestroyView.
 */
package com.prilevio.guitarpro.huawei.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.prilevio.guitarpro.huawei.application.ApplicationModel;
import com.prilevio.guitarpro.huawei.data.Result;
import com.prilevio.guitarpro.huawei.data.msb.FreeTabOfDayViewModel;
import com.prilevio.guitarpro.huawei.databinding.FragmentFreeTabOfDayBinding;
import com.prilevio.guitarpro.huawei.network.msb.MsbTab;
import com.prilevio.guitarpro.huawei.util.ConvertHelper;
import com.prilevio.guitarpro.huawei.viewmodel.ViewModelFactory;

public class FreeTabOfDayFragment extends Fragment {
    private FragmentFreeTabOfDayBinding binding;

    private FreeTabOfDayViewModel freeTabOfDayViewModel;

    /**
     * Held in a field so the same instance can be removed in onDestroyView.
     */
    private final Observer<Result<MsbTab>> observer = new Observer<Result<MsbTab>>() {
        @Override
        public void onChanged(Result<MsbTab> msbTabResult) {
            if (msbTabResult instanceof Result.Success) {
                MsbTab msbTab = ((Result.Success<MsbTab>) msbTabResult).getData();
                // For example, title Intro and arrangement Guitar give "Intro (Guitar)"; the
                // second line joins artist and album with " - ".
                binding.primaryTextView.setText(String.format("%s (%s)", msbTab.getTitle(), msbTab.getArrangement()));
                binding.secondaryTextView.setText(String.format("%s - %s", msbTab.getArtist(), msbTab.getAlbum()));
                binding.freeTabProgressBar.setVisibility(View.GONE);
                updateTabPropertiesVisiblity(true);

            } else if (msbTabResult instanceof Result.Loading) {
                binding.freeTabProgressBar.setVisibility(View.VISIBLE);
                updateTabPropertiesVisiblity(false);

            } else if (msbTabResult instanceof Result.Error) {
                // All detail views are hidden first, then only the primary text is shown again to
                // carry the error message.
                updateTabPropertiesVisiblity(false);
                binding.primaryTextView.setVisibility(View.VISIBLE);
                binding.primaryTextView.setText(((Result.Error<MsbTab>) msbTabResult).getError());
                binding.freeTabProgressBar.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentFreeTabOfDayBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            // Everything, including the button listener, is set up only when an activity is
            // attached.
            freeTabOfDayViewModel = new ViewModelProvider(this, new ViewModelFactory(getActivity().getApplication())).get(FreeTabOfDayViewModel.class);

            freeTabOfDayViewModel.getTab().observe(getViewLifecycleOwner(), observer);

            freeTabOfDayViewModel.fetchTabOfDay();

            binding.button.setOnClickListener(v -> {
                // Only a Success value opens a document; taps while loading or after an error do
                // nothing.
                Result<MsbTab> result = freeTabOfDayViewModel.getTab().getValue();

                if (result instanceof Result.Success) {
                    MsbTab msbTab = ((Result.Success<MsbTab>) result).getData();
                    String musicScoreDocumentId = ConvertHelper.makeMsbFilename(msbTab.getResId());
                    ApplicationModel documentModel = ApplicationModel.getInstance(getActivity().getApplication());
                    documentModel.openDocument(musicScoreDocumentId, getActivity());
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        freeTabOfDayViewModel.getTab().removeObserver(observer);
    }

    private void updateTabPropertiesVisiblity(boolean visible) {
        // INVISIBLE keeps the views' space in the layout, unlike the GONE used for the progress
        // bar.
        binding.primaryTextView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        binding.secondaryTextView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        binding.button.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
