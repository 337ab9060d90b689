/*
 * Builds list rows for Products, picking one of two layouts by the product's grouped flag. In the
 * grouped layout, a header with image and bulleted features is shown only in the row at position 0
 * and hidden in the others. Ungrouped rows always load their own image. Both paths set name, code
 * and price text from three inputs: quoter status, "POA" visibility and the "prices" preference.
 * When no user is logged in, both paths hide the price.
 */
package com.fendavel.legendshoppingapp;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.constraint.ConstraintLayout;
import android.text.SpannableString;
import android.text.style.LeadingMarginSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fendavel.legendshoppingapp.classes.Product;

import java.util.List;

public class ProductListViewCellAdapter extends ArrayAdapter {

    private Context context;
    private List<Product> productList;
    private Product currentProduct;

    public ProductListViewCellAdapter(@NonNull Context context, @LayoutRes int resource, @NonNull List objects) {
        super(context, resource, objects);
        this.context = context;
        this.productList = objects;
    }

    /**
     * Wraps text in a span covering the whole string that indents the first line by
     * marginFirstLine pixels and later lines by marginNextLines.
     */
    static SpannableString createIndentedText(String text, int marginFirstLine, int marginNextLines) {
        SpannableString result=new SpannableString(text);
        result.setSpan(new LeadingMarginSpan.Standard(marginFirstLine, marginNextLines), 0, text.length(), 0);
        return(result);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Product product = productList.get(position);

        // Spaces are removed before comparing, so "GROUPED " counts as grouped; the comparison is
        // case-sensitive, so "grouped" does not.
        if (product.getGroupedProduct().replace(" ","").equals("GROUPED")) {

            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.grouped_product_list_view_cell, null);

            // Only position 0 shows the image and features, so the group header appears once at
            // the top of the list.
            if (position == 0) {

                ConstraintLayout mainGroupedConstraintLayout = (ConstraintLayout) rowView.findViewById(R.id.mainGroupedConstraintLayout);
                mainGroupedConstraintLayout.setVisibility(View.VISIBLE);

                ImageView productImageView = (ImageView) rowView.findViewById(R.id.categoryImage);
                new DownloadImageTask(productImageView).execute(product.getImageUrl());

                String featureString = "";

                Log.e("Feature 1 =" , product.getProductDetails().getFeature1());
                // A feature is added only when it is non-blank after trimming. Each getFeatureN
                // must return a non-null string, since trim is called on it.
                if (!product.getProductDetails().getFeature1().trim().equals("")) {
                    // The first feature assigns and later ones append, each adding a newline and a
                    // bullet. For example "Brass", blank and "12 mm" give "\n•Brass\n•12 mm".
                    featureString = "\n" + "\u2022" + createIndentedText(product.getProductDetails().getFeature1(),0,100);
                }

                if (!product.getProductDetails().getFeature2().trim().equals("")) {
                    featureString += "\n" + "\u2022" + createIndentedText(product.getProductDetails().getFeature2(),0,10);
                }

                if (!product.getProductDetails().getFeature3().trim().equals("")) {
                    featureString += "\n" + "\u2022" + createIndentedText(product.getProductDetails().getFeature3(),0,10);
                }

                if (!product.getProductDetails().getFeature4().trim().equals("")) {
                    featureString += "\n" + "\u2022" + createIndentedText(product.getProductDetails().getFeature4(),0,10);
                }

                if (!product.getProductDetails().getFeature5().trim().equals("")) {
                    featureString += "\n" + "\u2022" + createIndentedText(product.getProductDetails().getFeature5(),0,10);
                }

                // The header goes in front of whichever features are filled in.
                if (!featureString.equals("")) {
                    // Continuing the example, the label becomes "Features\n•Brass\n•12 mm". With
                    // no features, the label is set to "".
                    featureString = "Features" + featureString;
                }

                TextView featuresLabel = (TextView)rowView.findViewById(R.id.featuresLabel);
                featuresLabel.setText(featureString);
            }
            else {
                ConstraintLayout mainGroupedConstraintLayout = (ConstraintLayout) rowView.findViewById(R.id.mainGroupedConstraintLayout);
                // GONE rather than INVISIBLE, so the hidden header takes no space in the rows
                // after the first.
                mainGroupedConstraintLayout.setVisibility(View.GONE);
            }

            TextView productLabel = (TextView) rowView.findViewById(R.id.nameLabel);
            productLabel.setText(product.getDesc());

            TextView productCodeLabel = (TextView) rowView.findViewById(R.id.orderedOnLabel);
            productCodeLabel.setText(product.getCode());

            TextView priceLabel = (TextView) rowView.findViewById(R.id.priceLabel);

            DatabaseHelper databaseHelper = new DatabaseHelper();

            boolean quoterUserFound = databaseHelper.isQuoterUser();

            // Quoter users see only the unit name. For others, "POA" visibility shows "POA " plus
            // the unit; otherwise the label shows "$" plus price and unit, cut back to the unit
            // alone when "prices" is "N". Example: price "4.50" and unit "EA" give "$4.50 EA", or
            // "EA" when prices are off.
            if (quoterUserFound) {
                priceLabel.setText(product.getUnitName());
            }
            else {
                if (product.getPriceVisibility().equals("POA")) {
                    priceLabel.setText("POA " + product.getUnitName());
                }
                else {
                    priceLabel.setText("$" + product.getPrice() + " " + product.getUnitName());
                    if (CustomPreferences.getInstance().preferences.getString("prices","").equals("N")) {
                        priceLabel.setText("" + product.getUnitName());
                    }
                }
            }

            // Logged-out users lose the price whatever text was chosen above. Here only the label
            // is hidden; the ungrouped layout hides its whole priceConstraintLayout.
            if (!new DatabaseHelper().isUserLoggedIn(context)) {
                TextView pricelabel = (TextView)rowView.findViewById(R.id.priceLabel);
                pricelabel.setVisibility(View.GONE);
            }

            return rowView;
        }
        else {
            // Ungrouped products always use the standard layout and load their image, whatever
            // their position.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View rowView = inflater.inflate(R.layout.product_list_view_cell, null);

            TextView productLabel = (TextView) rowView.findViewById(R.id.nameLabel);
            productLabel.setText(product.getDesc());

            TextView productCodeLabel = (TextView) rowView.findViewById(R.id.orderedOnLabel);
            productCodeLabel.setText(product.getCode());

            TextView priceLabel = (TextView) rowView.findViewById(R.id.priceLabel);

            DatabaseHelper databaseHelper = new DatabaseHelper();

            boolean quoterUserFound = databaseHelper.isQuoterUser();

            if (quoterUserFound) {
                priceLabel.setText(product.getUnitName());
            }
            else {
                if (product.getPriceVisibility().equals("POA")) {
                    priceLabel.setText("POA " + product.getUnitName());
                }
                else {
                    priceLabel.setText("$" + product.getPrice() + " " + product.getUnitName());

                    if (CustomPreferences.getInstance().preferences.getString("prices","").equals("N")) {
                        priceLabel.setText("" + product.getUnitName());
                    }
                }
            }

            ImageView productImageView = (ImageView) rowView.findViewById(R.id.categoryImage);
            // Started each time a row is built, with that row's own ImageView as the target.
            new DownloadImageTask(productImageView).execute(product.getImageUrl());

            if (!new DatabaseHelper().isUserLoggedIn(context)) {
                ConstraintLayout priceConstraintLayout = (ConstraintLayout) rowView.findViewById(R.id.priceConstraintLayout);
                priceConstraintLayout.setVisibility(View.GONE);
            }

            return rowView;
        }
    }
}
