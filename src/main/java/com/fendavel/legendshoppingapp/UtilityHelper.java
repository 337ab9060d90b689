package com.fendavel.legendshoppingapp;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Small static helpers shared by the screens.
 */
public class UtilityHelper {

    /**
     * Sets the ListView's height to the sum of its measured rows plus the dividers between them,
     * so a list inside a ScrollView shows every row instead of scrolling on its own. Call it again
     * after the adapter's data changes. Does nothing when the list or its adapter is null.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        if (listView == null) {
            return;
        }
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        // Measure rows at the list's own width so text wraps as it will on screen. Before the
        // first layout the width is 0, so fall back to the screen width.
        int width = listView.getWidth() - listView.getPaddingLeft() - listView.getPaddingRight();
        int widthSpec;
        if (width > 0) {
            widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
        } else {
            int screenWidth = listView.getResources().getDisplayMetrics().widthPixels;
            widthSpec = View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.AT_MOST);
        }
        int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        int count = listAdapter.getCount();
        int totalHeight = 0;
        for (int i = 0; i < count; i++) {
            View listItem = listAdapter.getView(i, null, listView);
            if (listItem == null) {
                continue;
            }
            if (listItem.getLayoutParams() == null) {
                listItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            listItem.measure(widthSpec, heightSpec);
            totalHeight += listItem.getMeasuredHeight();
        }

        // Dividers sit between rows only
        if (count > 1) {
            totalHeight += listView.getDividerHeight() * (count - 1);
        }
        totalHeight += listView.getPaddingTop() + listView.getPaddingBottom();

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, totalHeight);
        } else {
            params.height = totalHeight;
        }
        listView.setLayoutParams(params);
        listView.requestLayout();
    }
}
