/*
 * Builds one vertical block per folder: a title row holding the folder path, then one inflated row
 * per file passed to addData, each showing the file name, a localized modification date and a size
 * with a unit. Rows appear in the order addData is called. Each row is tagged with its full path
 * (folder, a slash, then the file name) and uses this view as its click and long-click handler. A
 * tap or long press therefore hands that path to the OnFileClickListener given at construction.
 */
package jp.zalrevan.pdf.reader.fumiko.custom;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;

import jp.zalrevan.pdf.reader.fumiko.R;

public class OneFolderView extends LinearLayout implements
        View.OnClickListener, View.OnLongClickListener {

    private String mFolderPath;
    private LayoutInflater mInflater;
    private Context mContext;
    private OnFileClickListener mListener;

    /**
     * Receives the tagged full path of a tapped row; the long-click result is passed back to the
     * framework as whether the long press was consumed.
     */
    public static abstract class OnFileClickListener {

        public abstract void onFileClicked(String fullFilepath);

        public abstract boolean onFileLongClicked(String fullFilepath);
    }

    public static class FileData {
        public String fileName;
        public long modified;
        public int fileSize;
    }

    public OneFolderView(Context context, String folderPath, OnFileClickListener l) {
        super(context);
        mContext = context;
        mFolderPath = folderPath;
        mListener = l;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        setOrientation(LinearLayout.VERTICAL);
        TextView tv = (TextView) mInflater.inflate(R.layout.one_folder_title_text, null);
        tv.setText(folderPath);
        addView(tv);
    }

    public void addData(FileData data) {
        View v = mInflater.inflate(R.layout.one_folder_item, null);
        putDataToView(data, v);
        // The tag is the only link from a row back to its file; onClick and onLongClick read it
        // back as a String.
        v.setTag(mFolderPath + "/" + data.fileName);
        v.setOnClickListener(this);
        v.setOnLongClickListener(this);
        addView(v);
    }

    private void putDataToView(FileData data, View v) {
        TextView tv = (TextView) v.findViewById(R.id.fileTitle);
        tv.setText(data.fileName);
        String dispTimeStr = convDisplayDate(data.modified);
        String dispSizeStr = convDisplaySize(data.fileSize);
        StringBuffer buf = new StringBuffer(64);
        buf.append(dispTimeStr).append("  ").append(dispSizeStr);
        TextView tv1 = (TextView) v.findViewById(R.id.fileSubInfo);
        tv1.setText(buf.toString());
    }

    /**
     * Calendar.MONTH is zero-based, so one is added before picking the month string; a March
     * timestamp yields month 3 and modified_at_march. The resource is formatted with year, month
     * number and day, in the default time zone. The initial resId only matters if month falls
     * outside 1 to 12.
     */
    private String convDisplayDate(long lastModified) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(lastModified);
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int date = cal.get(Calendar.DAY_OF_MONTH);
        int resId = R.string.modified_at_december;
        switch (month) {
        case 1:
            resId = R.string.modified_at_january;
            break;
        case 2:
            resId = R.string.modified_at_february;
            break;
        case 3:
            resId = R.string.modified_at_march;
            break;
        case 4:
            resId = R.string.modified_at_april;
            break;
        case 5:
            resId = R.string.modified_at_may;
            break;
        case 6:
            resId = R.string.modified_at_june;
            break;
        case 7:
            resId = R.string.modified_at_july;
            break;
        case 8:
            resId = R.string.modified_at_august;
            break;
        case 9:
            resId = R.string.modified_at_september;
            break;
        case 10:
            resId = R.string.modified_at_october;
            break;
        case 11:
            resId = R.string.modified_at_november;
            break;
        case 12:
            resId = R.string.modified_at_december;
            break;
        }
        return mContext.getString(resId, year, month, date);
    }

    /**
     * Shifts right by 10 bits per step until the whole part drops below 1024, then adds the
     * remainder of the next lower unit as a fraction; i picks the unit from bytes up to GB.
     * Example: 1536 bytes gives 1 at i=1, plus (1536 - 1024) / 1024 = 0.5, so 1.5 with the KB
     * string. A whole part of 1000 to 1023 is shown as 999, plus any fraction, keeping at most
     * three whole digits.
     */
    private String convDisplaySize(int fileSize) {
        float dispNum = 0;
        int i = 0;
        for (i = 0; i < 4; ++i) {
            int val = fileSize >> (i * 10);
            if (val >= 1024) continue;
            if (val < 1000) {
                dispNum = val;
            } else {
                dispNum = 999;
            }
            if (i > 0) {
                dispNum += ((fileSize >> ((i - 1) * 10)) - (val << 10)) / 1024.0f;
            }
            break;
        }
        int resId = R.string.file_size_gb;
        switch (i) {
        case 0:
            resId = R.string.file_size_b;
            break;
        case 1:
            resId = R.string.file_size_kb;
            break;
        case 2:
            resId = R.string.file_size_mb;
            break;
        case 3:
            resId = R.string.file_size_gb;
            break;
        }
        // The size string receives dispNum as a float argument.
        return mContext.getString(resId, dispNum);
    }

    /**
     * The tag read here is the path set in addData.
     */
    @Override
    public void onClick(View v) {
        String filePath = (String) v.getTag();
        mListener.onFileClicked(filePath);
    }

    @Override
    public boolean onLongClick(View v) {
        String filePath = (String) v.getTag();
        return mListener.onFileLongClicked(filePath);
    }

}
