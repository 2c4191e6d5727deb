package com.cms.xml.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.b.a.b.c_2;
import com.b.a.b.d_2;
import com.cms.xml.R;
import com.cms.xml.data.Podcast;
import com.cms.xml.utils.AppLog;

import java.util.List;

/**
 * Shows podcast tracks. Image options are built once per adapter, using the same drawable for all
 * three image slots.
 */
public class PodcastAdapter extends RecyclerView.Adapter {
    d_2 imageLoader;
    private c_2 imageOptions;
    private Context context;
    private List<Podcast> trackList;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return createPodcastViewHolder(parent, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPodcastViewHolder((PodcastViewHolder) holder, position);
    }

    public PodcastAdapter(final Context context, final List<Podcast> trackList) {
        this.imageLoader = d_2.a();
        this.context = context;
        this.trackList = trackList;
        this.imageOptions = new c_2.a_2()
                .c(true)
                .b(true)
                .a(R.drawable.bg_homescreen_news_item)
                .b(R.drawable.bg_homescreen_news_item)
                .c(R.drawable.bg_homescreen_news_item)
                .a(com.b.a.b.a.d.EXACTLY)
                .a(Bitmap.Config.RGB_565)
                .a(new com.b.a.b.c.b(300))
                .a();
    }

    public PodcastViewHolder createPodcastViewHolder(ViewGroup parent, int position) {
        // The inflater comes from the adapter's context rather than the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_podcast_item, parent, false);
        PodcastViewHolder holder = new PodcastViewHolder(view);
        return holder;
    }

    public void bindPodcastViewHolder(PodcastViewHolder holder, int position) {
        final Podcast track = trackList.get(position);
        holder.titleView.setText(track.getTitle());

        AppLog.i("TrackAdapter", "like count::" + track.getLikeCount());
        // Appending "" turns the int into text. Passing a bare int to setText would make it look
        // up a string resource by that id.
        holder.likeCountView.setText(track.getLikeCount() + "");
        holder.playbackCountView.setText(track.getPlaybackCount() + "");

        AppLog.i("Adapter", "imageUrl::" + track.getImageUrl());

        // An OutOfMemoryError from the image load is only printed, so binding continues for the
        // row.
        try {
            imageLoader.a(track.getImageUrl(), holder.trackImage, imageOptions, new com.b.a.b.f.a_2() {

                @Override
                public void a(String arg0, View arg1) {
                }

                @Override
                public void a(String arg0, View arg1, com.b.a.b.a.b arg2) {
                }

                @Override
                public void a(String arg0, View arg1, Bitmap arg2) {

                }

                @Override
                public void b(String arg0, View arg1) {
                }


            });
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return trackList.size();
    }

    static class PodcastViewHolder extends RecyclerView.ViewHolder {
        public ImageView trackImage;
        public TextView titleView;
        public TextView likeCountView;
        public TextView playbackCountView;


        public PodcastViewHolder(View view) {
            super(view);
            trackImage = (ImageView) view.findViewById(R.id.track_image);
            titleView = (TextView) view.findViewById(R.id.track_title);
            likeCountView = (TextView) view.findViewById(R.id.like_count);
            playbackCountView = (TextView) view.findViewById(R.id.playback_count);
        }
    }
}
