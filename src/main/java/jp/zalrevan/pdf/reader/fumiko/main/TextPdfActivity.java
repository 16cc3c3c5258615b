/*
 * Shows a PDF one page at a time as HTML in a WebView, taking each page's text from a database
 * cache that a background ParsingPdfThread fills. The thread is driven through mIProcessPdf: it
 * asks isNeedExtract for each page, hands extracted pages to onExtractPage to be stored through
 * FumikoDBAccessor, and polls isCanceled. UI work is posted to mHandler as WHAT_SHOW_PAGE or
 * WHAT_ANALYSIS_END. mCachedPageSet, mTopPriorityPage, mForceCancel, mRefreshing and mIsActive are
 * shared between those callbacks and the UI code. Navigation buttons, a page-jump dialog, a
 * text-size dialog and a color picker change the page, the zoom and the CSS, and the current page
 * is saved on pause.
 */
package jp.zalrevan.pdf.reader.fumiko.main;

import android.app.ActionBar;
import android.app.Activity;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.HashSet;

import jp.zalrevan.pdf.reader.fumiko.R;
import jp.zalrevan.pdf.reader.fumiko.provider.FumikoDBAccessor;
import jp.zalrevan.pdf.reader.fumiko.provider.Matter;
import jp.zalrevan.pdf.reader.fumiko.provider.PdfFile;
import jp.zalrevan.pdf.reader.fumiko.provider.SavePage;
import jp.zalrevan.pdf.reader.fumiko.task.parser.IProcessPdf;
import jp.zalrevan.pdf.reader.fumiko.task.parser.ParsingPdfThread;
import jp.zalrevan.pdf.reader.fumiko.task.parser.TextData;

