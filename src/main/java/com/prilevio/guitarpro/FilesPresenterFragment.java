/*
 * Lets the user browse the device's external storage roots and pick a Guitar Pro file to bring
 * into the app's file list. A spinner of storage roots selects currentPath, and each setPath call
 * builds a new FilesAdapter snapshot of a directory, updates the path label and remembers the
 * folder in lastDirectoryPath so a swipe refresh can reload it. Tapping a directory or the ".."
 * row navigates; tapping a file reads it whole, hands the bytes to FileListDataSource, and either
 * opens the returned filename or passes it to the preview listener. Read permission is requested
 * at most once per instance, and a grant reloads the selected root.
 */
package com.prilevio.guitarpro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.prilevio.guitarpro.application.GPApplication;
import com.prilevio.guitarpro.database.FileListDataSource;
import com.prilevio.guitarpro.fragments.ScorePreviewFragment;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Class in charge of file list visualization
 */
public class FilesPresenterFragment extends ListFragment
        implements FileListDataSource.FileListDataSourceCallback, AdapterView.OnItemSelectedListener {

    public static final String TYPE_FILES = "files";

    // Current path is the selected external storage root
    private String currentPath = "/";
    /**
     * Directory currently shown, which may lie below currentPath;
     * onFinishRefreshFileListDataSource reloads it after a refresh.
     */
    private String lastDirectoryPath = null;
    private static final int READ_EXTERNAL_STORAGE_REQUEST_CODE = 1;

    /**
     * Set on the first request so the checks in onCreate, onStart and onResume prompt the user at
     * most once for this instance, even after a denial.
     */
    private boolean permissionRequested = false;
    SwipeRefreshLayout swipeRefreshLayout = null;

    /**
     * Filled by setupExternalStorageList; the spinner adapter wraps this same list and
     * FilesAdapter.isRoot consults it.
     */
    private List<String> externalStorageRoots = new ArrayList<>();

    /*
      Interface to support dealing with selected score
     */
    ListPresenterFragment.OnScoreItemSelectedListener mListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Asks for permission before the first listing; until it is granted the listing can come
        // back empty, and onRequestPermissionsResult reloads it on a grant.
        chechReadExternalStoragePermission();

        Context baseContext = null;
        if (getActivity() != null) {
            baseContext = getActivity().getApplicationContext();
        }

        if (null != baseContext) {
            // The inflater has to be set before setPath, because FilesAdapter.getView inflates its
            // rows with it.
            inflater = (LayoutInflater) baseContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            setupExternalStorageList(baseContext);

            // Starts at the first storage root found; if none was found, the default "/" is listed
            // instead.
            if (!externalStorageRoots.isEmpty()) {
                currentPath = externalStorageRoots.get(0);
            }
            // onCreateView reads the path from the adapter installed here, so this call has to
            // come before the view is created.
            setPath(currentPath);
        }
    }

    @Override
    public void onResume() {
        chechReadExternalStoragePermission();
        super.onResume();
    }

    @Override
    public void onStart() {
        chechReadExternalStoragePermission();
        super.onStart();
    }

    public String getPath() {
        return ((FilesAdapter) getListAdapter()).getPath();
    }

    public boolean isRoot() {
        return ((FilesAdapter) getListAdapter()).isRoot();
    }

    public void setPath(String path) {
        // Each navigation replaces the adapter rather than updating it, because FilesAdapter lists
        // its directory only once, when constructed.
        setListAdapter(new FilesAdapter(path));
        View view = getView();
        // Before the view exists there is no label to update; onCreateView fills it from getPath
        // instead.
        if (null != view) {
            TextView pathTextView = (TextView) view.findViewById(R.id.pathTextView);
            pathTextView.setText(path);
        }
        lastDirectoryPath = path;
    }

    /*
        Called to have the fragment instantiate its user interface view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.files_presenter_fragment_layout, null);
        TextView pathTextView = (TextView) v.findViewById(R.id.pathTextView);
        pathTextView.setText(getPath());
        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs here rather than in onCreate because it needs the list view, which only exists once
        // the layout is inflated.
        disableOverScrollMode();
        setupSwipeRefreshLayout(view);
        setupExternalStorageRootsSpinner(view);

        ListView listView = getListView();
        listView.setDivider(null);
        listView.setDividerHeight(0);

        // Non-selectable footer at the end of the list
        View footerView = getLayoutInflater().inflate(R.layout.list_presenter_footer, listView, false);
        if (null != footerView) {
            listView.addFooterView(footerView, null, false);
        }
    }

    /*
        Notification from Activity that this Fragment has been attached.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // When the host does not implement the listener, mListener stays null: taps still open
        // files while preview is hidden, but do nothing while preview is shown.
        if (context instanceof ListPresenterFragment.OnScoreItemSelectedListener) {
            ListPresenterFragment.OnScoreItemSelectedListener callback = (ListPresenterFragment.OnScoreItemSelectedListener) context;
            try {
                mListener = callback;
            } catch (ClassCastException e) {
                throw new ClassCastException(callback.toString()
                        + " must implement OnScoreItemSelectedListener");
            }
        }
    }

    /**
     * Reports a file that could not be read or added, with a single Ok button that only dismisses
     * the dialog.
     */
    private void showErrorDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.Error);
        builder.setMessage(R.string.CannotReadFile);

        builder.setPositiveButton(R.string.Ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog infoDialog = builder.create();
        infoDialog.show();
    }

    private void disableOverScrollMode() {
        // Over-scroll is turned off only on Kindle Fire, via reflection on setOverScrollMode; any
        // failure is logged and the list keeps its default behaviour.
        if (GPApplication.isKindleFire()) {
            try {
                Method method = AbsListView.class.getMethod("setOverScrollMode", int.class);
                method.invoke(getListView(), 2); // 2 = OVER_SCROLL_NEVER
            } catch (Exception e) {
                Log.e(this.getClass().getName(), e.getClass().getName() + " " + e.getMessage());
            }
        }
    }

    /*
        Called when the user selects a item in the currently visible list.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // getItem already maps the position, so when a ".." row is present, position 0 yields the
        // parent directory.
        File file = (File) ((FilesAdapter) getListAdapter()).getItem(position);

        if (null != file) {
            if (file.isDirectory()) {
                // Entering a directory, or going up through "..", goes through setPath, which also
                // records the folder in lastDirectoryPath.
                setPath(file.getAbsolutePath());
            } else  {
                String filename = null;
                try {
                    // The whole file is read into memory and handed over as bytes together with
                    // its name.
                    FileInputStream fis = new FileInputStream(file);
                    byte[] buffer = new byte[fis.available()];
                    fis.read(buffer);
                    fis.close();
                    Activity activity = getActivity();
                    if (null != activity)
                        // Copies current file as it exists on the local file system to the FileListDataSource
                        filename = FileListDataSource.addDataWithContext(buffer, file.getName(), activity.getApplicationContext());
                    // filename stays null both when the activity is gone and when
                    // FileListDataSource returns no name; either way the error dialog is shown.
                    if (null != filename) {
                        // Show music sheet if preview is not enabled
                        if (!ScorePreviewFragment.previewIsShown) {
                            GPApplication.sharedInstance().openDocument(filename, getActivity(), false);
                        } else {
                            if (null != mListener) {
                                mListener.onScoreItemSelectedForPreview(filename);
                            }
                        }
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

    private void chechReadExternalStoragePermission() {
        // getContext is null before the fragment is attached, in which case the check waits for a
        // later lifecycle call.
        if (!permissionRequested && null != getContext()) {
            int readExternalStoragePermission = ContextCompat.checkSelfPermission(getContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
            if (PackageManager.PERMISSION_GRANTED != readExternalStoragePermission) {
                permissionRequested = true;
                requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, READ_EXTERNAL_STORAGE_REQUEST_CODE);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == READ_EXTERNAL_STORAGE_REQUEST_CODE && grantResults.length > 0) {
            Log.d(this.getClass().getName(), "permission status for request code " + requestCode + " " + grantResults[0]);
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A grant reloads the selected storage root, not lastDirectoryPath; a denial
                // leaves the current listing as it was.
                setPath(currentPath);
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void setupSwipeRefreshLayout(@NonNull View view) {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.listSwipeRefreshLayout);
        if (null != swipeRefreshLayout) {
            swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent);
            // The fragment itself is the refresh callback, so onFinishRefreshFileListDataSource
            // stops the spinner and reloads the folder.
            final FilesPresenterFragment callback = this;
            swipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                            // The Handler binds to the looper of the thread calling onRefresh, so
                            // the refresh runs on that same thread once this callback has
                            // returned.
                            Handler handler = new Handler();
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    FileListDataSource.refreshFileListWithLoadingScreen(null, callback);
                                }
                            });
                        }
                    }
            );
        }
    }

    private void setupExternalStorageRootsSpinner(@NonNull View view) {
        Context context = getContext();
        if (null != context) {
            Spinner externalStorageList = (Spinner) view.findViewById(R.id.externalStoragesList);

            if (null != externalStorageList) {
                // The adapter wraps externalStorageRoots, filled in onCreate, so spinner positions
                // match the list indices used in onItemSelected.
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                        android.R.layout.simple_spinner_item, externalStorageRoots);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

                externalStorageList.setAdapter(adapter);
                externalStorageList.setOnItemSelectedListener(this);
            }
        }
    }

    private void setupExternalStorageList(@NonNull Context context) {
        externalStorageRoots.clear();
        // Each entry is an app-specific folder on one storage volume, and entries can be null when
        // a volume is unavailable; the null checks below cover that.
        File[] directories = context.getExternalFilesDirs(null);
        for (File root: directories) {
            File parent = root;
            // Climbs to the first folder whose name contains "Android" and takes its parent as the
            // storage root. For /storage/emulated/0/Android/data/pkg/files the climb stops at
            // /storage/emulated/0/Android and /storage/emulated/0 is added. A path with no such
            // folder climbs to null and is skipped.
            while (null != parent && !parent.getName().contains("Android")) {
                parent = parent.getParentFile();
            }
            if (null != parent && null != parent.getParentFile()) {
                externalStorageRoots.add(parent.getParent());
            }
        }

        // No external storage available, let use the primary external storage
        // as the only root.
        if (externalStorageRoots.isEmpty()) {
            File pseudoRoot = Environment.getExternalStorageDirectory();
            if (null != pseudoRoot) {
                externalStorageRoots.add(pseudoRoot.getAbsolutePath());
            }
        }
    }

    @Override
    public void onFinishRefreshFileListDataSource() {
        // The refresh layout is only found in onViewCreated, hence the null check.
        if (null != swipeRefreshLayout) {
            swipeRefreshLayout.setRefreshing(false);
        }

        // Reload the directory currently viewed by the user
        if (null != lastDirectoryPath) {
            // Reloads the folder the user was viewing rather than the storage root, so a refresh
            // does not move them.
            setPath(lastDirectoryPath);
        }
    }

    // AdapterView.OnItemSelectedListener implementation

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Positions outside the list are ignored; otherwise the chosen root becomes currentPath
        // and is listed from its top.
        if (position >= 0 && position < externalStorageRoots.size()) {
            currentPath = externalStorageRoots.get(position);
            setPath(currentPath);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
        // Nothing to do
    }

    /*
        Private class adapter to show the file list
     */
    private class FilesAdapter implements ListAdapter {
        /**
         * Directory listed by this adapter; its parent is the target of the ".." row.
         */
        File pathFile = null;

        private String path = null;
        private File[] allFiles = null;
        private String message = null;

        /**
         * The directory is read once, here; the snapshot is not updated when the folder changes,
         * which is why refresh and navigation each build a new adapter.
         */
        FilesAdapter(String path) {
            setPath(path);
        }

        public String getPath() {
            return this.path;
        }

        public void setPath(String path) {
            this.path = path;
            this.pathFile = new File(this.path);
            // Accepts every directory, and files whose lower-cased name ends in .gp3, .gp4, .gp5,
            // .gpx or .gp; no other files appear.
            this.allFiles = pathFile.listFiles(new FileFilter() {
                @Override
                public boolean accept(File file) {
                if (file.isDirectory()) return true;
                    String name = file.getName().toLowerCase();
                    return name.endsWith(".gp3") ||
                            name.endsWith(".gp4") ||
                            name.endsWith(".gp5") ||
                            name.endsWith(".gpx") ||
                            name.endsWith(".gp");
                }
            });

            // listFiles returns null when the folder cannot be read
            if (null == this.allFiles) {
                // An empty array keeps allFiles non-null, so getCount, getItem and getView all
                // take their listing branch.
                this.allFiles = new File[0];
            }

            /*
             * Directories first, then alphabetical order
             */
            Arrays.sort(this.allFiles, new Comparator<File>() {
                // Names are compared with String.compareTo, which is case-sensitive, so within
                // each group "Zed.gp5" sorts before "abc.gp5".
                @Override
                public int compare(File lhs, File rhs) {
                    if (lhs.isDirectory() && rhs.isDirectory()) {
                        return lhs.getName().compareTo(rhs.getName());
                    } else if (lhs.isDirectory() && !rhs.isDirectory()) {
                        return -1;
                    } else if (!lhs.isDirectory() && rhs.isDirectory()) {
                        return 1;
                    } else {
                        return lhs.getName().compareTo(rhs.getName());
                    }
                }
            });
        }

        private boolean isRoot() {
            // True at the filesystem root, which has no parent, or when showing exactly the
            // selected storage root; only then is the ".." row left out. With currentPath
            // /storage/emulated/0, that folder counts as root but /storage/emulated/0/Music does
            // not.
            return this.pathFile.getParentFile() == null || (externalStorageRoots.contains(currentPath) && pathFile.getAbsolutePath().equals(currentPath));
        }

        @Override
        public int getCount() {
            // One extra row is counted for ".." when not at a root. For example a subfolder with 3
            // matching entries reports 4 rows, row 0 being the parent.
            return this.allFiles == null ? (this.message == null ? 0 : 1) : this.allFiles.length + (this.isRoot() ? 0 : 1);
        }

        @Override
        public Object getItem(int position) {
            if (this.allFiles == null)
                return null;
            // Off root, positions shift by one: position 0 returns the parent directory and
            // position n returns allFiles[n - 1].
            return this.isRoot() ? this.allFiles[position] :
                    (position == 0 ? this.pathFile.getParentFile() : this.allFiles[position - 1]);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled; a newly inflated row gets a ViewHolder in its tag so later calls
            // skip the findViewById lookups.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.file_item_layout, null);
                ViewHolder holder = new ViewHolder();
                convertView.setTag(holder);
                holder.folder = (ImageView) convertView.findViewById(R.id.folder_image_view);
                holder.name = (TextView) convertView.findViewById(R.id.filename_textview);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            if (this.allFiles == null) {
                holder.folder.setVisibility(View.INVISIBLE);
                holder.name.setText(this.message);
            } else {
                // isDir stays true for the ".." row, so it shows the folder icon like the other
                // directories.
                boolean isDir = true;
                String fileName;
                if (this.isRoot()) {
                    File file = this.allFiles[position];
                    fileName = file.getName();
                    isDir = file.isDirectory();
                } else {
                    if (position == 0) {
                        fileName = "..";
                    } else {
                        File file = this.allFiles[position - 1];
                        fileName = file.getName();
                        isDir = file.isDirectory();
                    }
                }
                holder.folder.setVisibility(isDir ? View.VISIBLE : View.INVISIBLE);
                holder.name.setText(fileName);
            }
            return convertView;
        }

        @Override
        public int getViewTypeCount() {
            return 1;
        }

        @Override
        public boolean hasStableIds() {
            // Ids are plain positions from getItemId, which differ between adapters, so they are
            // not declared stable.
            return false;
        }

        @Override
        public boolean isEmpty() {
            // Always false, so the list never switches to an empty view, even for a folder with no
            // matching entries.
            return false;
        }

        /**
         * Observers are not tracked because this adapter's listing never changes after
         * construction.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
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
        public int getItemViewType(int position) {
            return 0;
        }

        private class ViewHolder {
            public ImageView folder;
            public TextView name;
        }
    }

    /**
     * Set in onCreate from the application context and used by FilesAdapter.getView; it stays null
     * if onCreate ran without an activity.
     */
    protected LayoutInflater inflater;
}
