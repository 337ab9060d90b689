package com.fendavel.legendshoppingapp;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fendavel.legendshoppingapp.classes.ShippingOptions;

/**
 * Order overview shown by the checkout screens' "SHOW ORDER" toggle inside
 * orderDetailsConstraintLayout: the cart lines of CartHelper, then sub total, delivery cost, GST
 * and total. Amounts show as "-" when the "prices" preference is "N". It needs no listener from
 * its host.
 */
public class OrderDetailsOverviewView extends Fragment {

    public OrderDetailsOverviewView() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.order_details_overview_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        BasicFontHelper fontHelper = new BasicFontHelper(getContext());
        ((TextView) view.findViewById(R.id.subTotalLabel)).setTypeface(fontHelper.getSemiboldFontForObject());
        ((TextView) view.findViewById(R.id.shippingCostLabel)).setTypeface(fontHelper.getSemiboldFontForObject());
        ((TextView) view.findViewById(R.id.gstLabel)).setTypeface(fontHelper.getSemiboldFontForObject());
        ((TextView) view.findViewById(R.id.totalLabel)).setTypeface(fontHelper.getBoldFontForObject());
    }

    @Override
    public void onResume() {
        super.onResume();
        updateOverview();
    }

    /**
     * Refreshes the cart lines and the amounts from CartHelper.
     */
    private void updateOverview() {
        View view = getView();

        // A new adapter each time over CartHelper's current list, which clearCart replaces.
        ArrayAdapter arrayAdapter = new CheckoutCartItemsListViewCellAdapter(getContext(), 0, CartHelper.getInstance().cartItemsArray);
        ListView listView = (ListView) view.findViewById(R.id.cartItemsListView);
        listView.setAdapter(arrayAdapter);
        // The overview sits in the checkout screen's scroll view, so the list shows every row.
        UtilityHelper.setListViewHeightBasedOnChildren(listView);

        TextView subTotalLabel = (TextView) view.findViewById(R.id.subTotalLabel);
        TextView shippingCostLabel = (TextView) view.findViewById(R.id.shippingCostLabel);
        TextView gstLabel = (TextView) view.findViewById(R.id.gstLabel);
        TextView totalLabel = (TextView) view.findViewById(R.id.totalLabel);

        if (CustomPreferences.getInstance().preferences.getString("prices", "").equals("N")) {
            subTotalLabel.setText("-");
            shippingCostLabel.setText("-");
            gstLabel.setText("-");
            totalLabel.setText("-");
            return;
        }

        subTotalLabel.setText("$" + CartHelper.getInstance().getSubTotal());
        shippingCostLabel.setText(deliveryCostText());
        gstLabel.setText("$" + CartHelper.getInstance().getGst());
        totalLabel.setText("$" + CartHelper.getInstance().getTotalWithGst());
    }

    /**
     * "$" and the chosen delivery option's cost, or "-" while no option (or no cost) is known.
     */
    private String deliveryCostText() {
        ShippingOptions deliveryOption = CartHelper.getOrderDetails().getDeliveryOption();
        if (deliveryOption == null || deliveryOption.getCost().equals("")) {
            return "-";
        }
        return "$" + deliveryOption.getCost();
    }
}
