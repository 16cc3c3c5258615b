/*
 * Removes app database records for PDFs whose paths no longer appear in the media store. An intent
 * with the delete action gathers every DATA path from MediaStoreUtil.queryExternalPdf on the
 * IntentService worker thread. It then walks FumikoDBAccessor.listPdfFile and deletes both the
 * matter and the PDF record for each entry whose filePath is missing from those paths.
 */
package jp.zalrevan.pdf.reader.fumiko.service;

import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import jp.zalrevan.pdf.reader.fumiko.provider.FumikoDBAccessor;
import jp.zalrevan.pdf.reader.fumiko.provider.PdfFile;
import jp.zalrevan.pdf.reader.fumiko.util.MediaStoreUtil;

public class CleaningService extends IntentService {

    public static final String ACTION_DELETE_UNNEEDED_RECORDES = "ACTION_DELETE_UNNEEDED_RECORDES";

    public CleaningService() {
        super(CleaningService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // A null intent, or any other action, does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_DELETE_UNNEEDED_RECORDES.equals(action)) {
                deleteUnneededRecords();
            }
        }
    }

    private void deleteUnneededRecords() {
        Cursor cur = null;
        List<String> existList = new ArrayList<String>();
        try {
            cur = MediaStoreUtil.queryExternalPdf(this);
            // A null or empty cursor returns before the database is read, so nothing is deleted
            // when the media store reports no PDFs.
            if (cur == null || !cur.moveToFirst()) {
                return;
            }
            final int dataIndex = cur.getColumnIndex(MediaStore.MediaColumns.DATA);
            do {
                existList.add(cur.getString(dataIndex));
            } while (cur.moveToNext());
        } finally {
            if (cur != null)
                cur.close();
        }
        ArrayList<PdfFile> appPdfList = FumikoDBAccessor.listPdfFile(this);
        for (PdfFile pdf : appPdfList) {
            if (!isContainInList(existList, pdf.filePath)) {
                // Both deletions use the same record id, so the matter and the PDF entry for one
                // file go together.
                FumikoDBAccessor.deleteMatter(this, pdf.id);
                FumikoDBAccessor.deletePdfFile(this, pdf.id);
            }
        }
    }

    /**
     * Matches by exact String.equals over the whole list for each record, so the cleanup costs
     * paths times records comparisons.
     */
    private boolean isContainInList(List<String> base, String target) {
        boolean result = false;
        for (String check : base) {
            if (check.equals(target)) {
                result = true;
                break;
            }
        }
        return result;
    }
}
