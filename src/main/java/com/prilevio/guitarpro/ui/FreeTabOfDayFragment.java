/*
 * Shows one tab published by FreeTabOfDayViewModel and switches between a progress bar, the tab's
 * details and an error message depending on the Result it receives. The fetch starts each time the
 * view is created, and the button opens the tab only when the latest value is a Success, using a
 * document name built from the tab's resource id.
 */
package com.prilevio.guitarpro.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.prilevio.guitarpro.application.ApplicationModel;
import com.prilevio.guitarpro.data.Result;
import com.prilevio.guitarpro.data.msb.FreeTabOfDayViewModel;
import com.prilevio.guitarpro.databinding.FragmentFreeTabOfDayBinding;
import com.prilevio.guitarpro.mysongbook.MsbTab;
import com.prilevio.guitarpro.util.ConvertHelper;
import com.prilevio.guitarpro.viewmodel.ViewModelFactory;

public class FreeTabOfDayFragment extends Fragment {

    private FragmentFreeTabOfDayBinding binding;
    private FreeTabOfDayViewModel freeTabOfDayViewModel;

    /**
     * Success fills the two lines as "Title (Arrangement)" and "Artist - Album". Loading hides
     * those details and shows progress. An error hides the details but shows the primary line
     * again to hold the error text.
     */
    private final Observer<Result<MsbTab>> observer = new Observer<Result<MsbTab>>() {

        @Override
        public void onChanged(@Nullable Result<MsbTab> msbTabResult) {
            if (msbTabResult instanceof Result.Success) {
                MsbTab msbTab = ((Result.Success<MsbTab>) msbTabResult).getData();
                binding.primaryTextView.setText(String.format("%s (%s)", msbTab.getTitle(), msbTab.getArrangement()));
                binding.secondaryTextView.setText(String.format("%s - %s", msbTab.getArtist(), msbTab.getAlbum()));
                binding.freeTabProgressBar.setVisibility(View.GONE);
                updateTabPropertiesVisiblity(true);
            } else if (msbTabResult instanceof Result.Loading) {
                binding.freeTabProgressBar.setVisibility(View.VISIBLE);
                updateTabPropertiesVisiblity(false);
            } else if (msbTabResult instanceof Result.Error) { // error case.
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
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            // The view model is scoped to this fragment and built through a factory that receives
            // the Application.
            freeTabOfDayViewModel = new ViewModelProvider(this, new ViewModelFactory(getActivity().getApplication())).get(FreeTabOfDayViewModel.class);
            freeTabOfDayViewModel.getTab().observe(getViewLifecycleOwner(), observer);
            freeTabOfDayViewModel.fetchTabOfDay();
            binding.button.setOnClickListener(v -> {
                // Reads the value at click time, so the button does nothing unless the latest
                // result is a Success.
                Result<MsbTab> result = freeTabOfDayViewModel.getTab().getValue();
                if (result instanceof Result.Success) {
                    MsbTab msbTab = ((Result.Success<MsbTab>) result).getData();
                    String filename = ConvertHelper.makeMsbFilename(msbTab.getResId());
                    ApplicationModel.getInstance(getActivity().getApplication()).openDocument(filename, getActivity());
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The observer is a single field instance, so it is removed here explicitly before the
        // view goes away.
        freeTabOfDayViewModel.getTab().removeObserver(observer);
    }

    /**
     * Uses INVISIBLE rather than GONE, so the hidden views keep their space and the layout does
     * not shift between states.
     */
    private void updateTabPropertiesVisiblity(boolean isVisible) {
        binding.primaryTextView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        binding.secondaryTextView.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
        binding.button.setVisibility(isVisible ? View.VISIBLE : View.INVISIBLE);
    }
}
