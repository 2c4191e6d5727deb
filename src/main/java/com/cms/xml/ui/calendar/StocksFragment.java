/*
 * Shows market stock data from a web API in a list, with a text filter, a button that opens the
 * stocks report screen, and pull-to-refresh. initViews finds the views and hides the search and
 * header rows, and loadStocks sends the request. The reply handler replaces stocks, builds a new
 * adapter in showStocks and then adds the search watcher. The watcher filters whichever adapter
 * stocksAdapter holds when the text changes, so it needs a successful reply first.
 */
package com.cms.xml.ui.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cms.xml.R;
import com.cms.xml.adapter.StockAdapter;
import com.cms.xml.customviews.CustomProgressView;
import com.cms.xml.data.Stock;
import com.cms.xml.data.StocksResponse;
import com.cms.xml.listener.Refreshable;
import com.cms.xml.ui.StocksReportActivity;
import com.cms.xml.utils.NetworkUtils;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;
import java.util.List;

public class StocksFragment extends Fragment {

    RelativeLayout searchLayout, headerLayout;
    RecyclerView stocksList;
    EditText searchInput;
    ImageView reportsButton;
    CustomProgressView progressView;
    SwipeRefreshLayout refreshLayout;
    StockAdapter stocksAdapter;
    private Refreshable listener;


    /**
     * Starts empty and is replaced by the reply's list on each success.
     */
    List<Stock> stocks = new ArrayList<Stock>();


    /**
     * Must run after showStocks, because each text change calls getFilter on stocksAdapter. The
     * field is read at change time, so the newest adapter is filtered.
     */
    public void addSearchWatcher() {
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // On each change, the whole current text is the filter query.
                stocksAdapter.getFilter().filter(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    public static StocksFragment newInstance() {
        StocksFragment fragment = new StocksFragment();
        // The arguments are an empty bundle that nothing here reads.
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_stock, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views come first because loadStocks uses progressView and, when offline, stocksList.
        initViews(view);
        loadStocks();


    }

    public void initViews(View view) {
        searchLayout = (RelativeLayout) view.findViewById(R.id.relativeLayoutStocksSearch);
        headerLayout = (RelativeLayout) view.findViewById(R.id.relativeLayoutHeaders);
        stocksList = (RecyclerView) view.findViewById(R.id.recyclerViewStocks);
        searchInput = (EditText) view.findViewById(R.id.editTextStocksSearch);
        reportsButton = (ImageView) view.findViewById(R.id.imageViewStockReports);
        progressView = (CustomProgressView) view.findViewById(R.id.progress_layout);
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshStocks);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is emptied and the adapter notified, then a new request goes out;
                // stocks is replaced by its reply.
                if (stocks != null) {
                    stocks.clear();
                }

                if (stocksAdapter != null) {
                    stocksAdapter.notifyDataSetChanged();
                }

                loadStocks();
            }
        });
        // The search and header rows stay hidden until showStocks reveals them after data arrives.
        searchLayout.setVisibility(View.GONE);
        headerLayout.setVisibility(View.GONE);
        reportsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getContext(), StocksReportActivity.class));
            }
        });
        stocksList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Runs the listener on every scroll-state change; with null, nothing runs.
                if (listener != null)
                    listener.onRefresh();
            }
        });

    }

    public void setListener(Refreshable listener) {
        this.listener = listener;
    }

    FutureCallback<StocksResponse> callback = new FutureCallback<StocksResponse>() {
        @Override
        public void onCompleted(Exception e, StocksResponse response) {
            handleResponse(e, response);
        }

        public void handleResponse(Exception ex, StocksResponse response) {
            // Any non-null reply without an exception counts as success, whatever it contains;
            // otherwise the generic error string is shown.
            if (ex == null && response != null) {
                // The first stock's name is logged only when the list has items, so get(0) never
                // runs on an empty list.
                if (!response.getStocks().isEmpty())
                    System.out.println("stockItemName:: "+response.getStocks().get(0).getName());

                stocks = response.getStocks();
                showStocks();
                // Added after showStocks, so stocksAdapter is set before any filtering.
                addSearchWatcher();
            } else {
                progressView.showMessage(getResources().getString(R.string.error));
            }

        }

    };

    void loadStocks() {

        boolean networkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
        if (networkAvailable) {
            progressView.hideMessage();
            // The host part of the address comes from the stocks_server string resource; the same
            // address is logged and then requested.
            System.out.println("URL:: http://" + getString(R.string.stocks_server) + "/devserver.example/public_html/stock-app/api/v1/market-info");
            Ion.with(this)
                    .load("http://" + getString(R.string.stocks_server) + "/devserver.example/public_html/stock-app/api/v1/market-info")
                    .as(new TypeToken<StocksResponse>() {

                    })
                    .setCallback(callback);

        } else {
            // When offline, a long Snackbar anchored on stocksList reports it and no request is
            // made.
            Snackbar.make(stocksList, R.string.no_internet, Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Each call installs a new vertical layout manager and a new adapter over stocks. It also
     * shows the search and header rows, hides the progress view and stops the refresh spinner.
     */
    public void showStocks() {
        searchLayout.setVisibility(View.VISIBLE);
        headerLayout.setVisibility(View.VISIBLE);
        progressView.setVisibility(View.GONE);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        stocksList.setLayoutManager(linearLayoutManager);
        stocksAdapter = new StockAdapter(getContext(), stocks);
        stocksList.setAdapter(stocksAdapter);
        refreshLayout.setRefreshing(false);
    }
}
