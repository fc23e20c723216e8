package com.dramerio.redrawkeyboard.api;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.NumberPicker;

import java.util.ArrayList;

/**
 * A scroll wheel over a list of strings.
 */
public class ListPicker extends NumberPicker {
    private ArrayList<String> items = new ArrayList<>();

    public ListPicker(Context context) {
        super(context);
    }

    public ListPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the items, the first one selected; wrap lets the wheel go round past the last item.
     */
    public void setItems(ArrayList<String> items, boolean wrap) {
        this.items = new ArrayList<>(items);
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(Math.max(this.items.size() - 1, 0));
        setDisplayedValues(this.items.isEmpty() ? null : this.items.toArray(new String[0]));
        setValue(0);
        setWrapSelectorWheel(wrap);
    }

    /**
     * The selected item, or null when there are none.
     */
    public Object getSelected() {
        return items.isEmpty() ? null : items.get(getValue());
    }

    public void setSelectedIndexWithoutScroll(int index) {
        setValue(index);
    }
}
