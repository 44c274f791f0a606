/*
 * Supplies the notepad list: a search query LiveData drives a switchMap that returns either every
 * notepad model or the repository's matches for the query. The other methods pass deletes, new
 * notepads, default titles and modification times straight to the shared LibraryRepository.
 */
package com.prilevio.guitarpro.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Transformations;

import com.prilevio.guitarpro.application.LibraryRepository;
import com.prilevio.guitarpro.data.model.DataModel;
import com.prilevio.guitarpro.data.model.NotePadDataModel;
import com.prilevio.guitarpro.scorestructure.Score;

import java.util.List;

public class NotePadViewModel extends AndroidViewModel {

    private final LibraryRepository repository;

    private final LiveData<List<DataModel>> models;

    private final MutableLiveData<String> searchQuery = new MutableLiveData<>();

    public NotePadViewModel(@NonNull final Application application) {
        super(application);
        this.repository = LibraryRepository.getInstance(application);
        this.models = Transformations.switchMap(searchQuery, query -> {
            // Null and empty both mean no search, so clearing the query restores the full list.
            if (TextUtils.isEmpty(query)){
                return repository.getNotePadDataModels();
            } else {
                return repository.getFilteredNotePadDataModels(query);
            }
        });
        // Seeds the query so that models emits the full list as soon as it is observed.
        setSearchQuery(null);
    }

    public LiveData<List<DataModel>> getModels(){
        return this.models;
    }

    public void setSearchQuery(final String query){
        searchQuery.setValue(query);
    }

    public boolean hasSearchQuery(){
        return !TextUtils.isEmpty(searchQuery.getValue());
    }

    /**
     * Deletes by id, so only the id of the given model matters.
     */
    public void delete(final NotePadDataModel notePadDataModel){
        repository.deleteNotePad(notePadDataModel.getId());
    }

    public String getNextUntitledTitle(){
        return repository.getNextDefaultNotePadTitle();
    }

    public long createAndInsertNotePad(Score score){
        return repository.createAndInsertNotePad(score);
    }

    public void updateModificationTime(long id){
        repository.updateModificationTime(id);
    }
}
