package com.fendavel.legendshoppingapp;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.json.JSONException;
import org.json.JSONObject;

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

    /**
     * Shows an alert with one "Ok" button that does nothing and that cannot be dismissed by
     * cancelling: a reply that can't be read, the server's refusal, or a missing choice.
     */
    public static void displayErrorAlert(Context context, String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    /**
     * The reply's "message", which is empty when the server reports success, or "Please try
     * again." when the reply can't be read or has no message.
     */
    public static String replyMessage(Object returnData) {
        try {
            return new JSONObject(returnData.toString()).get("message").toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "Please try again.";
        }
    }

    /**
     * The password requirements shown to the user: a minimum of 6 characters with 1 numeric digit
     * and 1 uppercase character.
     */
    public static boolean meetsPasswordRequirements(String password) {
        return password.length() >= 6 && password.matches(".*[0-9].*") && password.matches(".*[A-Z].*");
    }
}
