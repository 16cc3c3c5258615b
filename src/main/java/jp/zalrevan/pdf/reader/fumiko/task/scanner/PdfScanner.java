/*
 * Walks the external storage tree depth-first, collecting every file whose name ends in ".pdf" in
 * any letter case, then passes all the paths to MediaScannerConnection.scanFile with the PDF MIME
 * type so the media store indexes them. executePdfScan starts scanDirectories, which recurses
 * through scanTree, calls onFound for each match and then calls onFinish once. The listener gets
 * the scanner's per-file callbacks, or one direct call with two nulls when nothing matched.
 */
package jp.zalrevan.pdf.reader.fumiko.task.scanner;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PdfScanner {
	private static final String MIME_TYPE_PDF = "application/pdf";
	private Context mContext;
	private MediaScannerConnection.OnScanCompletedListener mOnScanCompletedListener;
	private List<String> mPdfPathList;
	
	public PdfScanner(Context ctx, MediaScannerConnection.OnScanCompletedListener listener){
		mContext = ctx;
		mOnScanCompletedListener = listener;
		mPdfPathList = new ArrayList<String>();
	}
	/**
	 * 外部ストレージからPDFを潜って検索、MediaStoreに登録.
	 */
	public void executePdfScan() {
		String path = Environment.getExternalStorageDirectory().getAbsolutePath();
		scanDirectories(this, path);
	}

	public synchronized void onFound(String path) {
		mPdfPathList.add(path);
	}
	
	public synchronized void onFinish() {
		int pathCount = mPdfPathList.size();
		if(pathCount > 0){
			String[] paths = mPdfPathList.toArray(new String[0]);
			// scanFile expects one MIME type per path, in the same order as the paths.
			String[] mimeType = new String[pathCount];
			for(int i=0; i<pathCount; i++){
				mimeType[i] = MIME_TYPE_PDF;
			}
			MediaScannerConnection.scanFile(mContext, paths, mimeType, mOnScanCompletedListener);
		}else{
			mOnScanCompletedListener.onScanCompleted(null, null);
		}
	}
	
	// pathから下を走査し、PDFごとにonFound、最後にonFinishを呼び出す
	private static void scanDirectories(PdfScanner scanner, String path) {
		scanTree(scanner, new File(path));
		scanner.onFinish();
	}

	private static void scanTree(PdfScanner scanner, File dir) {
		File[] children = dir.listFiles();
		// listFiles gives null for directories it cannot read, so those branches are skipped
		// without error.
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				scanTree(scanner, child);
			} else if (child.getName().toLowerCase(Locale.ROOT).endsWith(".pdf")) {
				scanner.onFound(child.getAbsolutePath());
			}
		}
	}
}
