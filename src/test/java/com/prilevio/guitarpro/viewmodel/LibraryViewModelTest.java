package com.prilevio.guitarpro.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.LibraryRepository;
import com.prilevio.guitarpro.data.Result;
import com.prilevio.guitarpro.data.model.DataModel;
import com.prilevio.guitarpro.data.model.ScoreDataModel;
import com.prilevio.guitarpro.testutil.LiveDataValue;
import com.prilevio.guitarpro.testutil.Singletons;
import com.prilevio.guitarpro.testutil.LibraryFiles;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LibraryViewModelTest {

    @Before
    public void freshProcess() {
        Singletons.reset();
    }

    @Test
    public void songsOfTheDeviceAreListedWithoutSectionHeader() {
        LibraryFiles.add(RuntimeEnvironment.getApplication(), R.raw.funky, "funky.gpx");
        LibraryRepository.getInstance(RuntimeEnvironment.getApplication()).syncStorage(0);

        LibraryViewModel viewModel = new LibraryViewModel(RuntimeEnvironment.getApplication());
        viewModel.setLocation(0);
        viewModel.setDisplay(AnnotationDisplay.SONG);
        Result<List<DataModel>> result = LiveDataValue.await(viewModel.getModels(),
                r -> r instanceof Result.Success && !((Result.Success<List<DataModel>>) r).getData().isEmpty());
        List<DataModel> items = ((Result.Success<List<DataModel>>) result).getData();
        assertEquals(1, items.size());
        assertEquals("Funky", ((ScoreDataModel) items.get(0)).getTitle());
    }

    @Test
    public void unknownLocationGivesError() {
        LibraryViewModel viewModel = new LibraryViewModel(RuntimeEnvironment.getApplication());
        viewModel.setLocation(2);
        viewModel.setDisplay(AnnotationDisplay.ARTIST);
        assertTrue(LiveDataValue.await(viewModel.getModels()) instanceof Result.Error);
    }
}
