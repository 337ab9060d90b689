/*
 * Feeds a ViewPager with slide pages built from JSON objects. Each page shows an image downloaded
 * from the slide's "imageurl" and a button. A click on the button routes by "linktype" to the
 * product detail screen, to the product list filtered by contract, category, promocode or brand,
 * or to a URL viewer. Pages are inflated on demand in instantiateItem, added to the container and
 * returned as their own key. isViewFromObject compares that key by identity, and destroyItem
 * removes it.
 */
package com.fendavel.legendshoppingapp;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.fendavel.legendshoppingapp.classes.Category;
import com.fendavel.legendshoppingapp.classes.Product;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SliderViewPagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * Elements are cast to JSONObject in instantiateItem, so any other element type fails there
     * with a ClassCastException.
     */
    private ArrayList sliderObjects;
    /**
     * Looked up again on every instantiateItem, so it only holds the latest inflater.
     */
    private LayoutInflater layoutInflater;

    public SliderViewPagerAdapter(Context context, ArrayList sliderObjects) {
        this.context = context;
        this.sliderObjects = sliderObjects;
    }

    @Override
    public int getCount() {
        return sliderObjects.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity works here because instantiateItem returns the page view itself as the key
        // object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View itemView = layoutInflater.inflate(R.layout.slider_view,null);
        ImageView sliderImageView = (ImageView) itemView.findViewById(R.id.sliderImageView);

        // Declared final so the click listener below can capture the slide for this position.
        final JSONObject currentSlider = (JSONObject)sliderObjects.get(position);

        // set the click for the button
        Button extraButton = (Button) itemView.findViewById(R.id.extraButton);

        extraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // getString throws when "linktype" is missing; the catch at the end turns that
                    // into a click that does nothing.
                    String linkTypeString = currentSlider.getString("linktype").toString();
                    Log.e("LINK TYPE = ", currentSlider.toString() + " = OK!");
                    // An empty link stops every link type, URL included, before any screen is
                    // opened.
                    if (currentSlider.getString("link").toString().equals("")) {
                        return;
                    }
                    // For PRODUCT, the link travels only as "currentSearchPhrase", next to a
                    // Product built from an empty JSON object.
                    if (linkTypeString.equals("PRODUCT")) {
                        String link = currentSlider.getString("link").toString();
                        Intent intent = new Intent(context,ProductDetailsViewController.class);
                        intent.putExtra("currentSearchPhrase",link);
                        intent.putExtra("productObject",new Product(new JSONObject()));
                        intent.putExtra("currentFilterType","Categories");
                        context.startActivity(intent);
                    } else if (linkTypeString.equals("CONTRACT")) {
                        String link = currentSlider.getString("link").toString();
                        Intent intent = new Intent(context,ProductsViewController.class);
                        intent.putExtra("currentContract",link);
                        intent.putExtra("currentFilterType","Categories");
                        Category tempCategory = new Category();
                        tempCategory.setDesc(currentSlider.getString("linkdesc").toString());
                        intent.putExtra("categoryObject",tempCategory);
                        context.startActivity(intent);
                    } else if (linkTypeString.equals("HIERARCHY")) {
                        String link = currentSlider.getString("link").toString();
                        Intent intent = new Intent(context,ProductsViewController.class);
                        intent.putExtra("currentFilterType","Categories");
                        Category tempCategory = new Category();
                        tempCategory.setDesc(currentSlider.getString("linkdesc").toString());
                        tempCategory.setCode(link);
                        intent.putExtra("categoryObject",tempCategory);
                        context.startActivity(intent);
                    } else if (linkTypeString.equals("URL")) {
                        // Hands the link to whatever app handles ACTION_VIEW for the parsed URI.
                        Uri uri = Uri.parse(currentSlider.getString("link").toString());
                        Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                        context.startActivity(intent);
                    } else if (linkTypeString.equals("PROMOCODE")) {
                        String link = currentSlider.getString("link").toString();
                        Intent intent = new Intent(context,ProductsViewController.class);
                        intent.putExtra("currentPromocode",link);
                        intent.putExtra("currentFilterType","Categories");
                        Category tempCategory = new Category();
                        tempCategory.setDesc(currentSlider.getString("linkdesc").toString());
                        intent.putExtra("categoryObject",tempCategory);
                        Log.e("CLICKED PROMOCODE!", "SEND PROMOCODE = " + link + " && " + tempCategory.getDesc());
                        context.startActivity(intent);
                    } else if (linkTypeString.equals("BRAND")) {
                        String link = currentSlider.getString("link").toString();
                        Intent intent = new Intent(context,ProductsViewController.class);
                        intent.putExtra("currentFilterType","Brand");
                        Category tempCategory = new Category();
                        tempCategory.setDesc(currentSlider.getString("linkdesc").toString());
                        tempCategory.setCode(link);
                        intent.putExtra("brandObject",tempCategory);
                        context.startActivity(intent);
                    } else {
                        // Matching uses case-sensitive equals, so "url" or any unlisted value ends
                        // up here.
                        Log.e("Unknown Link", "Couldn't identify this link");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        // Set the image
        try {
            // The image loads in the background into this page's ImageView. A missing "imageurl"
            // leaves the image as the layout sets it.
            new DownloadImageTask(sliderImageView).execute(currentSlider.get("imageurl").toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The page must be added to the container before it is returned as the key, so that
        // destroyItem can later remove the same view.
        container.addView(itemView,0);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
