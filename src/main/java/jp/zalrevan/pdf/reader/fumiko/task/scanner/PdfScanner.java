package jp.zalrevan.pdf.reader.fumiko.task.scanner;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.util.ArrayList;
import java.util.List;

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

	/**
	 * Synchronized with onFinish so that no path is added while the list is being copied into the
	 * scan request.
	 */
	public synchronized void onFound(String path) {
		mPdfPathList.add(path);
	}
	
	public synchronized void onFinish() {
		int type_len = mPdfPathList.size();
		if(type_len > 0){
			String[] paths = mPdfPathList.toArray(new String[0]);
			String[] mimeType = new String[type_len];
			for(int i=0; i<type_len; i++){
				mimeType[i] = MIME_TYPE_PDF;
			}
			MediaScannerConnection.scanFile(mContext, paths, mimeType, mOnScanCompletedListener);
		}else{
			// When nothing was found, the media scanner is skipped and the listener is called once
			// with a null path and a null Uri, so it must accept nulls.
			mOnScanCompletedListener.onScanCompleted(null, null);
		}
	}
	
	// ネイティブ側で走査し、onFound/onFinishを呼び出す
	private static native void scanDirectories(PdfScanner scanner, String path);
}
