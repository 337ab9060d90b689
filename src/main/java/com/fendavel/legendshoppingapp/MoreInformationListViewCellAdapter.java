/*
 * Builds the rows of a list of more-information entries, each a JSONObject, and wires each row's
 * button to open the entry's link. getView inflates a new row for each call and picks which views
 * to show from whether the entry has "url" and "descr". It labels the row from "descr" or "title".
 * The click handler sends a Catalogue Page to the in-app PDF screen and any other link to an
 * ACTION_VIEW intent. The productCode field is shared by all rows: it is set from the first URL
 * containing "jpg" that getView meets, and it is passed along with every Catalogue Page row.
 */
package com.fendavel.legendshoppingapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreInformationListViewCellAdapter extends ArrayAdapter {
    private Context context;
    /**
     * This is the list the base ArrayAdapter holds, and getView reads it by position.
     */
    private List<JSONObject> moreInfoList;
    /**
     * These two strings are the same as the extra keys put on the PDF intent in getView.
     */
    public final static String PDF_URL ="Pdf Url";
    public final static String PRODUCT_CODE ="Product code";
    /**
     * Stays null until getView sees a URL containing "jpg", then keeps that first value for as
     * long as the adapter lives.
     */
    private String productCode;


    /**
     * getView inflates its own row layout, so resource only reaches the ArrayAdapter base. The
     * objects must be JSONObject entries, or the read in getView fails with a ClassCastException.
     */
    public MoreInformationListViewCellAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List objects) {
        super(context, resource, objects);
        this.context = context;
        this.moreInfoList = objects;
    }




    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final JSONObject jsonObject = moreInfoList.get(position);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.more_information_list_view_cell, null);
        Log.v("moreinfo",jsonObject.toString());


        // Only entries with a "url" get a click listener on their button; the others are drawn
        // without one.
        if(jsonObject.has("url")){
                try {
                    String url = jsonObject.getString("url");
                    // Only the first image drawn sets it, so rows drawn later (when the list
                    // scrolls) don't change the code that a Catalogue Page row passes on.
                    if (url.contains("jpg") && productCode == null) {
                        // Product code is the image file name without its extension
                        Log.v("moreinfoproductcode", url);
                        // Example: for "a/img/AB12.jpg", lastIndexOf("/")+1 points just after
                        // "img/" and lastIndexOf(".") points just before "jpg", so the code is
                        // "AB12".
                        productCode = url.substring(url.lastIndexOf("/")+1,url.lastIndexOf("."));
                        Log.v("moreinfoproductcode", String.valueOf(url.lastIndexOf(".")));
                        Log.v("moreinfoproductcode", String.valueOf(url.lastIndexOf("/")));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                Button extraButton = (Button) v.findViewById(R.id.extraButton);
                extraButton.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        if (jsonObject.has("descr")){
                            Intent i;
                            try {
                                // If "descr" is not "Catalogue Page", getString("title") is
                                // evaluated. An entry without "title" throws JSONException here,
                                // and the catch below opens the URL in the browser instead.
                                if (jsonObject.getString("descr").equals("Catalogue Page")||jsonObject.getString("title").equals("Catalogue Page")) {
                                    i = new Intent(context,PdfActivity.class);
                                    // productCode is still null if no row with a jpg URL has been
                                    // drawn before this click.
                                    i.putExtra("Product code",productCode);
                                    i.putExtra("Pdf Url",jsonObject.getString("url"));
                                    context.startActivity(i);
                                }else{
                                    try {
                                        Uri uri = Uri.parse(jsonObject.getString("url").toString());
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        context.startActivity(intent);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // This is the fallback for a missing "title": the same browser
                                // path as the non-catalogue branch.
                                try {
                                    Uri uri = Uri.parse(jsonObject.getString("url").toString());
                                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                    context.startActivity(intent);
                                } catch (JSONException h) {
                                    h.printStackTrace();
                                }
                            }

                        }else{
                            // Entries with a "url" but no "descr" always open in the browser.
                            try {
                                Uri uri = Uri.parse(jsonObject.getString("url").toString());
                                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                context.startActivity(intent);
                            } catch (JSONException f) {
                                f.printStackTrace();
                            }
                        }
                    }
                });
            ImageView arrowImageView = (ImageView) v.findViewById(R.id.arrowImageView);
            arrowImageView.setVisibility(View.VISIBLE);

        }else{
            //Handle no url
            ImageView arrowImageView = (ImageView) v.findViewById(R.id.arrowImageView);
            arrowImageView.setVisibility(View.VISIBLE);
            arrowImageView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.white_down_arrow_small));
            ConstraintLayout extraConstraintLayout = (ConstraintLayout) v.findViewById(R.id.subviewPaddingConstraintLayout);
            extraConstraintLayout.setVisibility(View.GONE);
            ImageView pdfImageView = (ImageView) v.findViewById(R.id.pdfImageView);
            pdfImageView.setVisibility(View.GONE);
        }


        // This second pass runs after the url branch. For a row with both url and descr it hides
        // the padding layout and the PDF icon, which a url-only row leaves as the layout sets
        // them.
        if(jsonObject.has("url") && jsonObject.has("descr")){

            //Handle normal view
            ConstraintLayout extraConstraintLayout = (ConstraintLayout) v.findViewById(R.id.subviewPaddingConstraintLayout);
            extraConstraintLayout.setVisibility(View.GONE);
            ImageView pdfImageView = (ImageView) v.findViewById(R.id.pdfImageView);
            pdfImageView.setVisibility(View.GONE);
            ImageView arrowImageView = (ImageView) v.findViewById(R.id.arrowImageView);
            arrowImageView.setVisibility(View.VISIBLE);

        }else if(jsonObject.has("descr")){

            //Handle no url
            ImageView arrowImageView = (ImageView) v.findViewById(R.id.arrowImageView);
            arrowImageView.setVisibility(View.VISIBLE);
            // With descr but no url, this repeats the down-arrow setup already done in the no-url
            // branch above.
            arrowImageView.setImageDrawable(this.context.getResources().getDrawable(R.drawable.white_down_arrow_small));
            ConstraintLayout extraConstraintLayout = (ConstraintLayout) v.findViewById(R.id.subviewPaddingConstraintLayout);
            extraConstraintLayout.setVisibility(View.GONE);
            ImageView pdfImageView = (ImageView) v.findViewById(R.id.pdfImageView);
            pdfImageView.setVisibility(View.GONE);

        }else{

            //Handle normal view
            ImageView arrowImageView = (ImageView) v.findViewById(R.id.arrowImageView);
            // For an entry with neither key, the views stay as the no-url branch left them.
            arrowImageView.setVisibility(View.VISIBLE);

        }


        TextView menuItemLabel = (TextView) v.findViewById(R.id.nameLabel);
        BasicFontHelper fontHelper = new BasicFontHelper(this.getContext());
        menuItemLabel.setTypeface(fontHelper.getBoldFontForObject());
        try {
            // When both keys exist, "title" is set last and wins over "descr". With neither key,
            // the label keeps its layout text.
            if (jsonObject.has("descr"))
                menuItemLabel.setText(jsonObject.get("descr").toString());
            if (jsonObject.has("title"))
                menuItemLabel.setText(jsonObject.get("title").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return v;
    }
}
