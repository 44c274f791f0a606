/*
 * Shows a dialog with a "don't ask again" switch and a positive button, and also offers a static
 * lookup of the saved choice. Each switch change is written at once to the private "Settings"
 * preferences, under the caller's key prefixed with "dontAskAgain_". dontAskAgain reads the flag
 * back, so a caller can check it before showing the dialog. Pressing the positive button closes
 * the dialog and then runs the callback from the constructor.
 */
package com.prilevio.guitarpro.ui.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.prilevio.guitarpro.databinding.FragmentDontAskMeAgainDialogBinding;

public class DontAskMeAgainDialogFragment extends DialogFragment {

    private OnClickCallback onClickCallback;
    private String settingKey;
    private FragmentDontAskMeAgainDialogBinding binding;

    /**
     * Leaves the callback and key null; onCreate then dismisses such an instance at once.
     */
    public DontAskMeAgainDialogFragment() {
    }

    public DontAskMeAgainDialogFragment(OnClickCallback onClickCallback, String settingKey) {
        this.onClickCallback = onClickCallback;
        this.settingKey = settingKey;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A dialog rebuilt by the framework through the no-arg constructor has no callback, so it
        // closes itself here.
        if (onClickCallback == null) {
            dismiss();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentDontAskMeAgainDialogBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() != null) {
            // The value is stored on every toggle, even if the dialog is later closed without
            // pressing the positive button.
            binding.dontAskAgainSwitch.setOnCheckedChangeListener((compoundButton, checked) ->
                    getSharedPreferences(getActivity()).edit().putBoolean(formattedSettingKey(settingKey), checked).apply());
        }

        binding.positiveButton.setOnClickListener(v -> {
            // The dialog is dismissed before the callback runs, so the callback starts with the
            // dialog already going away.
            dismiss();
            onClickCallback.onPositiveButtonClick();
        });
    }

    private static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
    }

    private static String formattedSettingKey(String key) {
        // A key "export" becomes "dontAskAgain_export"; a null key becomes "dontAskAgain_null" by
        // string concatenation.
        return "dontAskAgain_" + key;
    }

    public static boolean dontAskAgain(Context context, String key) {
        // Returns false for keys never stored, so the dialog should be shown until the user turns
        // the switch on.
        return getSharedPreferences(context).getBoolean(formattedSettingKey(key), false);
    }

    public interface OnClickCallback {
        public void onPositiveButtonClick();
    }
}
