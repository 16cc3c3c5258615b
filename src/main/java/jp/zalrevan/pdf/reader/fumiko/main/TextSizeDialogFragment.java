/*
 * Shows a dialog with a seek bar that sets the WebView text zoom in 10 percent steps, from 10 to
 * 300 percent (29 × 10 + 10). It starts from the zoom saved by the owning TextPdfActivity and
 * updates a percent label as the bar moves. Only OK applies the zoom to the given WebSettings and
 * saves it through the activity; Cancel discards the choice.
 */
package jp.zalrevan.pdf.reader.fumiko.main;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.SeekBar;
import android.widget.TextView;

import jp.zalrevan.pdf.reader.fumiko.R;

public class TextSizeDialogFragment extends DialogFragment
{
    private static final int SEEK_MAX = 29;
    private TextPdfActivity mActivity;
    private WebSettings mWebSettings;
    private int mZoom;
    
    public TextSizeDialogFragment(TextPdfActivity activity,
        WebSettings webSettings)
    {
        mActivity = activity;
        mWebSettings = webSettings;
    }
    
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        mZoom = mActivity.getPrefZoomSize();
        
        View view = getActivity().getLayoutInflater().inflate(
            R.layout.seekbar_dialog, null, false);
        final TextView tv = (TextView)view.findViewById(R.id.indicateText);
        tv.setText(getShowText(mZoom));
        
        SeekBar seekbar = (SeekBar)view.findViewById(R.id.seekBar);
        // Progress runs from 0 to 29, which maps through convProgressToZoom to zoom values from 10
        // to 300.
        seekbar.setMax(SEEK_MAX);
        // This is set before the listener is attached, so it does not trigger onProgressChanged.
        seekbar.setProgress(convZoomToProgress(mZoom));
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
                // Only mZoom and the label change while dragging; the WebView keeps its old zoom
                // until OK.
                mZoom = convProgressToZoom(progress);
                tv.setText(getShowText(mZoom));
            }
        });
        
        AlertDialog.Builder builder =
            new AlertDialog.Builder(this.getActivity());
        
        builder.setTitle(this.getString(R.string.menu_text_size));
        builder.setView(view);
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(android.R.string.ok,
            new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // Applies and persists the same value, so the next dialog and the next page
                    // load of the activity start from it.
                    mWebSettings.setTextZoom(mZoom);
                    mActivity.savePrefZoomSize(mZoom);
                    dismiss();
                }
            });
        return builder.create();
    }
    
    private String getShowText(int zoom)
    {
        return zoom + " %";
    }
    
    private int convProgressToZoom(int progress)
    {
        return (progress * 10) + 10;
    }
    
    private int convZoomToProgress(int zoom)
    {
        // Integer division truncates: 100 maps to 9 and back to 100, while 105 also maps to 9 and
        // so shows as 100.
        return (zoom - 10) / 10;
    }
}
