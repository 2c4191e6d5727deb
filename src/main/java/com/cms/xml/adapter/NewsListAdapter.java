/*
 * Shows a news feed with native ads placed between articles. Spacer items flagged with
 * setSaved(true) are inserted into the list passed to the constructor or to addItems.
 * getItemViewType turns that flag into view type 1 (ad) or 2 (article). onBindViewHolder then
 * either loads an ad into the slot or fills an article card and wires its click to open the detail
 * screen with the whole list as JSON. newsList and displayList are one and the same list, because
 * insertAdSpacers edits its argument in place and returns it.
 */
package com.cms.xml.adapter;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cms.xml.AppController;
import com.cms.xml.R;
import com.cms.xml.customviews.CustomTextView;
import com.cms.xml.data.NewsItem;
import com.cms.xml.ui.NewsDetailActivity;
import com.cms.xml.utils.AdRequestFactory;
import com.cms.xml.utils.ListTagHandler;
import com.makeramen.roundedimageview.RoundedImageView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.gson.Gson;
import com.koushikdutta.ion.Ion;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

public class NewsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = NewsListAdapter.class.getSimpleName();
    Context context;
    private List<NewsItem> newsList;

    private List<NewsItem> displayList;
    /**
     * Built once per adapter and reused for every ad slot that is bound.
     */
    AdRequest adRequest = AdRequestFactory.createAdRequest();

    public NewsListAdapter(Context context,List<NewsItem> newsList) {
        this.newsList = newsList;
        this.context = context;
        // insertAdSpacers returns its argument, so displayList and newsList end up as the same
        // object, and later additions through one appear in the other.
        displayList = insertAdSpacers(newsList);
    }
    private DisplayImageOptions imageOptions;
    ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * The new batch gets its spacers before it is appended, so spacer positions count from the
     * start of the batch, not from the start of the whole list. The display options used for
     * source logos are first assigned in this method.
     */
    public void addItems(List<NewsItem> insertNewsList){
        List<NewsItem> displayList = insertAdSpacers(insertNewsList);
        // displayList here is the local batch, which shadows the field of the same name.
        newsList.addAll(displayList);
        notifyDataSetChanged();
        imageOptions = new DisplayImageOptions.Builder()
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
    /**
     * Clears the shared list without notifying RecyclerView, so the view is not redrawn until a
     * later notify, for example from addItems.
     */
    public void clearItems(){
        newsList.clear();
    }

    // Every ninth slot gets a placeholder item that is shown as a native ad.
    public List<NewsItem> insertAdSpacers(List<NewsItem> insertNewsList){
        // The loop bound is re-read on each pass, so it grows as spacers go in. Example: 20 items
        // get a spacer at index 9 (size becomes 21), then at index 18 (size 22), and none after
        // that. A list of 9 or fewer items gets none, since index 9 is never reached.
        for(int i = 1;i<insertNewsList.size();i++){

            if(i%9==0){
                NewsItem adViewSpacer = new NewsItem();
                adViewSpacer.setSaved(true);
               insertNewsList.add(i,adViewSpacer);
            }
        }
        return insertNewsList;
    }

    @Override
    public int getItemViewType(int position) {
        // The loop body returns on its first pass, so the result depends only on the item at
        // position: 1 when isSaved() is true, 2 otherwise, and 0 only when the list is empty.
        for (int i = 0; i < displayList.size(); i++) {
            if (displayList.get(position).isSaved()) {
                return 1;
            } else {
                return 2;
            }
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;
        // Type 1 gets the native ad layout; every other type, including 0, gets the news card.
        if (viewType == 1) {
            View adLayout = LayoutInflater.from(parent.getContext()).inflate(R.layout.native_ad_layout, parent, false);
            viewHolder = new NativeAdViewHolder(adLayout);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_item_news, parent, false);
            viewHolder = new NewsViewHolder(v);

        }
        return viewHolder;

    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        switch(getItemViewType(position)) {
            // Both views start hidden, so a recycled slot shows nothing until this ad reports it
            // has loaded. onAdLoaded reveals them and onAdFailedToLoad keeps them hidden.
            case 1:
                ((NativeAdViewHolder)holder).cardView.setVisibility(View.GONE);
                ((NativeAdViewHolder)holder).adView.setVisibility(View.GONE);
                ((NativeAdViewHolder)holder).adView.loadAd(adRequest);
                ((NativeAdViewHolder)holder).adView.setAdListener(new AdListener(){

                    @Override
                    public void onAdFailedToLoad(int i) {
                        Log.e(TAG, "Failed to Load NativeAd: " + i );
                        ((NativeAdViewHolder)holder).cardView.setVisibility(View.GONE);
                        ((NativeAdViewHolder)holder).adView.setVisibility(View.GONE);
                        super.onAdFailedToLoad(i);
                    }

                    @Override
                    public void onAdLoaded() {
                        Log.e(TAG, "Native Ad Loaded: " + position);
                        // Each successful ad load, and each ad click that leaves the app, is
                        // reported as an analytics event through AppController.
                        AppController.getInstance().trackEvent("News List ","Native Ad Load", "Loaded Native Ad");
                        ((NativeAdViewHolder)holder).adView.setVisibility(View.VISIBLE);
                        ((NativeAdViewHolder)holder).cardView.setVisibility(View.VISIBLE);
                        super.onAdLoaded();
                    }

                    @Override
                    public void onAdLeftApplication() {
                        AppController.getInstance().trackEvent("News List ","Native Ad Click", "Clicked on Native Ad");
                        super.onAdLeftApplication();
                    }
                });

                break;
            case 2:
                // Reads newsList, which is the same list getItemViewType reads as displayList.
                NewsItem news = newsList.get(position);
                // With no image URL, both the thumbnail and contentLayout are collapsed. The other
                // branch sets both visible again because holders are reused.
                if (!TextUtils.isEmpty(news.getImageUrl())) {
                    Ion.with(((NewsViewHolder) holder).thumbnail)
                            .fadeIn(true)
                            .placeholder(R.drawable.bg_homescreen_news_item)
                            .load(news.getImageUrl());
                    ((NewsViewHolder) holder).thumbnail.setVisibility(View.VISIBLE);
                    ((NewsViewHolder) holder).contentLayout.setVisibility(View.VISIBLE);
                } else {
                    ((NewsViewHolder) holder).thumbnail.setVisibility(View.GONE);
                    ((NewsViewHolder)holder).contentLayout.setVisibility(View.GONE);
                }
                // The description is rendered below as HTML, and Html.fromHtml hands any tags it
                // does not handle itself to ListTagHandler.
                final String desc = news.getDescription();
                ((NewsViewHolder) holder).titleView.setText(news.getTitle());
                ((NewsViewHolder) holder).descriptionView.setText(Html.fromHtml(desc,null,new ListTagHandler()));


                    // The listener's callbacks are all empty. If displayImage throws
                    // OutOfMemoryError, the error is printed and binding goes on to the publish
                    // time and the click handler.
                    try {
                        imageLoader.displayImage(news.getLogo(),
                                ((NewsViewHolder) holder).sourceLogo, imageOptions,
                                new ImageLoadingListener() {

                                    @Override
                                    public void onLoadingStarted(String imageUri, View view) {
                                    }

                                    @Override
                                    public void onLoadingFailed(String imageUri, View view,
                                                           FailReason failReason) {
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View view,
                                                           Bitmap loadedImage) {

                                    }

                                    @Override
                                    public void onLoadingCancelled(String imageUri, View view) {
                                    }


                                });
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }

                // The publish date must match yyyy-MM-dd HH:mm:ss and is read in the device's
                // default time zone. It is then shown relative to now, with seconds as the
                // smallest unit. If parsing fails, the trace is printed and publishTimeView keeps
                // whatever text it had.
                String publishTime = news.getPublishDate().getDate();
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String dateFormatString = "";
                try {
                    dateFormatString = (String) DateUtils.getRelativeTimeSpanString(formatter.parse(publishTime).getTime(),
                            System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
                    ((NewsViewHolder) holder).publishTimeView.setText(dateFormatString);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                ((NewsViewHolder) holder).cardView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // position is the value captured when this listener was created. The
                            // detail screen receives the whole list as JSON, spacers included,
                            // plus the index of the tapped item within that list. Any exception on
                            // this path is logged and swallowed.
                            String title = newsList.get(position).getTitle();
                            Log.e(TAG, "News Title: " + title );
                            Bundle bundle = new Bundle();
                            bundle.putString("newsList", new Gson().toJson(newsList));
                            bundle.putInt("position", position);
                            Intent intent = new Intent(context.getApplicationContext(), NewsDetailActivity.class);
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                            AppController.getInstance().trackEvent("News List",title, "Read News Article");

                        } catch (Exception e) {
                            Log.e("TAG", "Error here: " + e.toString());
                            e.printStackTrace();
                        }

                    }
                });
                break;
        }

    }

    @Override
    public int getItemCount() {
        // The count includes spacers, since newsList holds them.
        return newsList.size();
    }

    /**
     * Holds the article card's views, looked up once per inflated card.
     */
    public static class NewsViewHolder extends RecyclerView.ViewHolder {

        ImageView thumbnail;
        CustomTextView titleView;
        CustomTextView descriptionView;
        RoundedImageView sourceLogo;
        CustomTextView publishTimeView;
        LinearLayout contentLayout;
        CardView cardView;

        public NewsViewHolder(View v) {
            super(v);
            thumbnail = (ImageView) v.findViewById(R.id.imageView_news);
            titleView = (CustomTextView) v.findViewById(R.id.textView_news_title);
            descriptionView = (CustomTextView) v.findViewById(R.id.textView_news_description);
            sourceLogo = (RoundedImageView) v.findViewById(R.id.imageView_news_source);
            publishTimeView = (CustomTextView) v.findViewById(R.id.textView_news_publish_time);
            contentLayout = (LinearLayout) v.findViewById(R.id.linearLayout_news);
            cardView = (CardView) v.findViewById(R.id.card_view_news);

        }
    }

    /**
     * Holds the NativeExpressAdView and the CardView that wraps it; the two are always shown or
     * hidden together.
     */
    public static class NativeAdViewHolder extends RecyclerView.ViewHolder {

        NativeExpressAdView adView;
        CardView cardView;
        public NativeAdViewHolder(View v) {
            super(v);
            adView = (NativeExpressAdView) v.findViewById(R.id.nativeAdView);
            cardView = (CardView) v.findViewById(R.id.card_view_ad);
        }
    }
}
