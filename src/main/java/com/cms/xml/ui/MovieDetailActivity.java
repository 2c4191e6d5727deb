/*
 * Shows the details of one movie that the launching intent passes as JSON under the "Movie" extra.
 * onCreate parses it with Gson, sets the toolbar title and back behavior, then initViews binds
 * every view by id and populateViews fills them, so initViews must run first. Empty text fields
 * hide their view or row, null crew lists hide their section, and a missing or empty show-time
 * list hides the schedules block.
 */
package com.cms.xml.ui;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.cms.xml.R;
import com.cms.xml.adapter.ShowTimeAdapter;
import com.cms.xml.customviews.CustomTextView;
import com.cms.xml.customviews.FixedAspectRatioImageView;
import com.cms.xml.data.MovieDetails;
import com.github.paolorotolo.expandableheightlistview.ExpandableHeightListView;
import com.google.gson.Gson;
import com.koushikdutta.ion.Ion;

public class MovieDetailActivity extends BaseActivity {

    FixedAspectRatioImageView posterImage;
    CustomTextView titleView2, languageView, genreView, runtimeView, plotView, ratingView, directorView, writerView, castView,
    producerView, releaseDateView;
    LinearLayout castLayout, directorLayout, writersLayout, producerLayout, releaseLayout, schedulesLayout;
    ExpandableHeightListView schedulesList;
    private MovieDetails movie;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movie_detail);
        if (Build.VERSION.SDK_INT >= 19) {
            Window window = getWindow();
            // Draw behind the system bars with a translucent navigation bar
            window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        Bundle extras = getIntent().getExtras();
        // getExtras must be non-null here and the string must parse to a MovieDetails object,
        // because the title and every later step read movie.
        movie = new Gson().fromJson(extras.getString("Movie"), MovieDetails.class);

        setTitleText(movie.getTitle());
        showTitleOnly();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        // toolbar comes from the base activity; tapping its navigation icon finishes this screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        initViews();
        populateViews();

    }

    /**
     * Binds each field by id; populateViews relies on all of these being set.
     */
    private void initViews() {
        titleView2 = (CustomTextView) findViewById(R.id.textView_movie_title);
        languageView = (CustomTextView) findViewById(R.id.textView_language);
        genreView = (CustomTextView) findViewById(R.id.textView_genre);
        runtimeView = (CustomTextView) findViewById(R.id.textView_runtime);
        plotView = (CustomTextView) findViewById(R.id.textView_plot);
        ratingView = (CustomTextView) findViewById(R.id.textView_movie_rating);
        directorView = (CustomTextView) findViewById(R.id.textView_director);
        writerView = (CustomTextView) findViewById(R.id.textView_writer);
        castView = (CustomTextView) findViewById(R.id.textView_casts);
        producerView = (CustomTextView) findViewById(R.id.textView_producer);
        releaseDateView = (CustomTextView) findViewById(R.id.textView_release_date);
        posterImage = (FixedAspectRatioImageView) findViewById(R.id.imageView_listing_image);

        castLayout = (LinearLayout) findViewById(R.id.layout_casts);
        directorLayout = (LinearLayout) findViewById(R.id.layout_director);
        writersLayout = (LinearLayout) findViewById(R.id.layout_writers);
        producerLayout = (LinearLayout) findViewById(R.id.layout_producer);
        releaseLayout = (LinearLayout) findViewById(R.id.layout_release_date);

        schedulesList = (ExpandableHeightListView) findViewById(R.id.expandableListView_schedules);
        schedulesLayout = (LinearLayout) findViewById(R.id.layout_schedules);
    }

    private void populateViews() {

        // Ion loads the poster asynchronously, showing the toolbar background drawable until it
        // arrives.
        Ion.with(posterImage)
                .placeholder(R.drawable.toolbar_bg)
                .load(movie.getPoster());
        titleView2.setText(movie.getTitle());
        languageView.setText(movie.getLanguage());
        genreView.setText(movie.getGenre());
        // Runtime, plot and rating hide only their own text view when empty, while an empty
        // release date hides its enclosing layout.
        if (!TextUtils.isEmpty(movie.getRuntime())) {
            runtimeView.setText(movie.getRuntime());
        } else {
            runtimeView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(movie.getReleased())) {
            releaseDateView.setText(movie.getReleased());
        } else {
            releaseLayout.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(movie.getPlot())) {
            plotView.setText(movie.getPlot());
        } else {
            plotView.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(movie.getRatings())) {
            ratingView.setText(movie.getRatings());
        } else {
            ratingView.setVisibility(View.GONE);
            ratingView.setVisibility(View.GONE);
        }
        // crew must be non-null. For each list, null hides the section, an empty list shows blank
        // text, and a filled list is joined with commas: ["A", "B"] becomes "A, B".
        MovieDetails.Crew crew = movie.getCrew();
        if (crew.getDirectors() != null) {
            directorView.setText((crew.getDirectors().isEmpty()) ? "" : TextUtils.join(", ", crew.getDirectors()));
        } else {
            directorLayout.setVisibility(View.GONE);
        }
        if (crew.getCast() != null) {
            castView.setText((crew.getCast().isEmpty()) ? "" : TextUtils.join(", ", crew.getCast()));
        } else {
            castLayout.setVisibility(View.GONE);
        }
        if (crew.getWriters() != null) {
            writerView.setText((crew.getWriters().isEmpty()) ? "" : TextUtils.join(", ", crew.getWriters()));
        } else {
            writersLayout.setVisibility(View.GONE);
        }
        if (crew.getProducers() != null) {
            producerView.setText((crew.getProducers().isEmpty()) ? "" : TextUtils.join(", ", crew.getProducers()));
        } else {
            producerLayout.setVisibility(View.GONE);
        }
        // Show times need a non-null, non-empty list; the adapter binds them and the list is
        // expanded so all its rows are laid out.
        if (movie.getShowTimes() != null && movie.getShowTimes().size() > 0) {
            ShowTimeAdapter adapter = new ShowTimeAdapter(this, movie.getShowTimes());
            schedulesList.setAdapter(adapter);
            schedulesList.setExpanded(true);
        } else {
            schedulesLayout.setVisibility(View.GONE);
        }
    }
}
