/*
 * Lists directories and Guitar Pro score files under the device's external storage roots, lets the
 * user walk through them, and opens a picked score by copying its bytes into the app's file list.
 * Each setPath call builds a new FilesAdapter snapshot, updates the path label and saves the
 * directory in an activity-scoped view model. A spinner switches storage roots, swipe-to-refresh
 * starts a local storage sync whose success re-applies the last directory, and a granted result
 * for permission request code 1 reloads the current path. setupViewModel must run before any
 * setPath call, because setPath writes to the view model.
 */
package com.prilevio.guitarpro.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.ListFragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import com.prilevio.guitarpro.R;
import com.prilevio.guitarpro.application.ApplicationModel;
import com.prilevio.guitarpro.application.LibraryRepository;
import com.prilevio.guitarpro.data.Result;
import com.prilevio.guitarpro.data.filebrowser.FileBrowserViewModel;
import com.prilevio.guitarpro.data.model.AnnotationLocation;
import com.prilevio.guitarpro.databinding.FragmentFilesBrowserBinding;
import com.prilevio.guitarpro.recyclerview.AddModelClickCallback;
import com.prilevio.guitarpro.rendering.FontManager;
import com.prilevio.guitarpro.storage.FileListDataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * Display files. Provide callback to add GP files.
 */
public class FileBrowserFragment extends ListFragment implements AdapterView.OnItemSelectedListener {

    private FragmentFilesBrowserBinding binding;
    private LayoutInflater inflater;
    private FileBrowserViewModel viewModel;