public class TextPdfActivity extends AbstractGestureActivity
    implements View.OnClickListener
{
    /**
     * Message codes for mHandler; WHAT_SHOW_PAGE carries the page number in arg1.
     */
    private static final int WHAT_SHOW_PAGE = 1;
    private static final int WHAT_ANALYSIS_END = 2;
    
    private static final String KEY_PAGE_NUMBER = "KEY_PAGE_NUMBER";
    private static final String KEY_PAGE_SCALE = "KEY_PAGE_SCALE";
    
    private static final String PREF_TEXT_ZOOM = "PREF_TEXT_ZOOM";
    private static final String PREF_TEXT_COLOR = "PREF_TEXT_COLOR";
    private static final String PREF_BACKGROUND_COLOR = "PREF_BACKGROUND_COLOR";
    
    private static final int CODE_COLOR_SELECT = 1;
    
    private static final String MIME_TYPE = "text/html";
    
    private static final String ENCODING = "UTF-8";
    
    private Context mContext;
    
    /**
     * Zero until it is read from the database in checkPdf or reported by onFindTotalPages. Below
     * 2, navigation is disabled, and at 0 the page-jump dialog is not offered.
     */
    private int mTotalPage;
    /**
     * One-based page number; it is restored from the saved instance state, or from the SavePage
     * row, and defaults to 1.
     */
    private int mCurrentPage;
    private String mFilePath;
    private long mPdfId;
    private DialogFragment mDialog;
    private boolean mIsActive;
    /**
     * True while a parse run is in progress. It stops showPageText from starting a second thread
     * for an uncached page, and is cleared on the last page or on cancel.
     */
    private boolean mRefreshing;
    private Menu mOptionsMenu;
    /**
     * Inflated once on first use, then reused whenever the refresh spinner is shown again.
     */
    private View mRefreshIndeterminateProgressView = null;
    /**
     * Null means the default look, and showPageText then loads the stored HTML unchanged.
     */
    private String mColorCss;

    private WebView mWebView;
    
    /**
     * A page the user is waiting for; 0 means none. While that page is uncached, isNeedExtract
     * skips every page below it.
     */
    private int mTopPriorityPage;
    /**
     * Page numbers whose text is already in the database. checkPdf loads it, and onExtractPage
     * adds each new page.
     */
    private HashSet<Integer> mCachedPageSet;
    
    /**
     * Set by isNeedExtract and consumed by isCanceled to end the current run; analyzePdf resets it
     * before each new thread.
     */
    private boolean mForceCancel;
    
    /**
     * Created in a field initializer on the main thread, so handleMessage runs there no matter
     * which thread sends.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case WHAT_SHOW_PAGE:
                    showPageText(msg.arg1);
                    updateButtonState();
                    // The page is now shown, so the main progress bar is hidden, but the
                    // action-bar spinner stays because parsing continues.
                    setRefreshActionState(false, true);
                    break;
                case WHAT_ANALYSIS_END:
                    setRefreshActionState(false, false);
                    break;
            }
        }
    };
    
    private IProcessPdf mIProcessPdf = new IProcessPdf()
    {
        @Override
        public void onFindTotalPages(int totalPages)
        {
            // The count is persisted by file path so that a later open gets it from checkPdf
            // without parsing.
            mTotalPage = totalPages;

            PdfFile pdf = new PdfFile();
            pdf.filePath = mFilePath;
            pdf.totalPages = totalPages;
            FumikoDBAccessor.updatePdfFile(mContext, pdf);
        }
        @Override
        public void onExtractPage(int pageNum, ArrayList<TextData> dataList)
        {
            Matter m = new Matter();
            m.pdfId = mPdfId;
            m.page = pageNum;
            // The page is stored as a complete HTML document that begins with HTML5_HEADER, which
            // showPageText relies on when it inserts CSS.
            m.bodyText = HtmlCreator.createHtmlString(dataList);
            FumikoDBAccessor.insertMatter(mContext, m);
            // A page is pushed to the screen only if the user is still on it; other pages just
            // wait in the cache.
            if (mCurrentPage == pageNum)
            {
                final Message msg = mHandler.obtainMessage(WHAT_SHOW_PAGE,
                    pageNum, 0);
                mHandler.sendMessage(msg);
            }
            // Reaching the last page ends the run: spinners are cleared through the handler, and
            // mRefreshing lets a later uncached page start a new run.
            if (mTotalPage == pageNum)
            {
                mRefreshing = false;
                mHandler.sendEmptyMessage(WHAT_ANALYSIS_END);

                PdfFile pdf = new PdfFile();
                pdf.filePath = mFilePath;
                FumikoDBAccessor.updatePdfFile(mContext, pdf);
            }
            // This add comes after the show message is sent, so showPageText may still see the
            // page as uncached. The WHAT_SHOW_PAGE branch then hides the progress bar afterwards
            // anyway.
            mCachedPageSet.add(pageNum);
        }
        @Override
        public boolean isNeedExtract(int pageNum)
        {
            // Three cases. Example with priority 20: while 20 is uncached, pages 1 to 19 return
            // false and 20 and above return true. Once 20 is cached, reaching an already cached
            // page above 20 forces a cancel. With no priority, any uncached page is extracted.
            boolean isNeed = false;
            if (mTopPriorityPage > 0 && !mCachedPageSet.contains(mTopPriorityPage))
            {
                if (pageNum >= mTopPriorityPage)
                {
                    isNeed = true;
                }
            }
            else if (mTopPriorityPage > 0 && mTopPriorityPage < pageNum && mCachedPageSet.contains(pageNum))
            {
                mForceCancel = true;
            }
            else if (mCachedPageSet != null)
            {
                boolean isCached = mCachedPageSet.contains(pageNum);
                if (!isCached)
                {
                    isNeed = true;
                }
            }
            else
            {
                isNeed = true;
            }
            return isNeed;
        }
        @Override
        public boolean isCanceled()
        {
            // A forced cancel also clears the priority and posts WHAT_ANALYSIS_END so the spinners
            // go away. Leaving the screen (mIsActive false after onStop) stops the run without
            // posting. Both paths clear mRefreshing, so showing an uncached page later starts a
            // fresh thread.
            boolean isCanceled = false;
            if (mForceCancel)
            {
                isCanceled = true;
                mRefreshing = false;
                mTopPriorityPage = 0;
                mHandler.sendEmptyMessage(WHAT_ANALYSIS_END);
            }
            else if (!mIsActive)
            {
                isCanceled = true;
                mRefreshing = false;
            }
            return isCanceled;
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.text_pdf_activity);
        
        mContext = this;
        
        initSetting();
        initLayout();

        mFilePath = pickUpFilePath();
        if (mFilePath == null)
        {
            Intent intent = new Intent(this, FileListActivity.class);
            startActivity(intent);
            finish();
        }
        else
        {
            mIsActive = true;
        
            // Must run before the SavePage lookup and the first showPageText, because it sets
            // mPdfId and mCachedPageSet.
            checkPdf();
        
            if (savedInstanceState == null)
            {
                SavePage entity = FumikoDBAccessor.getSavePage(this, mPdfId);
                if (entity != null)
                {
                    mCurrentPage = entity.savePage;
                }
                else
                {
                    mCurrentPage = 1;
                }
            }
            else
            {
                // After recreation, for example a rotation, the page comes from the bundle instead
                // of the database.
                mCurrentPage = savedInstanceState.getInt(KEY_PAGE_NUMBER, 1);
            }

            showPageText(mCurrentPage);
            updateButtonState();
            
            ActionBar actionBar = getActionBar();
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }
    
    private String pickUpFilePath()
    {
        String filePath = null;
        Intent intent = this.getIntent();
        Uri uri = intent.getData();
        if (uri != null)
        {
            String uriStr = uri.toString();
            if (uriStr.startsWith("file://"))
            {
                filePath = uriStr.substring(7);
            }
        }
        return filePath;
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        outState.putInt(KEY_PAGE_NUMBER, mCurrentPage);
        // WebView scale is a factor, but setInitialScale takes a percent, so 1.5 is stored as 150.
        int scale = (int)(mWebView.getScale() * 100);
        outState.putInt(KEY_PAGE_SCALE, scale);
        dismissDialogIfShown();
        super.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        // -1 marks a missing value, and the WebView's own initial scale is then left alone.
        int scale = savedInstanceState.getInt(KEY_PAGE_SCALE, -1);
        if (scale != -1)
        {
            mWebView.setInitialScale(scale);
        }
    }
    
    @Override
    public void onStart()
    {
        super.onStart();
        mIsActive = true;
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        
        // mPdfId stays 0 when the PdfFile insert failed, so nothing is saved then. The existing
        // row is updated first, and a new one is inserted only when no row was changed.
        if (mPdfId > 0 && mCurrentPage > 0)
        {
            SavePage savePage = new SavePage();
            savePage.pdfId = mPdfId;
            savePage.savePage = mCurrentPage;
            int count = FumikoDBAccessor.updateSavePage(this, savePage);
            if (count == 0)
            {
                FumikoDBAccessor.insertSavePage(this, savePage);
            }
        }
    }
    

    @Override
    public void onStop()
    {
        super.onStop();
        // Once this is false, isCanceled makes the parsing thread stop at its next check.
        mIsActive = false;
        dismissDialogIfShown();
    }
    
    private void dismissDialogIfShown()
    {
        if (mDialog != null)
        {
            mDialog.dismiss();
            mDialog = null;
        }
    }
    
    private void initSetting()
    {
        int textColor = getPrefColor(PREF_TEXT_COLOR);
        int bgColor = getPrefColor(PREF_BACKGROUND_COLOR);
        // Both preferences default to Color.TRANSPARENT, so unset colors compare equal here and
        // get no CSS; plain black on white also gets none.
        if (textColor != bgColor)
        {
            if (textColor == Color.BLACK && bgColor == Color.WHITE)
            {
                Log.d("dbg", "def");
                mColorCss = null;
            }
            else
            {
                Log.d("dbg", "set");
                mColorCss = HtmlCreator.getCssColor(textColor, bgColor);
            }
        }
        else
        {
            mColorCss = null;
        }
    }
    
    private void initLayout()
    {
        findViewById(R.id.prevBtn).setOnClickListener(this);
        findViewById(R.id.nextBtn).setOnClickListener(this);
        findViewById(R.id.upBtn).setOnClickListener(this);
        findViewById(R.id.downBtn).setOnClickListener(this);
        findViewById(R.id.controlBtn).setOnClickListener(this);
        
        mWebView = (WebView)findViewById(R.id.webViewId);
        
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDisplayZoomControls(false);
        // Applies the saved text zoom, 100 by default, before any page is loaded.
        int zoom = getPrefZoomSize();
        webSettings.setTextZoom(zoom);
        
        mWebView.setOnTouchListener(this);
        mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }
    
    private void checkPdf()
    {
        PdfFile pdf = FumikoDBAccessor.getPdfFile(mContext, mFilePath);
        // An unknown file gets a new record and a full parse; a known one loads its page count and
        // the page numbers already cached.
        if (pdf == null)
        {
            mCachedPageSet = new HashSet<Integer>();
            analyzePdfFirst();
        }
        else
        {
            mPdfId = pdf.id;
            mTotalPage = pdf.totalPages;
            
            mCachedPageSet = FumikoDBAccessor.takeCachedPages(this, mPdfId);
        }
        
        // takeCachedPages may return null, and every later contains call needs a set.
        if (mCachedPageSet == null)
        {
            mCachedPageSet = new HashSet<Integer>();
        }
    }
    
    private void analyzePdfFirst()
    {
        PdfFile record = new PdfFile();
        record.filePath = mFilePath;
        Uri uri = FumikoDBAccessor.insertPdfFile(this, record);
        if (uri != null)
        {
            // The new record's id comes from the returned content URI. If the insert fails, no
            // parse starts and mPdfId stays 0.
            mPdfId = ContentUris.parseId(uri);
            analyzePdf();
        }
    }
    
    private void analyzePdf()
    {
        mForceCancel = false;
        ParsingPdfThread thread = new ParsingPdfThread(this, mFilePath, mIProcessPdf);
        thread.start();
        
        // The spinners are shown only while active. If the menu does not exist yet,
        // onCreateOptionsMenu shows them later from mRefreshing.
        mRefreshing = true;
        if (mIsActive)
        {
            setRefreshActionState(true, true);
        }
    }
    
    private void showPageText(int pageNum)
    {
        // The main progress bar is shown while the requested page still has to be extracted.
        if (mCachedPageSet.contains(pageNum))
        {
            setRefreshActionState(false, mRefreshing);
        }
        else
        {
            setRefreshActionState(true, mRefreshing);
        }
        
        String showText = null;
        Matter matter = FumikoDBAccessor.getMatter(this, mPdfId, pageNum);
        if (matter != null)
        {
            if (mColorCss != null)
            {
                StringBuffer buf = new StringBuffer(4096);
                buf.append(HtmlCreator.HTML5_HEADER);
                buf.append(mColorCss);
                // The stored body starts with HTML5_HEADER, so the style block goes right after
                // that prefix and before the font tags.
                buf.append(matter.bodyText.substring(HtmlCreator.HTML5_HEADER.length()));
                showText = buf.toString();
            }
            else
            {
                showText = matter.bodyText;
            }
        }
        else
        {
            // An uncached page with no run in progress starts one. showText stays null meanwhile,
            // and the page appears when onExtractPage posts WHAT_SHOW_PAGE.
            if (!mRefreshing)
            {
                analyzePdf();
            }
        }
        
        // The scale is captured before loading and set again afterwards, so the user's zoom
        // carries over between pages.
        int scale = (int)(mWebView.getScale() * 100);
        mWebView.loadDataWithBaseURL(null, showText,
            MIME_TYPE, ENCODING, null);
        mWebView.setInitialScale(scale);
        
        ActionBar bar = getActionBar();
        bar.setTitle(pageNum + " / " + mTotalPage);
        // The subtitle is only the file name, everything after the last slash.
        bar.setSubtitle(mFilePath.substring(mFilePath.lastIndexOf("/") + 1));
    }
    
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.prevBtn:
                if (isExistPage(false))
                {
                    mCurrentPage--;
                    
                    // Stepping back onto an uncached page makes the thread start a few pages
                    // earlier: page 12 gives priority 7, and page 6 gives priority 6.
                    if (!mCachedPageSet.contains(mCurrentPage))
                    {
                        if (mCurrentPage > 7)
                        {
                            mTopPriorityPage = mCurrentPage - 5;
                        }
                        else
                        {
                            mTopPriorityPage = mCurrentPage;
                        }
                    }
                    
                    showPageText(mCurrentPage);
                }
                break;
            case R.id.nextBtn:
                if (isExistPage(true))
                {
                    mCurrentPage++;
                    showPageText(mCurrentPage);
                }
                break;
            case R.id.upBtn:
                mWebView.pageUp(false);
                break;
            case R.id.downBtn:
                mWebView.pageDown(false);
                break;
            case R.id.controlBtn:
                // With no page count yet, the dialog is not shown and the method returns before
                // updateButtonState.
                if (mTotalPage >= 1)
                {
                    FragmentManager manager = this.getFragmentManager();
                    mDialog = new PageJumpDialogFragment(mTotalPage, mCurrentPage,
                        new PageJumpDialogFragment.PageJumpListener()
                        {
                            @Override
                            public void onPageSelected(int page)
                            {
                                // A cached page is read straight from the database, so priority is
                                // set only for pages the thread has not reached.
                                if (!mCachedPageSet.contains(page))
                                {
                                    mTopPriorityPage = page;
                                }
                                mCurrentPage = page;
                                showPageText(mCurrentPage);
                                updateButtonState();
                            }
                        });
                    mDialog.show(manager, "dialog");
                    break;
                }
                return;
        }
        updateButtonState();
    }
    
    private boolean isExistPage(boolean next)
    {
        boolean isExistPage = false;
        // Example: with 5 pages, next is allowed while the current page is under 5 and prev while
        // it is over 1. With 0 or 1 page, neither is allowed.
        if (mTotalPage >= 2)
        {
            if (next)
            {
                if (mCurrentPage < mTotalPage)
                    isExistPage = true;
            }
            else
            {
                if (mCurrentPage > 1)
                    isExistPage = true;
            }
        }
        return isExistPage;
    }
    
    private void updateButtonState()
    {
        boolean prevEnable = true;
        boolean nextEnable = true;
        if (mTotalPage < 2)
        {
            prevEnable = false;
            nextEnable = false;
        }
        else
        {
            if (mCurrentPage == 1)
            {
                prevEnable = false;
            }
            if (mCurrentPage == mTotalPage)
            {
                nextEnable = false;
            }
        }
        
        ImageButton btn = (ImageButton)findViewById(R.id.prevBtn);
        btn.setEnabled(prevEnable);
        btn = (ImageButton)findViewById(R.id.nextBtn);
        btn.setEnabled(nextEnable);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        this.getMenuInflater().inflate(R.menu.text_pdf_activity_menu, menu);
        mOptionsMenu = menu;
        // Spinners requested before the menu existed were ignored by setRefreshActionState, so a
        // running parse shows them here.
        if (mRefreshing)
        {
            setRefreshActionState(true, true);
        }
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                finish();
                break;
            case R.id.menu_select_textsize:
              final FragmentManager manager = this.getFragmentManager();
              mDialog =
                  new TextSizeDialogFragment(this, mWebView.getSettings());
              mDialog.show(manager, "dialog");
              break;
            case R.id.menu_select_color:
                Intent intent = new Intent(this, ColorSelectActivity.class);
                startActivityForResult(intent, CODE_COLOR_SELECT);
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * mainRefreshing toggles the progress bar in the layout, and subRefreshing the spinner in the
     * action bar. Nothing changes at all until the options menu exists.
     */
    private void setRefreshActionState(boolean mainRefreshing, boolean subRefreshing)
    {
        if (mOptionsMenu != null)
        {
            ProgressBar progressBar = (ProgressBar)findViewById(R.id.progressBarId);
            if (mainRefreshing)
            {
                progressBar.setVisibility(View.VISIBLE);
            }
            else
            {
                progressBar.setVisibility(View.GONE);
            }
            
            MenuItem refreshItem = mOptionsMenu.findItem(R.id.menu_refresh);
            if (refreshItem != null)
            {
                if (subRefreshing)
                {
                    if (mRefreshIndeterminateProgressView == null)
                    {
                        LayoutInflater inflater = (LayoutInflater) getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                        mRefreshIndeterminateProgressView = inflater.inflate(
                            R.layout.actionbar_indeterminate_progress, null);
                    }
        
                    refreshItem.setActionView(mRefreshIndeterminateProgressView);
                    refreshItem.setVisible(true);
                }
                else
                {
                    refreshItem.setActionView(null);
                    refreshItem.setVisible(false);
                }
            }
        }
    }
    
    @Override
    public boolean onDoubleTap(MotionEvent e)
    {
        // ダブルタップは無効とする
        return false;
    }
    
    public int getPrefZoomSize()
    {
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        return sp.getInt(PREF_TEXT_ZOOM, 100);
    }
    
    public void savePrefZoomSize(int zoomSize)
    {
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(PREF_TEXT_ZOOM, zoomSize);
        editor.commit();
    }
    
    public int getPrefColor(String key)
    {
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        // TRANSPARENT is 0, the value an unset text color and an unset background color share.
        return sp.getInt(key, Color.TRANSPARENT);
    }
    
    public void savePrefColor(String key, int color)
    {
        SharedPreferences sp = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, color);
        editor.commit();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
        Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK)
        {
            switch (requestCode)
            {
                case CODE_COLOR_SELECT:
                    int textColor = data.getIntExtra(
                        ColorSelectActivity.EXTRA_TEXT_COLOR, Color.TRANSPARENT);
                    int backgroundColor = data.getIntExtra(
                        ColorSelectActivity.EXTRA_BACKGROUND_COLOR, 0x00FFFFFF);
                    
                    savePrefColor(PREF_TEXT_COLOR, textColor);
                    savePrefColor(PREF_BACKGROUND_COLOR, backgroundColor);
                    
                    // Unlike initSetting, the CSS is rebuilt here with no default check, and the
                    // current page is redrawn with it at once.
                    mColorCss = HtmlCreator.getCssColor(textColor, backgroundColor);
                    showPageText(mCurrentPage);
                    break;
                default:
                    break;
            }
        }
    }
}
