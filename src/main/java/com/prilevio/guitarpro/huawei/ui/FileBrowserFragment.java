/*
 * Lets the user browse device storage as a list of folders and score files and open one. Each
 * directory shown is a fresh FilesAdapter built by setPath, which also updates the path label and
 * records the directory in an activity-scoped FileBrowserViewModel. That view model also holds the
 * external storage roots and the current root path, which decides where the '..' entry is hidden.
 * Tapping a folder navigates into it, while tapping a file reads its bytes, stores them through
 * FileListDataSource and opens the resulting document id. A storage spinner, pull-to-refresh sync
 * and a storage-permission callback all lead back into setPath.
 */
package com.prilevio.guitarpro.huawei.ui;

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

import androidx.fragment.app.ListFragment;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.ViewModelProvider;

import com.prilevio.guitarpro.huawei.R;
import com.prilevio.guitarpro.huawei.application.ApplicationModel;
import com.prilevio.guitarpro.huawei.application.LibraryRepository;
import com.prilevio.guitarpro.huawei.data.Result;
import com.prilevio.guitarpro.huawei.data.filebrowser.FileBrowserViewModel;
import com.prilevio.guitarpro.huawei.databinding.FragmentFilesBrowserBinding;
import com.prilevio.guitarpro.huawei.recyclerview.AddModelClickCallback;
import com.prilevio.guitarpro.huawei.rendering.FontManager;
import com.prilevio.guitarpro.huawei.storage.FileListDataSource;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Arrays;

public class FileBrowserFragment extends ListFragment implements AdapterView.OnItemSelectedListener {
    /**
     * Set in onCreateView; used by the sync observer, the path label, the refresh layout and the
     * add button.
     */
    private FragmentFilesBrowserBinding binding;

    private FileBrowserViewModel viewModel;

    /**
     * Taken from the application context in setupExternalStorageRootDirectories and used by
     * FilesAdapter.getView, so that method must run before any rows are drawn.
     */
    private LayoutInflater inflater;

    @Override
    public void onResume() {
        // The permission check runs on every start and resume, so it is repeated whenever the
        // fragment becomes visible again.
        viewModel.chechReadExternalStoragePermission(this);
        super.onResume();
    }

    @Override
    public void onStart() {
        viewModel.chechReadExternalStoragePermission(this);
        super.onStart();
    }

    /**
     * Null until setPath has installed an adapter.
     */
    public String getPath() {
        FilesAdapter adapter = (FilesAdapter) getListAdapter();
        return adapter == null ? null : adapter.getPath();
    }

    public boolean isRoot() {
        FilesAdapter adapter = (FilesAdapter) getListAdapter();
        // False when no adapter is installed yet.
        return adapter != null && adapter.isRoot();
    }

    public void setPath(String path) {
        // A new adapter per directory, so the listing is reread from disk on every navigation,
        // spinner pick or sync.
        setListAdapter(new FilesAdapter(path));

        View view = getView();
        if (view != null) {
            TextView pathLabel = view.findViewById(R.id.pathTextView);
            pathLabel.setText(path);
        }

        // Recorded so the sync observer can restore this directory after a storage sync.
        viewModel.setLastDirectoryPath(path);
    }

    private void setupViewModel() {
        // Scoped to the activity, so the paths and storage roots are shared with anything else in
        // that activity using this view model and outlive this fragment's view.
        viewModel = new ViewModelProvider(requireActivity()).get(FileBrowserViewModel.class);

        // Any non-Success result shows the refresh indicator; Success hides it and reloads the
        // last directory so new files appear.
        viewModel.getSyncResult().observe(getViewLifecycleOwner(), result -> {
            if (result instanceof Result.Success) {
                binding.swiperefresh.setRefreshing(false);

                if (viewModel.getLastDirectoryPath() != null) {
                    setPath(viewModel.getLastDirectoryPath());
                }
            } else {
                binding.swiperefresh.setRefreshing(true);
            }
        });
    }

