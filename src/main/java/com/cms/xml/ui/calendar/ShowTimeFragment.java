/*
 * Lists the movies now showing, fetched from a web API, and opens a detail screen for a tapped
 * movie. initViews must run before loadMovies, which reads progressView. The shared callback field
 * handles each reply, replacing movies and building a new adapter through showMovies.
 * Pull-to-refresh clears the list and requests again, and every scroll-state change calls the
 * Refreshable listener if one is set.
 */
package com.cms.xml.ui.calendar;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cms.xml.R;
import com.cms.xml.RecyclerItemClickListener;
import com.cms.xml.adapter.MovieAdapter;
import com.cms.xml.customviews.CustomProgressView;
import com.cms.xml.data.MovieDetails;
import com.cms.xml.data.MovieResponse;
import com.cms.xml.listener.Refreshable;
import com.cms.xml.ui.MovieDetailActivity;
import com.cms.xml.utils.AppUtils;
import com.cms.xml.utils.NetworkUtils;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

import java.util.List;

public class ShowTimeFragment extends Fragment {

    RecyclerView recyclerView;
    CustomProgressView progressView;
    SwipeRefreshLayout refreshLayout;
    List<MovieDetails> movies;
    MovieAdapter movieAdapter;
    private Refreshable listener;

    public ShowTimeFragment() {
    }

    /**
     * The arguments are an empty bundle; nothing here reads them.
     */
    public static ShowTimeFragment newInstance() {
        Bundle args = new Bundle();
        ShowTimeFragment fragment = new ShowTimeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_show_time, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are found first because loadMovies uses progressView right away.
        initViews(view);
        loadMovies();

    }

    public void initViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_movie);
        progressView = (CustomProgressView) view.findViewById(R.id.progress_layout);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(view.getContext()));
        recyclerView.addOnItemTouchListener(new RecyclerItemClickListener(getActivity(), recyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Bundle bundle = new Bundle();
                // The movie goes to MovieDetailActivity as its toJson string under "Movie". The
                // position indexes movies, the list from the last successful reply.
                String movieInfo = movies.get(position).toJson();
                bundle.putString("Movie", movieInfo);
                Intent i = new Intent(getActivity(), MovieDetailActivity.class);
                i.putExtras(bundle);
                getActivity().startActivity(i);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        }));
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshShowTime);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is cleared and the adapter notified, then a new request goes out;
                // movies is replaced when its reply arrives.
                if (movies != null) {
                    movies.clear();
                }

                if (movieAdapter != null) {
                    movieAdapter.notifyDataSetChanged();
                }
                loadMovies();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Called on every scroll-state change, not only at the end of the list.
                if (listener != null)
                    listener.onRefresh();
            }
        });

    }

    /**
     * Sets the listener; with null, scroll changes call nothing.
     */
    public void setListener(Refreshable listener) {
        this.listener = listener;
    }

    /**
     * One callback object serves every request this fragment makes.
     */
    FutureCallback<MovieResponse> callback = new FutureCallback<MovieResponse>() {
        @Override
        public void onCompleted(Exception e, MovieResponse response) {
            handleResponse(e, response);
        }

        public void handleResponse(Exception ex, MovieResponse response) {
            // A "success" reply replaces movies and shows them, and an "error" reply shows the
            // server's message. Any other status changes nothing, and an exception shows the
            // generic error string.
            if (ex == null) {

                if (TextUtils.equals("success", response.getStatus())) {

                    movies = response.getMovies();
                    showMovies();

                } else if (TextUtils.equals("error", response.getStatus())) {
                    progressView.showMessage(response.getMessage());
                }

            } else {
                progressView.showMessage(getResources().getString(R.string.error));
            }

        }

    };

    void loadMovies() {

        boolean networkAvailable = NetworkUtils.isNetworkAvailable(getActivity());
        if (networkAvailable) {
            progressView.hideMessage();
            // The reply is parsed as MovieResponse and handed to the shared callback.
            Ion.with(this)
                    .load("http://showtime.example/api/v1/movies/nowshowing")
                    .as(new TypeToken<MovieResponse>() {

                    })
                    .setCallback(callback);

        } else {
            // When offline, only a toast is shown and no request is made.
            AppUtils.showToast(getActivity(), getResources().getString(R.string.no_internet));
        }
    }

    void showMovies() {

        // An empty list keeps the old adapter and shows the no-movie message. Otherwise a new
        // adapter is built on the list, the refresh spinner stops and the progress view is hidden.
        if (movies.isEmpty()) {
            progressView.showMessage(getResources().getString(R.string.no_movie));
        } else {
            movieAdapter = new MovieAdapter(movies);
            recyclerView.setAdapter(movieAdapter);
            refreshLayout.setRefreshing(false);
            progressView.setVisibility(View.GONE);

        }

    }
}
