/*
 * Shows the selectable color sets as a list of sample text rows, each drawn in its set's text and
 * background colors, and returns the tapped set to the caller. A tap puts both colors in the
 * result with RESULT_OK and then finishes the activity. Backing out instead leaves the default
 * canceled result with no data.
 */
package jp.zalrevan.pdf.reader.fumiko.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

import jp.zalrevan.pdf.reader.fumiko.R;
import jp.zalrevan.pdf.reader.fumiko.util.ColorSet;

public class ColorSelectActivity extends Activity implements
        AdapterView.OnItemClickListener {

    public static final String EXTRA_TEXT_COLOR = "EXTRA_TEXT_COLOR";
    public static final String EXTRA_BACKGROUND_COLOR = "EXTRA_BACKGROUND_COLOR";

    private List<ColorSet> mColorSetList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.color_select_activity);

        // The adapter and the click handler both index this same list, so list position i means
        // set i in both.
        mColorSetList = ColorSet.getSelectableColorSet();

        initList();
    }

    private void initList() {
        ListView listView = (ListView) findViewById(R.id.colorListView);
        listView.setOnItemClickListener(this);
        ColorAdapter adapter = new ColorAdapter(this);
        listView.setAdapter(adapter);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        ColorSet cs = mColorSetList.get(position);

        Intent data = new Intent();
        data.putExtra(EXTRA_TEXT_COLOR, cs.getTextColor());
        data.putExtra(EXTRA_BACKGROUND_COLOR, cs.getBgColor());

        setResult(RESULT_OK, data);
        finish();
    }

    private class ColorAdapter extends ArrayAdapter<ColorSet> {

        private LayoutInflater mInflater;

        public ColorAdapter(Context context) {
            // The layout resource 0 is never used because getView inflates its own row; the
            // adapter is backed by mColorSetList itself.
            super(context, 0, mColorSetList);
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Reuses a recycled row when the list offers one and inflates only when none exists.
            // The colors are set on every call because a reused row still holds those of its
            // previous set.
            View view = convertView;
            if (view == null) {
                view = mInflater.inflate(R.layout.color_set_item, null);
            }

            TextView target = (TextView) view.findViewById(R.id.sampleText);

            ColorSet cs = mColorSetList.get(position);
            target.setBackgroundColor(cs.getBgColor());
            target.setTextColor(cs.getTextColor());

            return view;
        }

    }

}
