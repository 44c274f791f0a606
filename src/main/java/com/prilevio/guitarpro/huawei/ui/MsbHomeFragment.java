/*
 * Landing screen with four buttons: two navigate within the NavController graph to the sign-in and
 * free-tab destinations, and two open fixed web pages through ApplicationModel's web view
 * activity.
 */
package com.prilevio.guitarpro.huawei.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import com.prilevio.guitarpro.huawei.R;
import com.prilevio.guitarpro.huawei.application.ApplicationModel;
import com.prilevio.guitarpro.huawei.databinding.FragmentMsbHomeBinding;

public class MsbHomeFragment extends Fragment {

    FragmentMsbHomeBinding binding;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        binding = FragmentMsbHomeBinding.inflate(inflater, container, false);

        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Each navigation listener looks up the NavController at click time, when the fragment is
        // attached to the graph.
        binding.msbSigninButton.setOnClickListener((v)-> {
            NavHostFragment.findNavController(this).navigate(R.id.action_to_msb_signin);
        });

        binding.openTodButton.setOnClickListener((v)-> {
            NavHostFragment.findNavController(this).navigate(R.id.action_to_msb_freetab);
        });

        // Both web buttons pass getActivity() at click time, together with a fixed page address,
        // to ApplicationModel.startWebViewActivity.
        binding.msbCreateAccountButton.setOnClickListener((v)->
                    ApplicationModel.startWebViewActivity(getActivity(),"https://redirect.vendor.example/android/create-new-account")
        );

        binding.msbGettingStartedButton.setOnClickListener(v-> {
            ApplicationModel.startWebViewActivity(getActivity(),"https://redirect.vendor.example/android/getting-started");
        });

        super.onViewCreated(view, savedInstanceState);
    }
}