    void setupExternalStorageRootDirectories(Activity activity) {
        Context context = activity.getApplicationContext();

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Storage roots must be set up before the current path is chosen from them.
        viewModel.setupExternalStorageList(context);

        if (!viewModel.getExternalStorageRoots().isEmpty()) {
            // The first root becomes the current path; with no roots, the path the view model
            // already holds is used.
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
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        setupViewModel();

        if (getActivity() != null) {
            setupExternalStorageRootDirectories(getActivity());
        }

        binding.pathTextView.setText(getPath());

        if (getActivity() != null) {
            setupSwipeRefreshLayout(getActivity().getApplication());
        }

        setupExternalStorageRootsSpinner(v);

        ListView listView = getListView();
        listView.setDivider(null);
        listView.setDividerHeight(0);
        View footerView = getLayoutInflater().inflate(R.layout.list_presenter_footer, listView, false);
        if (footerView != null) {
            // Added as non-selectable, so the footer does not reach onListItemClick.
            listView.addFooterView(footerView, null, false);
        }

        // The add button goes through addModelClickCallback, which ignores taps unless the
        // fragment is at least started.
        binding.fab.setOnClickListener(view -> addModelClickCallback.onClick());
    }

    private void showErrorDialog(Context ctx) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(R.string.Error);
        builder.setMessage(R.string.CannotReadFile);

        builder.setPositiveButton(R.string.Ok,
                (dialog, id) -> dialog.dismiss());

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        FilesAdapter adapter = (FilesAdapter) getListAdapter();
        File file = (File) adapter.getItem(position);
        if (file != null) {
            if (file.isDirectory()) {
                setPath(file.getAbsolutePath());
            } else {
                try {
                    FileInputStream inputStream = new FileInputStream(file);
                    byte[] inputData = new byte[inputStream.available()];
                    inputStream.read(inputData);
                    inputStream.close();

                    String documentId = null;

                    Activity activity = getActivity();
                    if (activity != null) {
                        // The bytes and file name are stored through FileListDataSource; a null
                        // id, or no attached activity, leads to the error dialog instead of
                        // opening a document.
                        documentId = FileListDataSource.addDataWithContext(
                                inputData, file.getName(), activity.getApplication());
                    }

                    if (documentId != null) {
                        ApplicationModel.getInstance(activity.getApplication()).openDocument(documentId, getActivity());
                    } else {
                        showErrorDialog(getActivity());
                    }
                } catch (IOException e) {
                    // Read failures are logged and reported with the same error dialog.
                    Log.e("DEBUG", e.getMessage());
                    showErrorDialog(getActivity());
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only request code 1 is handled, and only a granted first result reloads the listing; the
        // reload uses the current root path, not the last visited directory.
        if (requestCode == 1 && grantResults.length > 0) {
            Log.d(getClass().getName(), "permission status for request code 1 " + grantResults[0]);
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                setPath(viewModel.getCurrentPath());
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private class FilesAdapter implements ListAdapter {
        /**
         * pathFile and allFiles are derived from path in setPath; once setPath has run, allFiles
         * is never null.
         */
        File pathFile = null;
        private String path = null;
        private File[] allFiles = null;

        FilesAdapter(String path) {
            setPath(path);
        }

        public String getPath() {
            return path;
        }

        public void setPath(String p) {
            path = p;
            pathFile = new File(path);
            // Keeps every directory and only files whose lower-cased name ends in .gp3, .gp4,
            // .gp5, .gpx or .gp; for example SONG.GP5 is kept and notes.txt is dropped.
            allFiles = pathFile.listFiles(pathname -> {
                if (pathname.isDirectory()) {
                    return true;
                }

                String pathLowerCase = pathname.getName().toLowerCase();
                return pathLowerCase.endsWith(".gp3") ||
                        pathLowerCase.endsWith(".gp4") ||
                        pathLowerCase.endsWith(".gp5") ||
                        pathLowerCase.endsWith(".gpx") ||
                        pathLowerCase.endsWith(".gp")
                        ;
            });

            // listFiles returns null when the path cannot be listed, such as when it is not a
            // directory or an I/O error occurs; an empty array keeps the count and index logic
            // working.
            if (allFiles == null) {
                allFiles = new File[0];
            }

            // Directories sort before files, each group by String.compareTo, which is
            // case-sensitive: folders b and A and file c.gp sort as A, b, c.gp.
            Arrays.sort(allFiles, (lhs, rhs) -> {
                if (lhs.isDirectory() && rhs.isDirectory()) {
                    return lhs.getName().compareTo(rhs.getName());
                } else if (lhs.isDirectory() && !rhs.isDirectory()) {
                    return -1;
                } else if (!lhs.isDirectory() && rhs.isDirectory()) {
                    return 1;
                } else {
                    return lhs.getName().compareTo(rhs.getName());
                }
            });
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
        public int getCount() {
            if (allFiles == null) {
                return 0;
            }
            // One extra slot for the '..' entry outside a root; for example three entries in a
            // subfolder give a count of 4.
            return allFiles.length + (isRoot() ? 0 : 1);
        }

        @Override
        public Object getItem(int position) {
            if (allFiles == null) {
                return null;
            }
            // Outside a root, position 0 is the parent and later positions shift down by one into
            // allFiles.
            if (isRoot()) {
                return allFiles[position];
            }
            if (position == 0) {
                return pathFile.getParentFile();
            } else {
                return allFiles[position - 1];
            }
        }

        private boolean isRoot() {
            // && binds tighter than ||: root when the directory has no parent, or when the view
            // model's current path is a storage root and this adapter shows exactly that path.
            // Example: with current path /storage/X as a root, /storage/X is root and
            // /storage/X/Music is not.
            return pathFile.getParentFile() == null ||
                    viewModel.getExternalStorageRoots().contains(viewModel.getCurrentPath()) &&
                            pathFile.getAbsolutePath().equals(viewModel.getCurrentPath());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Inflated with no parent, so the row root's layout parameters are not resolved
                // against the list.
                convertView = inflater.inflate(R.layout.file_item_layout, null);
                // The holder caches the two child views on the row's tag so recycled rows skip
                // findViewById.
                ViewHolder holder = new ViewHolder();
                convertView.setTag(holder);
                holder.folder = convertView.findViewById(R.id.folder_image_view);
                holder.name = convertView.findViewById(R.id.filename_textview);
            }
            ViewHolder holder = (ViewHolder) convertView.getTag();

            if (allFiles == null) {
                holder.folder.setVisibility(View.INVISIBLE);
            } else {
                String name;
                boolean folder;

                if (isRoot()) {
                    File file = allFiles[position];
                    name = file.getName();
                    folder = file.isDirectory();
                } else if (position == 0) {
                    name = "..";
                    folder = true;
                } else {
                    File file = allFiles[position - 1];
                    name = file.getName();
                    folder = file.isDirectory();
                }

                holder.folder.setVisibility(folder ? View.VISIBLE : View.INVISIBLE);
                holder.name.setText(name);

                holder.name.setTextColor(FontManager.getColorAttribute(getContext(), R.attr.colorOnSurface));
            }

            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        /**
         * No observers are kept, because a listing is fixed once built and each new listing
         * arrives as a new adapter through setListAdapter.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {

        }

        @Override
        public boolean isEmpty() {
            return false;
        }

        private class ViewHolder {
            public ImageView folder;
            public TextView name;
        }
    }

    /**
     * Acts only when the fragment is at least STARTED, and requires the host activity to be a
     * LibraryActivity.
     */
    private final AddModelClickCallback addModelClickCallback = () -> {
        if (getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
            ((LibraryActivity) requireActivity()).addScoreFile();
        }
    };

    private void setupSwipeRefreshLayout(Application application) {
        binding.swiperefresh.setColorSchemeResources(R.color.colorPrimary,
                R.color.colorSecondaryLight,
                R.color.colorSecondary,
                R.color.colorPrimaryDark);
        // A pull starts a storage sync; the indicator is cleared by the sync-result observer once
        // a Success arrives.
        binding.swiperefresh.setOnRefreshListener(() -> LibraryRepository.getInstance(application).syncStorage(0));
    }

    private void setupExternalStorageRootsSpinner(View view) {
        Context context = getContext();

        if (context != null) {
            Spinner spinner = view.findViewById(R.id.externalStoragesList);

            if (spinner != null) {
                // The spinner adapter is backed by the view model's storage root list.
                ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_item, viewModel.getExternalStorageRoots());
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                spinner.setAdapter(adapter);
                spinner.setOnItemSelectedListener(this);
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Checked against the root list before indexing it; a valid pick becomes the current path,
        // which also changes what isRoot treats as the top level.
        if (position >= 0 && position < viewModel.getExternalStorageRoots().size()) {
            viewModel.setCurrentPath(viewModel.getExternalStorageRoots().get(position));

            setPath(viewModel.getCurrentPath());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
