/*
 * Renders each Category as a row with its description in a bold font and an image fetched from its
 * image URL. The constructor keeps the caller's list as categoryList, so rows the caller adds to
 * that same list appear after notifyDataSetChanged.
 */
package com.fendavel.legendshoppingapp;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavel.legendshoppingapp.classes.Category;

import java.util.List;

public class CategoryListViewCellAdapter extends ArrayAdapter {

    private Context context;
    private List<Category> categoryList;
    private Category currentCategory;

    public CategoryListViewCellAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List objects) {
        super(context, resource, objects);

        this.context = context;
        this.categoryList = objects;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {



        // Each call inflates a new cell with no parent instead of reusing convertView, and starts
        // a new DownloadImageTask for the row's image.
        Category category = categoryList.get(position);

        LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.category_list_view_cell, null);

        TextView nameLabel = (TextView)view.findViewById(R.id.nameLabel);
        BasicFontHelper fontHelper = new BasicFontHelper(getContext());
        nameLabel.setTypeface(fontHelper.getBoldFontForObject());
        nameLabel.setText(category.getDesc());

        ImageView categoryImageView = (ImageView)view.findViewById(R.id.categoryImage);
        new DownloadImageTask(categoryImageView).execute(category.getImageUrl());



        currentCategory = category;


        return view;
    }

}