    /**
     * Runs the add-score action only when the fragment is at least STARTED, so a click that
     * arrives while it is stopped is dropped; the cast requires the host activity to be a
     * LibraryActivity.
     */
    private final AddModelClickCallback addModelClickCallback = () -> {
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            ((LibraryActivity) requireActivity()).addScoreFile();
        }
    };

    @Override
    public void onResume() {
        // The permission check runs on both start and resume, so it repeats whenever the fragment
        // comes back to the foreground.
        viewModel.chechReadExternalStoragePermission(this);
        super.onResume();
    }

    @Override
    public void onStart() {
        viewModel.chechReadExternalStoragePermission(this);
        super.onStart();
    }

    /**
     * Returns null until an adapter has been set.
     */
    public String getPath() {
        FilesAdapter adapter = (FilesAdapter) getListAdapter();
        return adapter != null ? adapter.getPath() : null;
    }

    public boolean isRoot() {
        FilesAdapter adapter = (FilesAdapter) getListAdapter();
        return adapter != null && adapter.isRoot();
    }

    /**
     * Replaces the whole adapter instead of refreshing it, because FilesAdapter ignores data-set
     * observers and cannot announce changes. The label is updated only once the view exists, and
     * the path is always stored as the directory to restore after a sync.
     */
    public void setPath(String path) {
        setListAdapter(new FilesAdapter(path));
        View view = getView();
        if (view != null) {
            TextView pathTextView = view.findViewById(R.id.pathTextView);
            pathTextView.setText(path);
        }
        viewModel.setLastDirectoryPath(path);
    }

    private void setupViewModel() {
        // Scoped to the activity, so the current and last directory outlive this fragment's view.
        viewModel = new ViewModelProvider(requireActivity())
                .get(FileBrowserViewModel.class);
        // Success stops the refresh indicator and reloads the last directory so newly synced files
        // appear; any other result, including an error, keeps the indicator showing.
        viewModel.getSyncResult().observe(getViewLifecycleOwner(), result -> {
                    if (result instanceof Result.Success) {
                        binding.swipeRefresh.setRefreshing(false);
                        // Refresh view UI
                        if (viewModel.getLastDirectoryPath() != null)
                            setPath(viewModel.getLastDirectoryPath());
                    } else {
                        binding.swipeRefresh.setRefreshing(true);
                    }
                }
        );
    }

        /**
         * Stores the application-context inflater that FilesAdapter.getView uses, so this must run
         * before the list draws. When at least one storage root exists, the first becomes the
         * current path; otherwise the view model's existing current path is loaded.
         */
        void setupExternalStorageRootDirectories(Activity activity) {
        Context context = activity.getApplicationContext();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewModel.setupExternalStorageList(context);
        if (!viewModel.getExternalStorageRoots().isEmpty()) {
            viewModel.setCurrentPath(viewModel.getExternalStorageRoots().get(0));
        }
        setPath(viewModel.getCurrentPath());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = FragmentFilesBrowserBinding.inflate(inflater, container, false);
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: the view model must exist before the storage setup below, which reads it
        // and calls setPath.
        setupViewModel();
        if (getActivity() != null) {
            this.setupExternalStorageRootDirectories(getActivity());
        }
        binding.pathTextView.setText(getPath());

        if (getActivity() != null) {
            setupSwipeRefreshLayout(getActivity().getApplication());
        }
        setupExternalStorageRootsSpinner(view);

        ListView listView = getListView();
        listView.setDivider(null);
        listView.setDividerHeight(0);

        // The footer is added as not selectable, so taps on it never reach onListItemClick.
        View listFooter = getLayoutInflater().inflate(R.layout.list_presenter_footer, listView, false);
        if (listFooter != null) {
            listView.addFooterView(listFooter, null, false);
        }

        // Goes through the callback so its lifecycle check also applies to the button.
        binding.fab.setOnClickListener(v -> addModelClickCallback.onClick());
    }

    /**
     * One-button dialog shared by read failures and import failures.
     */
    private void showErrorDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.Error);
        builder.setMessage(R.string.CannotReadFile);
        builder.setPositiveButton(R.string.Ok, (dialog, id) -> dialog.dismiss());
        builder.create().show();
    }

    /**
     * Positions go through adapter.getItem, so in a non-root directory position 0 is the parent
     * and a tap there navigates up. A file is read whole into memory, copied into the app's list
     * under its own name, then opened by the name that call returns; a null name or an IOException
     * shows the error dialog.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        FilesAdapter adapter = (FilesAdapter) getListAdapter();
        File selected = (File) adapter.getItem(position);
        if (selected != null) {
            if (selected.isDirectory()) {
                setPath(selected.getAbsolutePath());
            } else {
                try {
                    byte[] data;
                    try (FileInputStream stream = new FileInputStream(selected)) {
                        data = new byte[stream.available()];
                        //noinspection ResultOfMethodCallIgnored
                        stream.read(data);
                    }

                    Activity activity = getActivity();
                    String filename = null;
                    if (activity != null) {
                        // filename stays null when the fragment is detached, which leads to the
                        // error dialog.
                        filename = FileListDataSource.addDataWithContext(data, selected.getName(), activity.getApplication());
                    }
                    if (filename != null) {
                        ApplicationModel.getInstance(activity.getApplication()).openDocument(filename,getActivity());
                    } else {
                        showErrorDialog(getActivity());
                    }

                } catch (IOException e) {
                    Log.e("DEBUG", e.getMessage());
                    showErrorDialog(getActivity());
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Only request code 1 is handled; on a grant the current directory is listed again so it
        // reflects the newly readable storage.
        switch (requestCode) {
            case 1 : {
                if (grantResults.length > 0) {
                    Log.d(getClass().getName(),"permission status for request code 1 "+ grantResults[0]);
                    if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        setPath(viewModel.getCurrentPath());
                    }
                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Adapter over a filtered, sorted snapshot of one directory, taken when it is built. Outside a
     * root it puts an extra ".." row first for the parent, so list positions are one ahead of
     * allFiles indexes.
     */
    private class FilesAdapter implements ListAdapter {

        File pathFile = null;
        private String path = null;
        private File[] allFiles = null;

        FilesAdapter(String path) {
            setPath(path);
        }

        public String getPath() {
            return path;
        }

        /**
         * Keeps every directory plus files whose lowercase name ends in .gp3, .gp4, .gp5, .gpx or
         * .gp. listFiles gives null for an unreadable or non-directory path, which is turned into
         * an empty array.
         */
        public void setPath(String path) {
            this.path = path;
            pathFile = new File(path);
            allFiles = pathFile.listFiles(
                    file -> {
                        if (file.isDirectory())
                            return true;
                        String name = file.getName().toLowerCase();
                        return name.endsWith(".gp3") ||
                                name.endsWith(".gp4") ||
                                name.endsWith(".gp5") ||
                                name.endsWith(".gpx") ||
                                name.endsWith(".gp");
                    });
            if (allFiles == null)
                allFiles = new File[0];
            // Directories come first, then files, each group ordered by case-sensitive
            // String.compareTo. For example, directories "b" and "A" and the file "c.gp" sort as
            // A, b, c.gp, because uppercase letters sort before lowercase ones.
            Arrays.sort(allFiles, (lhs, rhs) -> {
                if (lhs.isDirectory() && rhs.isDirectory())
                    return lhs.getName().compareTo(rhs.getName());
                if (lhs.isDirectory() && !rhs.isDirectory())
                    return -1;
                if (!lhs.isDirectory() && rhs.isDirectory())
                    return 1;
                return lhs.getName().compareTo(rhs.getName());
            });
        }

        /**
         * Root means the path has no parent, or it is exactly the current path and that path is
         * one of the storage roots. With a storage root as the current path, that root shows no
         * ".." row, but its subdirectories still do.
         */
        private boolean isRoot() {
             return (pathFile.getParentFile() == null ||
                     (viewModel.getExternalStorageRoots().contains(viewModel.getCurrentPath())
                        && pathFile.getAbsolutePath().equals(viewModel.getCurrentPath())));
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public boolean isEnabled(int position) {
            return true;
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public int getCount() {
            if (allFiles == null)
                return 0;
            // Adds the ".." row outside a root; for example, three entries in a subdirectory give
            // a count of 4.
            return allFiles.length + ((isRoot()) ? 0 : 1);
        }

        @Override
        public Object getItem(int position) {
            if (allFiles == null)
                return null;
            if (isRoot())
                return allFiles[position];

            // The ".." row maps to the parent directory; every later row is shifted back by one.
            if (position == 0)
                return pathFile.getParentFile();
            return allFiles[position - 1];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * Uses the same position mapping as getItem, so the row text always matches what a tap
         * opens.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Relies on the inflater field set in setupExternalStorageRootDirectories.
                convertView = inflater.inflate(R.layout.file_item_layout, null);
                FileBrowserFragment.FilesAdapter.ViewHolder holder = new FileBrowserFragment.FilesAdapter.ViewHolder();
                convertView.setTag(holder);
                holder.folder = convertView.findViewById(R.id.folder_image_view);
                holder.name = convertView.findViewById(R.id.filename_textview);
            }
            FileBrowserFragment.FilesAdapter.ViewHolder holder = (FileBrowserFragment.FilesAdapter.ViewHolder) convertView.getTag();
            if (allFiles == null) {
                holder.folder.setVisibility(View.INVISIBLE);
            } else {
                final File file;
                boolean isDirectory;
                String filename;
                if (isRoot()) {
                    file = allFiles[position];
                    filename = file.getName();
                    isDirectory = file.isDirectory();
                } else if (position == 0) {
                    filename = "..";
                    isDirectory = true;
                } else {
                    file = allFiles[position - 1];
                    filename = file.getName();
                    isDirectory = file.isDirectory();
                }
                holder.folder.setVisibility(isDirectory ? View.VISIBLE : View.INVISIBLE);
                holder.name.setText(filename);
                // The text color is read from the current theme's colorOnSurface attribute each
                // time a row is bound.
                int color = FontManager.getColorAttribute(FileBrowserFragment.this.getContext(), R.attr.colorOnSurface);
                holder.name.setTextColor(color);
            }
            return convertView;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean isEmpty() {
            // Reports non-empty even when the directory has no entries.
            return false;
        }

        private class ViewHolder {
            public ImageView folder;
            public TextView name;
        }
    }

    /**
     * A pull starts a local storage sync; the sync-result observer in setupViewModel clears the
     * indicator and reloads the directory.
     */
    private void setupSwipeRefreshLayout(Application application) {
        binding.swipeRefresh.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.colorSecondaryLight,
                R.color.colorSecondary,
                R.color.colorPrimaryDark);

        binding.swipeRefresh.setOnRefreshListener(() ->
            LibraryRepository.getInstance(application).syncStorage(AnnotationLocation.LOCAL)
        );
    }

    private void setupExternalStorageRootsSpinner(View view) {
        Context context = getContext();
        if (context != null) {
            Spinner externalStorageListSpinner = view.findViewById(R.id.externalStoragesList);
            if (externalStorageListSpinner != null) {
                // The spinner shows the same roots list the view model holds, so spinner positions
                // index directly into getExternalStorageRoots.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, viewModel.getExternalStorageRoots());
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                externalStorageListSpinner.setAdapter(adapter);
                // A Spinner also reports its first selection after layout, which loads the first
                // root again.
                externalStorageListSpinner.setOnItemSelectedListener(this);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The bounds check skips any position outside the roots list.
        if (position >= 0 && position < viewModel.getExternalStorageRoots().size()) {
            String currentPath = viewModel.getExternalStorageRoots().get(position);
            viewModel.setCurrentPath(currentPath);
            setPath(viewModel.getCurrentPath());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }
}
