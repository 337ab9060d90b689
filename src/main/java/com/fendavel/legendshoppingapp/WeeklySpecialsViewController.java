/*
 * Screen that lists weekly specials under an image slider, both filled from
 * DatabaseHelper.getContextLinks("EDM") replies read as a "links" array. onCreate attaches the
 * list adapter and the slider adapter to their two ArrayLists before starting each load. That
 * order lets the completion handlers fill those lists and call notifyDataSetChanged on adapters
 * that already exist. A Timer advances the slider every 7 seconds on the UI thread and is
 * cancelled in onDestroy. The page-change callbacks record the current page and scroll state, and
 * jump between the first and last page when the pager comes to rest.
 */
package com.fendavel.legendshoppingapp;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeeklySpecialsViewController extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * Rows of the list. The same ArrayList is given to WeeklySpecialListViewCellAdapter, so
     * appending here and then notifying the adapter shows the new rows.
     */
    private ArrayList<JSONObject> weeklySpecialArray = new ArrayList<>();
    private android.widget.ArrayAdapter<JSONObject> arrayAdapter;
    /**
     * Slide records, shared by reference with SliderViewPagerAdapter; the timer reads its size to
     * wrap around.
     */
    private ArrayList sliderArray = new ArrayList<>();
    private ViewPager viewPager;
    /**
     * Set by onPageSelected and onPageScrollStateChanged. scrollState is written after
     * handleScrollState runs, so during that call it still holds the previous state.
     */
    private int currentPosition, scrollState;
    private Timer timer;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    private int page = 0;

    public void loadSliderData() {

        // Clearing first makes a reload replace the slides instead of adding to them.
        this.sliderArray.clear();

        DatabaseHelper databaseHelper = new DatabaseHelper();

        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object stringData) {

                JSONArray mainJsonArray = null;

                try {

                    // The reply is read as a JSON string whose "links" member is an array. A reply
                    // that doesn't parse raises JSONException, which is logged, and the slides
                    // stay empty.
                    mainJsonArray = (JSONArray) new JSONObject((String) stringData).get("links");
                    Log.e("JSON DATA", mainJsonArray.toString());

                    for (int i = 0; i < mainJsonArray.length(); i++) {

                        Log.e("Row" + i, mainJsonArray.getJSONObject(i).toString());

                        JSONObject tempSliderObject = mainJsonArray.getJSONObject(i);
                        sliderArray.add(tempSliderObject);

                    }

                    // Reload the Viewpager
                    ViewPager viewpager = (ViewPager) findViewById(R.id.viewPager);

                    // This is the adapter set in onCreate, which runs before loadSliderData is
                    // called.
                    SliderViewPagerAdapter sliderViewPagerAdapter = (SliderViewPagerAdapter) viewpager.getAdapter();
                    sliderViewPagerAdapter.notifyDataSetChanged();

                }
                catch (JSONException e) {

                    Log.e("JSON ERROR?", "JSON ERROR");
                    e.printStackTrace();

                }

            }
        });

        databaseHelper.getContextLinks("EDM");

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.weekly_specials);

        // Resource 0 only reaches the ArrayAdapter base; the cell adapter inflates its own layout.
        WeeklySpecialListViewCellAdapter weeklySpecialListViewCellAdapter = new WeeklySpecialListViewCellAdapter(this, 0, weeklySpecialArray);
        final ListView listView = (ListView) this.findViewById(R.id.weeklySpecialListView);
        listView.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        listView.setAdapter(weeklySpecialListViewCellAdapter);
        // Every row tap shows the development alert, whichever row it is.
        AdapterView.OnItemClickListener adapterViewListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                JSONObject weeklySpecialData = weeklySpecialArray.get(position);
                showDevelopmentAlert();

            }
        };
        listView.setOnItemClickListener(adapterViewListener);

        // Called after setAdapter so the reply finds an adapter to notify.
        loadWeeklySpecialData();

        // Slider Images
        this.viewPager = (ViewPager) this.findViewById(R.id.viewPager);
        viewPager.addOnPageChangeListener(this);
        SliderViewPagerAdapter sliderViewPagerAdapter = new SliderViewPagerAdapter(this, this.sliderArray);
        this.viewPager.setAdapter(sliderViewPagerAdapter);

        // Auto start of viewpager
        TimerTask timerTask = new TimerTask() {

            @Override
            public void run() {

                // TimerTask runs on the Timer's own thread; post moves the page change onto the
                // pager's UI thread.
                viewPager.post(new Runnable() {
                    @Override
                    public void run() {

                        // With no slides yet, the modulo would divide by zero. With 3 slides, page
                        // 2 goes to (2+1) % 3 = 0, so the slider loops back to the start.
                        if (sliderArray.size() > 0) {

                            viewPager.setCurrentItem((viewPager.getCurrentItem()+1) % sliderArray.size());

                        }

                    }
                });

            }

        };
        final long PERIOD_MS = 7000; // time in milliseconds between successive task executions.

        timer = new Timer();
        // The first advance comes 7 seconds after onCreate, then one every 7 seconds.
        timer.schedule(timerTask, PERIOD_MS, PERIOD_MS);

        this.loadSliderData();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The slider's timer thread ends with the screen.
        timer.cancel();
    }

    /**
     * Cancelable alert whose Thanks button has an empty listener; the button still closes the
     * dialog.
     */
    private void showDevelopmentAlert() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder.setTitle("Under Development");
        alertDialogBuilder.setMessage("This section is currently under development");

        alertDialogBuilder.setCancelable(true)
                .setNegativeButton("Thanks",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }

                });

        AlertDialog alertDialog = alertDialogBuilder.create();

        alertDialog.show();

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            default:
                break;

        }

    }

    /**
     * Closes this screen. The View parameter lets a layout name it as an onClick handler.
     */
    public void backButtonPressed(View view) {

        this.finish();

    }

    /**
     * Unlike loadSliderData, this does not clear weeklySpecialArray, so each call appends the
     * reply's records to the rows already there.
     */
    private void loadWeeklySpecialData() {

        final ProgressDialog progress = new ProgressDialog(this);
        progress.setTitle("Please Wait");
        progress.setMessage("Loading Data...");
        progress.setCancelable(false);
        progress.show();

        DatabaseHelper databaseHelper = new DatabaseHelper();

        databaseHelper.setCompletionHandler(new CompletionHandler() {
            @Override
            public void hande(Object stringData) {

                // Dismissed before parsing, so the dialog closes even when the reply can't be
                // read.
                progress.dismiss();

                JSONArray mainJsonArray = null;

                try {

                    mainJsonArray = (JSONArray) new JSONObject((String) stringData).get("links");
                    Log.e("JSON DATA", mainJsonArray.toString());

                    for (int i = 0; i < mainJsonArray.length(); i++) {

                        Log.e("Row"+i, mainJsonArray.getJSONObject(i).toString());

                        JSONObject tempWeeklySpecialData = mainJsonArray.getJSONObject(i);
                        weeklySpecialArray.add(tempWeeklySpecialData);

                    }

                    // Reload the listview
                    ListView listView = (ListView) findViewById(R.id.weeklySpecialListView);
                    android.widget.ArrayAdapter<JSONObject> arrayAdapter = (android.widget.ArrayAdapter<JSONObject>) listView.getAdapter();
                    arrayAdapter.notifyDataSetChanged();

                }
                catch (JSONException e) {

                    Log.e("JSON ERROR?", "JSON ERROR");
                    e.printStackTrace();

                }

            }
        });

        databaseHelper.getContextLinks("EDM");

    }

    @Override
    public void onPageSelected(int position) {

        currentPosition = position;

    }

    @Override
    public void onPageScrollStateChanged(int state) {

        handleScrollState(state);
        scrollState = state;

    }

    private void handleScrollState(final int state) {

        if (state == ViewPager.SCROLL_STATE_IDLE) {

            setNextItemIfNeeded();

        }

    }

    private void setNextItemIfNeeded() {

        // scrollState still holds the previous state here. So the wrap jump is skipped when the
        // pager reaches idle straight from settling, and runs when it reaches idle from another
        // state, such as the end of a drag.
        if (!isScrollStateSettling()) {

            handleSetNextItem();

        }

    }

    private boolean isScrollStateSettling() {

        return scrollState == ViewPager.SCROLL_STATE_SETTLING;

    }

    private void handleSetNextItem() {

        // With 4 pages, lastPosition is 3: resting on page 0 jumps to 3, and resting on 3 jumps to
        // 0. Both jumps are made without animation because the second argument is false.
        final int lastPosition = viewPager.getAdapter().getCount() - 1;
        if (currentPosition == 0) {

            viewPager.setCurrentItem(lastPosition, false);

        } else if (currentPosition == lastPosition) {

            viewPager.setCurrentItem(0, false);

        }

    }
}
