/*
 * Shows each weekly special as a single image row, taking the image address from the record's
 * "imageurl" field. getView inflates a new cell and hands its ImageView to a DownloadImageTask,
 * which loads the picture outside the call, so getView returns before the image arrives.
 */
package com.fendavel.legendshoppingapp;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WeeklySpecialListViewCellAdapter extends ArrayAdapter {

    private Context context;
    private List<JSONObject> weeklySpecialList;

    public WeeklySpecialListViewCellAdapter( @NonNull Context context, @LayoutRes int resource, @NonNull List objects ) {
        super(context, resource, objects);
        this.context = context;
        this.weeklySpecialList = objects;
    }

    @NonNull
    @Override
    public View getView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {

        JSONObject weeklySpecialData = this.weeklySpecialList.get(position);

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.weekly_special_list_view_cell, null);

        ImageView weeklySpecialImageview = (ImageView) view.findViewById(R.id.weeklySpecialImageView);

        DownloadImageTask downloadImage;

        try {

            downloadImage = new DownloadImageTask(weeklySpecialImageview);
            // A new task starts on every getView call, so a row scrolled back into view downloads
            // its image again. A missing key leaves the image empty.
            downloadImage.execute(weeklySpecialData.get("imageurl").toString());

        }
        catch (JSONException e) {

            e.printStackTrace();

        }

        return view;

    }
}
