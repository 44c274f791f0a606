/*
 * Shows a login dialog whose form is validated and submitted through a LoginViewModel, while the
 * fragment only reflects the view model's LiveData. Text edits feed loginDataChanged, which
 * updates the form state that enables the login button; the button or the keyboard's Done key call
 * login, and the result stream switches the view between loading, error and success states. On
 * success the dialog dismisses itself, and onDismiss forwards that to an optional DismissCallback.
 * While the view exists, the host activity is held in portrait.
 */
package com.prilevio.guitarpro.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.lifecycle.ViewModelProvider;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.ApplicationModel;
import com.prilevio.guitarpro.data.Result;
import com.prilevio.guitarpro.data.login.LoginViewModel;
import com.prilevio.guitarpro.databinding.FragmentMsbLoginBinding;
import com.prilevio.guitarpro.util.EncriptedSettings;
import com.prilevio.guitarpro.viewmodel.ViewModelFactory;

public class MsbLoginFragment extends DialogFragment {

    /**
     * Notified from onDismiss with this fragment, so the host learns the dialog has closed,
     * whichever way it closed, including the dismiss after a successful login.
     */
    public interface DismissCallback {
        void onDismiss(DialogFragment fragment);
    }

    private LoginViewModel loginViewModel;
    private FragmentMsbLoginBinding binding;

    /**
     * Null when the fragment is built with the no-argument constructor, so every use checks for
     * null first.
     */
    private DismissCallback dismissCallback;

    public MsbLoginFragment(DismissCallback dismissCallback) {
        this.dismissCallback = dismissCallback;
    }

    /**
     * Leaves dismissCallback null; Android uses this constructor when it recreates a fragment.
     */
    public MsbLoginFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle only takes effect before the dialog is built, so styling happens in onCreate
        // rather than later.
        applyStyle();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs here because the dialog and its window exist by this point; setupWindowAnimations
        // still checks for null.
        setupWindowAnimations();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentMsbLoginBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Locks the host activity to portrait while the form is visible; onDestroyView releases
        // the lock.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Scoped to this fragment, so a new dialog instance starts with a fresh login state; the
        // factory supplies the Application.
        loginViewModel = new ViewModelProvider(this, new ViewModelFactory(getActivity().getApplication()))
                .get(LoginViewModel.class);

        final EditText usernameEditText = binding.username;
        final EditText passwordEditText = binding.password;
        final Button loginButton = binding.login;

        // Prefills the username stored in encrypted settings, while the password field is cleared
        // each time the view is created.
        usernameEditText.setText(EncriptedSettings.readString(view.getContext(), "USERNAME_PREFS_KEY"));
        passwordEditText.setText(null);

        // The button is enabled only while the view model reports valid data, and a field error is
        // shown only when the state supplies a string resource for it.
        loginViewModel.getLoginFormState().observe(getViewLifecycleOwner(), loginFormState -> {
            if (loginFormState == null) {
                return;
            }
            loginButton.setEnabled(loginFormState.isDataValid());
            if (loginFormState.getUsernameError() != null) {
                usernameEditText.setError(getString(loginFormState.getUsernameError()));
            }
            if (loginFormState.getPasswordError() != null) {
                passwordEditText.setError(getString(loginFormState.getPasswordError()));
            }
        });

        // Loading shows the progress bar and hides the status row; Error shows the message with an
        // error icon; Success shows a confirmation, hides the keyboard and then dismisses the
        // dialog at once.
        loginViewModel.getLoginResult().observe(getViewLifecycleOwner(), loginResult -> {
            if (loginResult == null) {
                return;
            }
            if (loginResult instanceof Result.Error) {
                showLoginFailed(((Result.Error) loginResult).getError());
            } else if (loginResult instanceof Result.Success) {
                updateUiWithUser();
                closeAnimated();
            } else if (loginResult instanceof Result.Loading) {
                updateLoadingState(true);
                updateStatusViewsVisiblity(false);
            }
        });

