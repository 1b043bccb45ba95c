// Stand-in for the wheel picker library's WheelView (not served): a list of the adapter's items;
// tapping a row selects it and reports its index to the listener.
package com.contrarywind.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.contrarywind.adapter.WheelAdapter;
import com.contrarywind.listener.OnItemSelectedListener;

import java.util.ArrayList;
import java.util.List;

public class WheelView extends FrameLayout {
    private final ListView list;
    private WheelAdapter<?> adapter;
    private OnItemSelectedListener listener;
    private float textSize = 15f;

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        list = new ListView(context);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setOnItemClickListener((parent, view, position, id) -> {
            list.setItemChecked(position, true);
            if (listener != null) listener.onItemSelected(position);
        });
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /**
     * Does nothing here, while the real WheelView, given true, lets the wheel wrap from its last
     * item back to its first.
     */
    public void setCyclic(boolean cyclic) {
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    /**
     * Ignored here, while the real WheelView uses the multiplier to set the space between rows.
     */
    public void setLineSpacingMultiplier(float multiplier) {
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    public WheelAdapter getAdapter() {
        return adapter;
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemsCount(); i++) rows.add(String.valueOf(adapter.getItem(i)));
        list.setAdapter(new ArrayAdapter<String>(getContext(), android.R.layout.simple_list_item_single_choice, rows) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                view.setTextSize(textSize);
                return view;
            }
        });
        if (!rows.isEmpty()) list.setItemChecked(0, true);
    }

    public int getCurrentItem() {
        return Math.max(list.getCheckedItemPosition(), 0);
    }

    public void setCurrentItem(int index) {
        if (list.getCount() > index) list.setItemChecked(index, true);
    }
}
