// Stand-in for FlycoTabLayout's com.flyco.tablayout.SegmentTabLayout: a row of text tabs, the
// selected one drawn filled; a tap selects a tab and tells the listener.
package com.flyco.tablayout;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.flyco.tablayout.listener.OnTabSelectListener;

public class SegmentTabLayout extends LinearLayout {
    private int currentTab;
    private OnTabSelectListener listener;

    public SegmentTabLayout(Context context) {
        this(context, null);
    }

    public SegmentTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabData(String[] titles) {
        removeAllViews();
        int padding = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < titles.length; i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles[i]);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding / 2, padding, padding / 2);
            int position = i;
            tab.setOnClickListener(v -> {
                boolean reselect = position == currentTab;
                setCurrentTab(position);
                if (listener != null) {
                    if (reselect) {
                        listener.onTabReselect(position);
                    } else {
                        listener.onTabSelect(position);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        setCurrentTab(Math.min(currentTab, Math.max(titles.length - 1, 0)));
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public int getCurrentTab() {
        return currentTab;
    }

    /** Selects a tab without telling the listener. */
    public void setCurrentTab(int position) {
        currentTab = position;
        for (int i = 0; i < getChildCount(); i++) {
            TextView tab = (TextView) getChildAt(i);
            boolean selected = i == position;
            tab.setSelected(selected);
            // Colours are fixed here and the constructor's attrs are never read; the library takes
            // indicator, bar and text colours from its tl_ attributes and setters.
            tab.setBackgroundColor(selected ? Color.WHITE : Color.TRANSPARENT);
            tab.setTextColor(selected ? Color.BLACK : Color.WHITE);
        }
    }
}