        // Both fields share one watcher, so an edit to either field revalidates the pair together.
        TextWatcher afterTextChangedListener = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // ignore
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // ignore
            }

            @Override
            public void afterTextChanged(Editable s) {
                loginViewModel.loginDataChanged(usernameEditText.getText().toString(),
                        passwordEditText.getText().toString());

                // After a failed attempt, the first edit hides the stale error message and icon;
                // the stored result stays Error until the next login call.
                if (loginViewModel.getLoginResult().getValue() instanceof Result.Error) {
                    updateStatusViewsVisiblity(false);
                }
            }
        };
        usernameEditText.addTextChangedListener(afterTextChangedListener);
        passwordEditText.addTextChangedListener(afterTextChangedListener);

        // Returning false does not consume the action, so the editor's default Done handling still
        // runs after login starts.
        passwordEditText.setOnEditorActionListener((v, actionId, event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                loginViewModel.login(1, usernameEditText.getText().toString(),
                        passwordEditText.getText().toString());
            }
            return false;
        });

        loginButton.setOnClickListener(v ->
                loginViewModel.login(1, usernameEditText.getText().toString(),
                        passwordEditText.getText().toString()));

        // Each of the three links opens a page in the app's web view activity instead of inside
        // this dialog.
        binding.forgottenPassword.setOnClickListener(v ->
                ApplicationModel.startWebViewActivity(getActivity(),
                        "https://redirect.vendor.example/app-android/catalog/reset_password"));

        binding.msbCreateAccountButton.setOnClickListener(v ->
                ApplicationModel.startWebViewActivity(getActivity(),
                        "https://redirect.vendor.example/app-android/catalog-create-new-account"));

        binding.msbLearnMoreButton.setOnClickListener(v ->
                ApplicationModel.startWebViewActivity(getActivity(),
                        "https://redirect.vendor.example/app-android/catalog-getting-started"));

        // Initial state: no spinner, and the status views are visible but empty, because
        // updateStatusViewsVisiblity also clears their image and text.
        updateLoadingState(false);
        updateStatusViewsVisiblity(true);
    }

    /**
     * Without a tablet default display mode the dialog uses STYLE_NO_TITLE with the app theme;
     * otherwise the default dialog style stays. Returns early when no activity is attached.
     */
    private void applyStyle() {
        if (getActivity() == null) {
            return;
        }
        Application application = getActivity().getApplication();

        ApplicationModel applicationModel = ApplicationModel.getInstance(application);

        if (!applicationModel.defineTabletAsDefaultDisplayMode()) {
            setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppTheme);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (getActivity() != null) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    private void updateUiWithUser() {
        // updateStatusViewsVisiblity wipes the image and text, so it must run before the success
        // text and icon are set.
        updateLoadingState(false);
        updateStatusViewsVisiblity(true);

        binding.statusTextView.setText(R.string.msb_signin_succeed);
        binding.statusImageView.setImageResource(R.drawable.ic_gp_dialog_success);

        if (getActivity() != null) {
            hideKeyboardFrom(getActivity(), binding.getRoot());
        }
    }

    private void showLoginFailed(String errorString) {
        // Same order as updateUiWithUser: reset the status views first, then set the error text
        // and icon.
        updateLoadingState(false);
        updateStatusViewsVisiblity(true);

        binding.statusTextView.setText(errorString);
        binding.statusImageView.setImageResource(R.drawable.ic_gp_dialog_error);
    }

    private void hideKeyboardFrom(final Activity context, final View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Clears the image and text whatever the visibility, so callers set new content afterwards;
     * INVISIBLE keeps the row's space so the layout does not shift.
     */
    private void updateStatusViewsVisiblity(boolean statusVisible) {
        binding.statusImageView.setVisibility(statusVisible ? View.VISIBLE : View.INVISIBLE);
        binding.statusImageView.setImageDrawable(null);
        binding.statusTextView.setVisibility(statusVisible ? View.VISIBLE : View.INVISIBLE);
        binding.statusTextView.setText(null);
    }

    private void updateLoadingState(boolean showLoading) {
        // GONE rather than INVISIBLE, so the hidden progress bar takes no space.
        int loadingVisibility = showLoading?View.VISIBLE:View.GONE;
        binding.signInProgressBar.setVisibility(loadingVisibility);
    }

    private void closeAnimated() {
        // Only calls dismiss; onDismiss then notifies the callback.
        dismiss();
    }

    private void setupWindowAnimations() {
        // getDialog is null when the fragment is not shown as a dialog, and the window can also be
        // null, so both are checked.
        if (getDialog() != null && getDialog().getWindow() != null)
            getDialog().getWindow().setWindowAnimations(R.style.dialog_animation_slide);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The callback runs before the base class finishes the dismissal.
        if (dismissCallback != null) {
            dismissCallback.onDismiss(this);
        }
        super.onDismiss(dialog);
    }
}
