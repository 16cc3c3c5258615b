/*
 * Lists the PDF files the media store knows of on external storage, grouped into one OneFolderView
 * per parent folder, and opens a tapped file in TextPdfActivity. createViews queries the store,
 * buckets the rows by directory in mFolderFilesList and builds the views from that list. A refresh
 * clears both, runs PdfScanner on a background thread, and lets the scanner's completion reports
 * trigger a rebuild through the handler. Those reports also start CleaningService at most once per
 * cleaning period. A long tap opens a dialog fragment that offers to open the file in another app.
 */
package jp.zalrevan.pdf.reader.fumiko.main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.Files;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;

import jp.zalrevan.pdf.reader.fumiko.R;
import jp.zalrevan.pdf.reader.fumiko.actionbar.ActionBarHelper;
import jp.zalrevan.pdf.reader.fumiko.custom.OneFolderView;
import jp.zalrevan.pdf.reader.fumiko.service.CleaningService;
import jp.zalrevan.pdf.reader.fumiko.task.scanner.PdfScanner;
import jp.zalrevan.pdf.reader.fumiko.util.DialogCreator;
import jp.zalrevan.pdf.reader.fumiko.util.MediaStoreUtil;

public class FileListActivity extends Activity {

    private static final int WHAT_REFRESH_END = 0x01;
    /**
     * Three minutes in milliseconds.
     */
    private static final long CLEANING_PERIOD = 3 * 60 * 1000l;
    private static final int DIALOG_ABOUT_ID = 0x0001;

    private class FolderFiles {
        public String folderPath;
        public ArrayList<OneFolderView.FileData> fileDataList;
    }

    private final ActionBarHelper mActionBarHelper = ActionBarHelper
            .createInstance(this);

    /**
     * Created while the activity is constructed, so handleMessage runs on that thread's looper and
     * may touch views; the scanner callback only posts messages to it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
            case WHAT_REFRESH_END:
                mActionBarHelper.setRefreshActionItemState(false);
                // Scan reports more than 200 ms apart rebuild more than once, and each rebuild
                // replaces what the one before it built.
                ((LinearLayout) findViewById(R.id.parentViewId)).removeAllViews();
                // queryPdfFiles appends to this list. Without the clear, files would be added
                // again to the groups left from the last build and would show twice.
                mFolderFilesList.clear();
                createViews();
                break;
            }
        }
    };

    private Context mContext;
    private ArrayList<FolderFiles> mFolderFilesList = new ArrayList<FolderFiles>();
    /**
     * Zero until the first cleaning run, so the first scan report after launch always starts the
     * service.
     */
    private long mLastCleanUpTime;
    private DialogFragment mDialog;

