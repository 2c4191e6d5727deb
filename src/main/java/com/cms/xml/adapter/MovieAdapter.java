/*
 * Binds a list of MovieDetails to movie cards in a RecyclerView. onCreateViewHolder inflates the
 * card and caches its poster and text views in a MovieViewHolder. onBindViewHolder then fills them
 * for a position: the poster through Ion, the title, language and genre as text, and the rating
 * only when it is present.
 */
package com.cms.xml.adapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cms.xml.R;
import com.cms.xml.customviews.CustomTextView;
import com.cms.xml.customviews.FixedAspectRatioImageView;
import com.cms.xml.data.MovieDetails;
import com.koushikdutta.ion.Ion;

import java.util.List;

public class MovieAdapter extends RecyclerView.Adapter {

    /**
     * Kept by reference, so changes to the caller's list appear on the next bind or count.
     */
    private final List<MovieDetails> items;

    public MovieAdapter(List<MovieDetails> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMovieViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because createMovieViewHolder is the only place this adapter makes
        // holders.
        bindMovieItem((MovieViewHolder) holder, position);
    }

    public MovieViewHolder createMovieViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_item_movie,
                parent, false);

        return new MovieViewHolder(v);
    }

    public void bindMovieItem(MovieViewHolder holder, int position) {
        String posterUrl;
        // Only a non-empty poster URL is loaded; without one the placeholder is shown.
        if(!TextUtils.isEmpty(items.get(position).getPoster())) {
            posterUrl = items.get(position).getPoster();
            Ion.with(holder.posterView)
                    .fadeIn(true)
                    .placeholder(R.drawable.toolbar_bg)
                    .load(posterUrl);
        } else {
            // A recycled card may still show an earlier movie's poster, so the placeholder is set
            // explicitly instead of leaving the view as it was.
            holder.posterView.setImageResource(R.drawable.toolbar_bg);
        }
        holder.titleView.setText(items.get(position).getTitle());
        // Both branches set the visibility, because a recycled card may have had its rating shown
        // or hidden by an earlier movie; GONE also removes the view's space from the layout.
        if(!TextUtils.isEmpty(items.get(position).getRatings())) {
            holder.ratingView.setVisibility(View.VISIBLE);
            holder.ratingView.setText(items.get(position).getRatings());
        } else {
            holder.ratingView.setVisibility(View.GONE);
        }

        holder.languageView.setText(items.get(position).getLanguage());
        holder.genreView.setText(items.get(position).getGenre());
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class MovieViewHolder extends RecyclerView.ViewHolder {

        FixedAspectRatioImageView posterView;
        CustomTextView titleView;
        CustomTextView ratingView;
        CustomTextView genreView;
        CustomTextView languageView;

        public MovieViewHolder(View view) {
            super(view);
            posterView = (FixedAspectRatioImageView) view.findViewById(R.id.imageView_listing_image);
            titleView = (CustomTextView) view.findViewById(R.id.textView_movie_title);
            ratingView = (CustomTextView) view.findViewById(R.id.textView_movie_rating);

            genreView = (CustomTextView) view.findViewById(R.id.textView_genre);
            languageView = (CustomTextView) view.findViewById(R.id.textView_language);

        }
    }

}
