/*
 * Offers the msb entry points on one screen. Two buttons move through the navigation graph to the
 * sign in and free tab destinations, and two others open web pages for creating an account and
 * getting started.
 */
package com.prilevio.guitarpro.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.ApplicationModel;
import com.prilevio.guitarpro.databinding.FragmentMsbHomeBinding;

public class MsbHomeFragment extends Fragment {
    /**
     * Set in onCreateView and read in onViewCreated to attach the click listeners.
     */
    FragmentMsbHomeBinding binding;

    public MsbHomeFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        binding = FragmentMsbHomeBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        binding.msbSigninButton.setOnClickListener(v -> {
            // findNavController finds the controller of the host that holds this fragment, and the
            // action ID is resolved from the current destination.
            NavHostFragment.findNavController(this).navigate(R.id.action_to_msb_signin);
        });

        binding.openTodButton.setOnClickListener(v -> {
            NavHostFragment.findNavController(this).navigate(R.id.action_to_msb_freetab);
        });

        binding.msbCreateAccountButton.setOnClickListener(v -> {
            // Web pages open in the app's web view activity rather than through the navigation
            // graph.
            ApplicationModel.startWebViewActivity(getActivity(),
                    "https://redirect.vendor.example/android/mysongbook-create-new-account");
        });

        binding.msbGettingStartedButton.setOnClickListener(v -> {
            ApplicationModel.startWebViewActivity(getActivity(),
                    "https://redirect.vendor.example/android/mysongbook-getting-started");
        });
        super.onViewCreated(view, savedInstanceState);
    }
}
