/*
 * Builds the app's ViewModels that need the Application: create checks the requested class against
 * six known types in order and calls the matching constructor with the stored application,
 * otherwise deferring to NewInstanceFactory, which uses a no-argument constructor.
 */
package com.prilevio.guitarpro.viewmodel;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.prilevio.guitarpro.data.filebrowser.FileBrowserViewModel;
import com.prilevio.guitarpro.data.login.LoginViewModel;
import com.prilevio.guitarpro.data.msb.FreeTabOfDayViewModel;
import com.prilevio.guitarpro.data.player.PlayerViewModel;

public class ViewModelFactory extends ViewModelProvider.NewInstanceFactory {

    private final Application application;

    public ViewModelFactory(Application application) {
        this.application = application;
    }

    @NonNull
    @Override
    @SuppressWarnings("unchecked")
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass) {
        // The test passes when the requested class is the candidate or a supertype of it, so a
        // request for a shared supertype such as ViewModel gets the first match, LibraryViewModel.
        if (modelClass.isAssignableFrom(LibraryViewModel.class)) {
            return (T) new LibraryViewModel(application);
        }
        if (modelClass.isAssignableFrom(NotePadViewModel.class)) {
            return (T) new NotePadViewModel(application);
        }
        if (modelClass.isAssignableFrom(LoginViewModel.class)) {
            return (T) new LoginViewModel(application);
        }
        if (modelClass.isAssignableFrom(PlayerViewModel.class)) {
            return (T) new PlayerViewModel(application);
        }
        if (modelClass.isAssignableFrom(FreeTabOfDayViewModel.class)) {
            return (T) new FreeTabOfDayViewModel(application);
        }
        if (modelClass.isAssignableFrom(FileBrowserViewModel.class)) {
            return (T) new FileBrowserViewModel(application);
        }
        return super.create(modelClass);
    }
}
