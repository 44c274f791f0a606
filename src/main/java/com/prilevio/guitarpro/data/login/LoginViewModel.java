/*
 * Backs a sign-in screen with two LiveData streams: the form's validation state, recomputed on
 * each edit, and the outcome of a sign-in attempt. loginDataChanged turns the typed fields into
 * string-resource errors. login sends the credentials and a data-source number to the
 * LibraryRepository singleton and publishes whatever its callback reports.
 */
package com.prilevio.guitarpro.data.login;

import android.app.Application;
import android.content.Context;
import android.util.Patterns;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.LibraryRepository;
import com.prilevio.guitarpro.data.Result;
import com.prilevio.guitarpro.data.model.UserModel;

/**
 * Sign-in form of an online storage: checks the typed credentials and signs in through the
 * repository.
 */
public class LoginViewModel extends AndroidViewModel {

    /**
     * Has no value until loginDataChanged runs for the first time.
     */
    private final MutableLiveData<LoginFormState> loginFormState = new MutableLiveData<>();
    /**
     * Observers see Loading first, then Success or Error as the repository callback reports.
     */
    private final MutableLiveData<Result<UserModel>> loginResult = new MutableLiveData<>();

    public LoginViewModel(@NonNull Application application) {
        super(application);
    }

    public LiveData<LoginFormState> getLoginFormState() {
        return loginFormState;
    }

    public LiveData<Result<UserModel>> getLoginResult() {
        return loginResult;
    }

    /**
     * Publishes Loading, then Success with the user or Error with the server's message.
     */
    public void login(int fileDataSource, String username, String password) {
        // Loading is published before the repository is called, so the screen can show progress
        // while it waits.
        loginResult.setValue(new Result.Loading<>(null));
        // fileDataSource is passed on unchanged; this class does not interpret it.
        LibraryRepository.getInstance(getApplication()).signIn(fileDataSource, username, password,
                new LoginResultCallback() {
                    @Override
                    public void didSucceed(Context ctx, UserModel userModel) {
                        loginResult.setValue(new Result.Success<>(userModel));
                    }

                    @Override
                    public void didFail(Context ctx, String errorMessage) {
                        loginResult.setValue(new Result.Error<>(errorMessage));
                    }
                });
    }

    public void loginDataChanged(String username, String password) {
        // Each field is checked on its own. For example, a valid address with a blank password
        // gives only a password error, and isDataValid is then false.
        Integer usernameError = isUserNameValid(username) ? null : R.string.invalid_username;
        Integer passwordError = isPasswordValid(password) ? null : R.string.invalid_password;
        loginFormState.setValue(new LoginFormState(usernameError, passwordError));
    }

    /**
     * The account is an e-mail address.
     */
    private static boolean isUserNameValid(String username) {
        // A null value, or anything the platform e-mail pattern rejects (such as a name without an
        // @), gives R.string.invalid_username.
        return username != null && Patterns.EMAIL_ADDRESS.matcher(username).matches();
    }

    private static boolean isPasswordValid(String password) {
        return password != null && !password.isEmpty();
    }
}
