/*
 * Activity that only shows the request_a_statement layout, with no behaviour beyond setting its
 * content view.
 */
package com.fendavel.legendshoppingapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class RequestAStatementViewController extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.request_a_statement);
    }
}