    private OneFolderView.OnFileClickListener mListener = new OneFolderView.OnFileClickListener() {

        @Override
        public void onFileClicked(String filePath) {
            Intent intent = new Intent(FileListActivity.this,
                    TextPdfActivity.class);
            Uri data = Uri.parse("file://" + filePath);
            intent.setData(data);
            startActivity(intent);
        }

        @Override
        public boolean onFileLongClicked(String filePath) {
            showLongTapDialog(filePath);
            return true;
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(R.layout.file_list_activity);
        createViews();
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        Dialog dialog = null;

        switch (id) {
        case DIALOG_ABOUT_ID:
            dialog = DialogCreator.createAboutDialog(this);
            break;
        }
        return dialog;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Dismisses the long-tap dialog before the state is saved, so it is not left open across
        // the save.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        super.onSaveInstanceState(outState);
    }

    private void createViews() {
        queryPdfFiles();
        LinearLayout parent = (LinearLayout) findViewById(R.id.parentViewId);
        generateFolderView(parent);
    }

    private void generateFolderView(LinearLayout parent) {
        for (FolderFiles ff : mFolderFilesList) {
            OneFolderView folderView = new OneFolderView(this, ff.folderPath,
                    mListener);
            for (OneFolderView.FileData data : ff.fileDataList) {
                folderView.addData(data);
            }
            parent.addView(folderView);
        }
    }

    /**
     * Skips rows whose file no longer exists or is a directory. The remaining rows are grouped by
     * parent directory, with groups in the order the cursor first meets each folder and files in
     * cursor order. A null or empty cursor leaves the list unchanged, and the cursor is closed in
     * finally even if reading throws.
     */
    private void queryPdfFiles() {
        Cursor cur = null;
        try {
            cur = MediaStoreUtil.queryExternalPdf(this);

            if (cur != null && cur.moveToFirst()) {
                int pathIndex = cur.getColumnIndex(Files.FileColumns.DATA);
                int modifiedIndex = cur.getColumnIndex(Files.FileColumns.DATE_MODIFIED);
                int sizeIndex = cur.getColumnIndex(Files.FileColumns.SIZE);

                do {
                    String path = cur.getString(pathIndex);
                    long modified = cur.getLong(modifiedIndex);
                    int size = cur.getInt(sizeIndex);

                    File f = new File(path);
                    if (!f.exists() || f.isDirectory()) {
                        continue;
                    }

                    FolderFiles ff = findBelongGroup(path);
                    if (ff == null) {
                        ff = registerNewGroup(path);
                    }

                    OneFolderView.FileData data = new OneFolderView.FileData();
                    data.fileName = path.substring(path.lastIndexOf('/') + 1);
                    data.modified = modified * 1000l; // modified value is second
                    data.fileSize = size;
                    ff.fileDataList.add(data);

                } while (cur.moveToNext());
            }
        } finally {
            if (cur != null) {
                cur.close();
            }
        }
    }

    /**
     * Matches on everything before the last slash, so /sdcard/doc/a.pdf belongs to the group
     * /sdcard/doc. The list is searched linearly, and null means no group exists yet.
     */
    private FolderFiles findBelongGroup(String filePath) {

        if (filePath == null) {
            return null;
        }

        FolderFiles ff = null;
        int end = filePath.lastIndexOf('/');
        String dirPath = filePath.substring(0, end);

        for (FolderFiles data : mFolderFilesList) {
            if (dirPath.equals(data.folderPath)) {
                ff = data;
                break;
            }
        }

        return ff;

    }

    /**
     * Uses the same directory rule as findBelongGroup. If the two rules differed, a file's group
     * would never be found and a new group would be made for every file.
     */
    private FolderFiles registerNewGroup(String filePath) {
        FolderFiles data = new FolderFiles();
        data.fileDataList = new ArrayList<OneFolderView.FileData>();
        mFolderFilesList.add(data);

        int end = filePath.lastIndexOf('/');
        String dirPath = filePath.substring(0, end);
        data.folderPath = dirPath;

        return data;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.file_list_activity_menu, menu);
        mActionBarHelper.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every branch still passes the item on to the superclass and returns its result. The
        // about item goes through the managed-dialog path handled by onCreateDialog above.
        switch (item.getItemId()) {
        case R.id.menu_refresh:
            startRefresh();
            break;
        case R.id.menu_about:
            showDialog(DIALOG_ABOUT_ID);
            break;

        case R.id.menu_apps:
            Uri uri = Uri
                    .parse("https://play.google.com/store/apps/developer?id=Sample+Developer");
            Intent i = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(i);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Views and groups are emptied at once, and the refresh icon keeps spinning until the
     * handler's rebuild turns it off. The scan itself runs off the UI thread.
     */
    private void startRefresh() {
        mActionBarHelper.setRefreshActionItemState(true);

        LinearLayout parent = (LinearLayout) findViewById(R.id.parentViewId);
        parent.removeAllViews();
        mFolderFilesList.clear();

        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {

                PdfScanner scanner = new PdfScanner(mContext,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {
                                // Each report cancels the pending rebuild and schedules a new one
                                // 200 ms later. A burst of reports arriving closer together than
                                // that yields a single rebuild after the last one.
                                mHandler.removeMessages(WHAT_REFRESH_END);
                                mHandler.sendEmptyMessageDelayed(
                                        WHAT_REFRESH_END, 200);
                                startCleaningTaskIfNeed();
                            }
                        });
                scanner.executePdfScan();
            }
        });
        thread.start();
    }

    private void startCleaningTaskIfNeed() {
        long now = System.currentTimeMillis();
        // Compared against the last start time T: reports before T plus three minutes start
        // nothing, and the first at or after it starts the service again and moves T to now.
        if ((now - mLastCleanUpTime) >= CLEANING_PERIOD) {
            Intent intent = new Intent(mContext, CleaningService.class);
            intent.setAction(CleaningService.ACTION_DELETE_UNNEEDED_RECORDES);
            startService(intent);

            mLastCleanUpTime = now;
        }

    }

    private void showLongTapDialog(String filePath) {
        FragmentManager manager = getFragmentManager();
        mDialog = new LongClickDialogFragment(filePath);
        mDialog.show(manager, "dialog");
    }

    private class LongClickDialogFragment extends DialogFragment {

        private String mFilePath;

        public LongClickDialogFragment(String filePath) {
            mFilePath = filePath;
        }

        /**
         * Returns the text after the last slash, the whole string when there is no slash, and an
         * empty title for null.
         */
        private String createTitle(String filePath) {
            String ret = filePath;
            if (ret == null) {
                ret = "";
            } else {
                int start = filePath.lastIndexOf('/');
                if (start != -1) {
                    ret = filePath.substring(start + 1);
                }
            }
            return ret;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Index 0 is the only item; choosing it asks any app to view the file as
            // application/pdf.
            String[] items = new String[] { getString(R.string.dialog_open_in_other_apps), };

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(createTitle(mFilePath));
            builder.setNegativeButton(android.R.string.cancel, null); /* for cancel button */
            builder.setItems(items, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                    case 0:
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        Uri data = Uri.fromFile(new File(mFilePath));
                        intent.setDataAndType(data, "application/pdf");
                        try {
                            startActivityForResult(intent, 0);
                        } catch (Exception e) {
                        }
                    default:
                        // other case, do nothing.
                        break;
                    }

                }
            });
            return builder.create();
        }
    }

}
