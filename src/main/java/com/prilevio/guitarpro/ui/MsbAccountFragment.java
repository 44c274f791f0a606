/*
 * Shows the signed in msb account as a dialog. When the view is created, it reads the current user
 * from LibraryRepository's msb storage service and fills in the name, subscription state, credit
 * balance and subscription action. Each link row opens a web page. Sign out asks for confirmation,
 * then calls the repository, which reports back through SignOutResultCallback: success dismisses
 * the dialog and failure shows the error in a toast. Style and transitions are set in onCreate,
 * and the window animation once the dialog exists.
 */
package com.prilevio.guitarpro.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.transition.TransitionInflater;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.LiveData;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.ApplicationModel;
import com.prilevio.guitarpro.application.LibraryRepository;
import com.prilevio.guitarpro.data.login.SignOutResultCallback;
import com.prilevio.guitarpro.data.model.AnnotationLocation;
import com.prilevio.guitarpro.data.model.UserModel;
import com.prilevio.guitarpro.databinding.FragmentMsbAccountBinding;
import com.prilevio.guitarpro.mysongbook.MsbUserModel;
import com.prilevio.guitarpro.storage.MsbStorageService;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class MsbAccountFragment extends DialogFragment implements SignOutResultCallback {
    /**
     * Set in onCreateView and used by setupClickListeners and setupUI, which run after it in
     * onViewCreated.
     */
    private FragmentMsbAccountBinding binding;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fragment Animations
        TransitionInflater inflater = TransitionInflater.from(requireContext());
        setEnterTransition(inflater.inflateTransition(R.transition.slide_bottom));
        setExitTransition(inflater.inflateTransition(R.transition.slide_top));

        // setStyle only takes effect before onCreateDialog builds the dialog, so it is applied
        // here.
        applyStyle();

    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // getDialog returns the dialog only after onCreateDialog has run, so the window animation
        // is set here rather than in onCreate.
        setupWindowAnimations();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        binding = FragmentMsbAccountBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setupClickListeners();
        setupUI();
    }

    private void applyStyle() {
        if (getActivity() != null) {
            // When the model does not pick tablet mode, the dialog uses the full app theme with no
            // title; otherwise the default dialog style stays.
            boolean tabletDisplay = ApplicationModel.getInstance(getActivity().getApplication()).defineTabletAsDefaultDisplayMode();
            // apply the dialog theme if available
            if (tabletDisplay == false) {
                setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme);
            }
        }
    }

    private void setupWindowAnimations() {
        if (getDialog() != null) {
            if (getDialog().getWindow() != null) {
                Window window = getDialog().getWindow();
                // set animation
                window.setWindowAnimations(R.style.dialog_animation_slide);
            }
        }
    }

    private void openUrl(String urlString) {
        // Does nothing once the fragment is detached.
        if (getActivity() != null) {
            ApplicationModel.startWebViewActivity(getActivity(), urlString);
        }
    }

    private void setupClickListeners() {
        // Each link row opens a fixed web address through the app's web view activity.
        binding.msbAccountViewAccountTextView.setOnClickListener(v ->  {
            openUrl("https://redirect.vendor.example/android/msb/account");
        });

        binding.msbAccountViewTabsTextView.setOnClickListener(v ->  {
            openUrl("https://redirect.vendor.example/android/msb/purchases");
        });

        binding.msbAccountRenewSubscriptionTextView.setOnClickListener(v ->  {
            openUrl("https://redirect.vendor.example/android/msb/renew_subscription");
        });

        binding.msbAccountBuyCreditsTextView.setOnClickListener(v ->  {
            openUrl("https://redirect.vendor.example/android/msb/buy_credits");
        });

        binding.msbAccountSignOutTextView.setOnClickListener(v -> {
            if (getActivity() != null) {
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(getActivity());
                builder.setTitle(R.string.msb_signout_confirmation)
                        .setTitle(R.string.msb_signout_confirmation)
                        .setNegativeButton(R.string.Cancel, (dialogInterface, i) -> {
                            // dismiss dialog
                        })
                        .setPositiveButton(R.string.SignOut, (dialogInterface, i) -> {
                            // this is passed as the callback, so the outcome arrives in didSucceed
                            // or didFail.
                            LibraryRepository repo = LibraryRepository.getInstance(getActivity().getApplication());
                            repo.signOut(AnnotationLocation.MYSONGBOOK, this);
                        })
                        .show();
            }
        });
    }

    /**
     * Returns null when there is no live data, no value yet, or a user of another model type.
     * getValue reads the last value without observing, so the screen does not refresh if the user
     * changes later.
     */
    private MsbUserModel userModel(MsbStorageService storage) {
        LiveData<UserModel> userLiveData = storage.getCurrentMsbUser();
        MsbUserModel user = null;
        if (userLiveData != null && userLiveData.getValue() instanceof MsbUserModel) {
            user = (MsbUserModel)userLiveData.getValue();
        }
        return user;
    }

    private void setupUI() {
        if (getActivity() != null) {
            LibraryRepository repo = LibraryRepository.getInstance(getActivity().getApplication());
            MsbStorageService storage = repo.getMsbStorageService();
            MsbUserModel user = userModel(storage);
            // With no msb user, every field keeps its layout default.
            if (user != null) {
                binding.msbAccountTextView.setText(user.getName());
                binding.msbAccountSubscribedTextView.setText(subscriptionStateText(user));
                binding.msbAccountBalanceTextView.setText(getString(R.string.balance_credits,
                        user.getCredits()));
                binding.msbAccountRenewSubscriptionTextView.setText(
                        subscriptionActionText(user));
                binding.msbAccountRenewSubscriptionTextView.setEnabled(subscriptionTextEnabled(user));
                binding.msbAccountBuyCreditsTextView.setText(R.string.buy_credits);
            }
        }
    }

    /**
     * Example: a subscriber with a service and an end date gets the subscribed, via and until
     * texts joined by single spaces. An empty service adds only the until part, and a
     * non-subscriber gets only the not subscribed text.
     */
    private String subscriptionStateText(MsbUserModel user) {
        StringBuilder textBuilder = new StringBuilder();
        if (user.isSubscriber()) {
            textBuilder.append(getString(R.string.subscribed));
            if (user.getSubscriptionService().isEmpty() == false) {
                textBuilder.append(" ");
                textBuilder.append(getString(R.string.via, user.getSubscriptionService()));
            }
            if (user.getEndOfSubscription() != null) {
                textBuilder.append(" ");
                textBuilder.append(getString(R.string.until, user.getEndOfSubscription().toString()));
            }
        } else {
            textBuilder.append(getString(R.string.not_subscribed));
        }
        return textBuilder.toString();
    }

    private String subscriptionActionText(MsbUserModel user) {
        // Subscribers are offered renewal; everyone else is offered a subscription.
        int safeStringId = user.isSubscriber() ? R.string.renew_subscription : R.string.subscribe;
        return getString(safeStringId);
    }

    private boolean subscriptionTextEnabled(MsbUserModel user) {
        boolean enabled = true;
        if (user.isSubscriber() && user.getEndOfSubscription() == null) {
            // if user is a subscriber but no end of subscription date
            // the link is disabled
            enabled = false;
        }
        // Non-subscribers always get an enabled subscribe link.
        return enabled;
    }

    /**********************
     * INTERFACE SignOutResultCallback
     **********************/

    @Override
    public void didSucceed(Context context) {
        // Closes the account dialog once sign out has finished.
        dismiss();
    }

    @Override
    public void didFail(Context context, String error) {
        // The dialog stays open after a failure, so sign out can be tried again.
        Toast.makeText(context, error, Toast.LENGTH_LONG).show();
    }
}
