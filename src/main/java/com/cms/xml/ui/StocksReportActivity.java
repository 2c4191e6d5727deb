/*
 * Shows a stocks report in a WebView under a toolbar whose up arrow acts like Back; the report
 * loads only when NetworkUtils reports a connection.
 */
package com.cms.xml.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.webkit.WebView;

import com.cms.xml.R;
import com.cms.xml.utils.NetworkUtils;

public class StocksReportActivity extends AppCompatActivity {
    WebView reportWebView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stocks_report);

        reportWebView = (WebView) findViewById(R.id.webViewStockReports);

        //setting up toolbar
        setupToolbar();

        //load report
        loadReportUrl();
    }

    public void setupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
            getSupportActionBar().setTitle("Stocks Report");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);

            // The navigation icon routes through onBackPressed, so it closes the screen the same
            // way the system Back button does.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

        }
    }

    public void loadReportUrl(){
        // When offline nothing is loaded and no message is shown, so the WebView stays blank.
        if (NetworkUtils.isNetworkAvailable(StocksReportActivity.this)) {
            // The host comes from the stocks_server string resource, joined to a fixed path under
            // plain http.
            String stockReportUrl = "http://" + getString(R.string.stocks_server) + "/vendor.example/public_html/stock-app/api/v1/reports";
            reportWebView.loadUrl(stockReportUrl);
            reportWebView.getSettings().setJavaScriptEnabled(true);

        }
    }
}
