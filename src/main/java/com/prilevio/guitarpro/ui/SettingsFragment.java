/*
 * Builds a settings screen with two checkbox rows, each bound to a boolean that ApplicationModel
 * stores. The rows are labelled and wired in setupRows once the view exists. Their checked states
 * are then set from the stored values in updateCheckBoxRowsStates, after the framework restores
 * view state. Each click writes the checkbox's new state straight back. Turning on the song-book
 * row inside LibraryActivity also shows that section and starts the storage service from
 * LibraryRepository.
 */
package com.prilevio.guitarpro.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.ApplicationModel;
import com.prilevio.guitarpro.application.GlobalSettings;
import com.prilevio.guitarpro.application.LibraryRepository;
import com.prilevio.guitarpro.databinding.FragmentSettingsBinding;
import com.prilevio.guitarpro.databinding.ToggleRowBinding;

/**
 * Settings screen with two toggle rows whose values are stored through ApplicationModel under the
 * keys APP_TABLET_MODE and APP_SHOW_MY_SONG_BOOK.
 */
public class SettingsFragment extends Fragment {

    /**
     * Set in onCreateView; the other methods read it only while the view exists.
     */
    FragmentSettingsBinding binding;

    public SettingsFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentSettingsBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only labels and listeners are set here; checked states are applied later in
        // onViewStateRestored.
        setupRows();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // This runs after the view hierarchy's saved state is restored, so the stored values
        // override any checkbox state the framework brought back from the bundle.
        updateCheckBoxRowsStates();
    }

    private void updateCheckBoxRowsStates() {
        ApplicationModel applicationModel = ApplicationModel.getInstance(requireActivity().getApplication());
        // With no stored value, tablet mode defaults to whatever defineTabletAsDefaultDisplayMode
        // returns, so the default can differ between devices.
        binding.globalSettingTabletMode.toggleSettings.setChecked(applicationModel.readBool(GlobalSettings.APP_TABLET_MODE, applicationModel.defineTabletAsDefaultDisplayMode()));
        // The song-book row is checked by default when nothing has been stored yet.
        binding.globalSettingShowMysongbook.toggleSettings.setChecked(applicationModel.readBool(GlobalSettings.APP_SHOW_MY_SONG_BOOK, true));
    }

    private void setupRows() {
        ApplicationModel applicationModel = ApplicationModel.getInstance(requireActivity().getApplication());

        ToggleRowBinding globalSettingTabletMode = binding.globalSettingTabletMode;
        globalSettingTabletMode.labelSettings.setText(R.string.TabletMode);
        // A CheckBox toggles itself before its click listener runs, so isChecked() already gives
        // the new state to store.
        globalSettingTabletMode.toggleSettings.setOnClickListener(view -> {
            applicationModel.writeBool(GlobalSettings.APP_TABLET_MODE, ((CheckBox) view).isChecked());
        });

        ToggleRowBinding globalSettingShowMysongbook = binding.globalSettingShowMysongbook;
        globalSettingShowMysongbook.labelSettings.setText(R.string.show_mysongbook);
        globalSettingShowMysongbook.toggleSettings.setOnClickListener(view -> {
            boolean isChecked = ((CheckBox) view).isChecked();
            applicationModel.writeBool(GlobalSettings.APP_SHOW_MY_SONG_BOOK, isChecked);
            // Outside LibraryActivity only the setting is written; the visible library is left
            // unchanged.
            if (requireActivity() instanceof LibraryActivity) {
                ((LibraryActivity) requireActivity()).showMsb(isChecked);
                // The storage service is started only when the section is turned on; turning it
                // off stops nothing here.
                if (isChecked) {
                    LibraryRepository.getInstance(requireActivity().getApplication()).getMsbStorageService().start();
                }
            }
        });
    }


}
