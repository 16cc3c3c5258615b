/*
 * Shows a dialog with a seek bar for picking a page, with a "page / total" label that follows the
 * bar as it moves. The constructor supplies the page count, the start page and the listener.
 * onCreateDialog builds the view from these values. The seek-bar listener and the OK button share
 * the mPage field, so OK reports whatever page the bar last reached, and Cancel reports nothing.
 */
package jp.zalrevan.pdf.reader.fumiko.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.zalrevan.pdf.reader.fumiko.R;

public class PageJumpDialogFragment extends DialogFragment
{
    /**
     * Receives the 1-based page that was on the seek bar when OK was pressed.
     */
    public interface PageJumpListener
    {
        void onPageSelected(int page);
    }
    
    private int mTotalPage;
    private PageJumpListener mListener;
    /**
     * Holds the page chosen on the seek bar. It is handed on only when OK is pressed.
     */
    private int mPage;
    
    /**
     * currentPage is taken as 1-based, because onCreateDialog sets the bar's progress to
     * currentPage - 1.
     */
    public PageJumpDialogFragment(int totalPage, int currentPage,
        PageJumpListener listener)
    {
        mTotalPage = totalPage;
        mPage = currentPage;
        mListener = listener;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        View view = getActivity().getLayoutInflater().inflate(
            R.layout.seekbar_dialog, null, false);
        final TextView tv = (TextView)view.findViewById(R.id.indicateText);
        // The label shows the start page before the bar moves, for example "2 / 10".
        tv.setText(getShowText(mPage));
        
        // Progress 0 to total - 1 maps to pages 1 to total.
        SeekBar seekbar = (SeekBar)view.findViewById(R.id.seekBar);
        // With 10 pages the bar runs from 0 to 9, and a start page of 2 puts the thumb at progress
        // 1.
        seekbar.setMax(mTotalPage - 1);
        seekbar.setProgress(mPage - 1);
        // The listener is attached after the initial setProgress, so that first call does not run
        // onProgressChanged.
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
            
            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
            }
            
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                boolean fromUser)
            {
                // fromUser is not checked, so a setProgress made in code also updates mPage and
                // the label; progress 4 becomes page 5.
                mPage = progress + 1;
                tv.setText(getShowText(mPage));
            }
        });
        
        AlertDialog.Builder builder =
            new AlertDialog.Builder(this.getActivity());
        
        builder.setTitle(this.getString(R.string.menu_page_jump));
        builder.setView(view);
        // Cancel has no click listener, so the dialog closes and the listener never hears of
        // mPage.
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok,
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Reports the last page the bar reached, or the start page if the bar was
                    // never moved.
                    mListener.onPageSelected(mPage);
                    dismiss();
                }
            });
        return builder.create();
    }
    
    /**
     * For page 3 of 3 this returns "3 / 3", the same format the reader uses for its action-bar
     * title.
     */
    private String getShowText(int page)
    {
        return page + " / " + mTotalPage;
    }
}
