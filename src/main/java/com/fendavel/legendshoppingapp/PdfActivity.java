/*
 * Displays a PDF in a WebView through the pdf.js viewer page in the app assets, and searches it
 * for a term that starts as the "Product code" extra. The search box and the next and previous
 * buttons drive WebView's find API. Typing or focusing the box reruns findAllAsync over the whole
 * document, and the arrows step through the matches. A first search runs one second after loading
 * starts, and a label shows the starting term in upper case.
 */
package com.fendavel.legendshoppingapp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class PdfActivity extends AppCompatActivity {
   WebView webview;
    EditText editSearch;
    ImageView next;
    ImageView previous;
    TextView searchResultTv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_viewer);
         webview = findViewById(R.id.webview);
        editSearch = findViewById(R.id.editSearch);
        next = findViewById(R.id.nextBtn);
        previous = findViewById(R.id.previousBtn);
        searchResultTv = findViewById(R.id.resultTv);

        previous.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // false moves backward through the matches found by the latest findAllAsync; the
                // next button below passes true to move forward.
                webview.findNext(false);
            }
        });

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                webview.findNext(true);
            }
        });



        Intent intent = getIntent();
        // The PDF location comes in under the "Pdf Url" extra and is passed to the viewer as its
        // file parameter below.
        String pdfUrl = intent.getStringExtra("Pdf Url");


        String productCode = intent.getStringExtra("Product code");
        // A list with no product image row passes no code: the search then starts empty.
        if (productCode == null) {
            productCode = "";
        }
        editSearch.setText(productCode);
        // For example, the code "ab12" shows the displaying_result string followed by "AB12",
        // while the search box keeps the original "ab12".
        searchResultTv.setText(String.format("%s %s", getString(R.string.displaying_result), productCode.toUpperCase()));

        //Configuring webview properties

        WebSettings webSettings = webview.getSettings();
        // The pdf.js viewer is a script-driven page, so it cannot render without JavaScript.
        webSettings.setJavaScriptEnabled(true);
        // The viewer reads its own files; a file page gets no universal access to other origins.
        webSettings.setAllowFileAccessFromFileURLs(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setBuiltInZoomControls(true);

        //Configuring webview client

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {

            }
        });

        webview.setFindListener(new WebView.FindListener() {
            @Override
            public void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting) {

            }
        });

        // Uri.encode escapes separators so the whole PDF location survives as a single query
        // value; for example "a/b.pdf" becomes "a%2Fb.pdf". The #page=1 fragment opens the first
        // page.
        webview.loadUrl("file:///android_asset/pdfjs/web/viewer.html?file="+Uri.encode(pdfUrl)+"#page=1");

        Handler handler = new Handler();
        // The first search waits a fixed 1000 ms after loadUrl so the viewer has time to produce
        // text. The wait is not tied to any load event.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                findSearchResults();
            }
        }, 1000);

        editSearch.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Only gaining focus starts a search, and losing focus does nothing.
                // findNext(true) right after findAllAsync moves to the next match of the new
                // search.
                if (hasFocus){
                    Log.v("trien", "1");
                    webview.findAllAsync(editSearch.getText().toString());
                    webview.findNext(true);

                }
            }
        });

        editSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Each text change reruns the search with the box's full current text, not with
                // the changed characters alone.
                webview.findAllAsync(editSearch.getText().toString());

            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Runs the same search as the text watcher; it is called once, from the delayed runnable in
     * onCreate.
     */
    private void findSearchResults(){
        webview.findAllAsync(editSearch.getText().toString());

    }


}
