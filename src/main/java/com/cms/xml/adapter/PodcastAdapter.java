/*
 * Lists podcast tracks, each with a cover image, title, like count and playback count.
 * RecyclerView's overrides forward to the public create and bind methods. The bind step reads the
 * track at the given position from the list passed to the constructor. Cover images go through the
 * shared Universal Image Loader instance, using one set of display options that is built in the
 * constructor and reused for every row.
 */
package com.cms.xml.adapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.xml.R;
import com.cms.xml.data.Podcast;
import com.cms.xml.utils.AppLog;

import java.util.List;

public class PodcastAdapter extends RecyclerView.Adapter {
    ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;
    private Context context;
    private List<Podcast> trackList;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // The second argument RecyclerView passes is the view type. Only one layout exists, so it
        // plays no part.
        return createPodcastViewHolder(parent, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPodcastViewHolder((PodcastViewHolder) holder, position);
    }

    public PodcastAdapter(final Context context, final List<Podcast> trackList) {
        this.imageLoader = ImageLoader.getInstance();
        this.context = context;
        this.trackList = trackList;
        // Images are cached in memory and on disk, and the same drawable is shown while loading,
        // for an empty URI and on failure. RGB_565 stores two bytes per pixel instead of four, at
        // the cost of alpha. Bitmaps fade in over 300 ms.
        this.imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.bg_homescreen_news_item)
                .showImageForEmptyUri(R.drawable.bg_homescreen_news_item)
                .showImageOnFail(R.drawable.bg_homescreen_news_item)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
    }

    public PodcastViewHolder createPodcastViewHolder(ViewGroup parent, int position) {
        // Inflates with the constructor's context rather than the parent's.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_podcast_item, parent, false);
        return new PodcastViewHolder(view);
    }

    public void bindPodcastViewHolder(PodcastViewHolder holder, int position) {
        final Podcast track = trackList.get(position);
        holder.titleView.setText(track.getTitle());

        AppLog.i("TrackAdapter", "like count::" + track.getLikeCount());
        // Appending "" turns the counts into strings, so the CharSequence overload of setText is
        // used rather than the int one that expects a resource id.
        holder.likeCountView.setText(track.getLikeCount() + "");
        holder.playbackCountView.setText(track.getPlaybackCount() + "");

        AppLog.i("Adapter", "imageUrl::" + track.getImageUrl());

        // The listener's callbacks are all empty. An OutOfMemoryError thrown by displayImage is
        // printed, and binding ends normally.
        try {
            imageLoader.displayImage(track.getImageUrl(), holder.trackImage, imageOptions, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String imageUri, View view) {
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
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

    /**
     * Caches the four row views found in layout_podcast_item.
     */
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
