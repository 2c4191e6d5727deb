/*
 * Renders news items in a list view: a title, a publish time shown relative to now, a news picture
 * and a rounded source logo. The constructor builds two Universal Image Loader option sets, one
 * for each image, which differ only in their fallback drawable. getView reuses rows through a
 * NewsViewHolder kept in the row's tag. It then hands both image URLs to the shared ImageLoader
 * singleton, which loads them with those options.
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
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cms.xml.R;
import com.cms.xml.data.NewsItem;
import com.cms.xml.utils.AppLog;
import com.makeramen.roundedimageview.RoundedImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class NewsAdapter extends ArrayAdapter {

    private List<NewsItem> newsItems;
    private Context context;
    private int layoutResId;

    /**
     * Both option sets cache in memory and on disk, scale exactly to the view, decode as RGB_565
     * at two bytes per pixel, and fade in over 300 ms.
     */
    private DisplayImageOptions newsOptions;
    private DisplayImageOptions logoOptions;
    /**
     * Universal Image Loader needs this singleton configured before its first displayImage call.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();

    public NewsAdapter(Context context, int layoutResourceId, List items) {
        super(context, layoutResourceId, items);
        this.context = context;
        layoutResId = layoutResourceId;
        newsItems = items;

        //Defining options for news image loading..
        newsOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.bg_homescreen_news_item)
                .showImageForEmptyUri(R.drawable.bg_homescreen_news_item)
                .showImageOnFail(R.drawable.bg_homescreen_news_item)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();

        // The logo shows the about icon while loading, for an empty URL and on failure alike.
        logoOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.ic_action_about)
                .showImageForEmptyUri(R.drawable.ic_action_about)
                .showImageOnFail(R.drawable.ic_action_about)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300))
                .build();
    }

    @Override
    public int getCount() {
        return newsItems.size();
    }

    @Override
    public Object getItem(int position) {
        return getNewsItem(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // sets up the view for a news item
        NewsViewHolder holder;

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(layoutResId, null);

            holder = new NewsViewHolder();
            holder.sourceLogo = (RoundedImageView) convertView.findViewById(R.id.imageView_news_source);
            holder.newsImage = (ImageView) convertView.findViewById(R.id.imageView_news);
            holder.titleView = (TextView) convertView.findViewById(R.id.textView_news_title);
            holder.timeView = (TextView) convertView.findViewById(R.id.textView_news_publish_time);
            convertView.setTag(holder);
        } else {
            holder = (NewsViewHolder) convertView.getTag();
        }

        NewsItem item = getNewsItem(position);

        holder.titleView.setText(item.getTitle());

        String time = item.getPublishDate().getDate();
        String relativetime;
        // The publish date must match year-month-day hour:minute:second; a string that fails to
        // parse only prints its stack trace.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date date = sdf.parse(time);
            long epoch_time = date.getTime();
            // Produces text such as "5 minutes ago", measured against the current clock, with
            // seconds as the smallest unit.
            relativetime = (String) DateUtils.getRelativeTimeSpanString(epoch_time,
                    System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
            holder.timeView.setText(relativetime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        AppLog.d("News Image :: " + item.getImageUrl());
        // An OutOfMemoryError raised while starting the load is caught and printed instead of
        // leaving getView; the listener callbacks do nothing.
        try {
            imageLoader.displayImage(item.getImageUrl(), holder.newsImage, newsOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason reason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        AppLog.d("Source Logo : " + item.getLogo());
        // Same handling as the news picture, but with the logo options.
        try {
            imageLoader.displayImage(item.getLogo(), holder.sourceLogo, logoOptions, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason reason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return convertView;
    }

    public NewsItem getNewsItem(int i) {
        return newsItems.get(i);
    }

    private class NewsViewHolder {
        RoundedImageView sourceLogo;
        ImageView newsImage;
        TextView titleView;
        TextView timeView;
    }
}
