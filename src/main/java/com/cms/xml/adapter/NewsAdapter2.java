/*
 * Shows a list of NewsItem entries in a RecyclerView, using one of five layouts for each position.
 * getItemViewType picks the layout: a pinned item at position 0 becomes a card with the current
 * date and time in Nepal, items with no image URL get the title-only or no-image layout depending
 * on titleMode, and all other items get the row or column layout depending on their read flag.
 * onCreateViewHolder inflates the layout for that type and onBindViewHolder fills it in. Article
 * images load through Ion, source logos load through the shared Universal Image Loader singleton
 * with displayOptions, and publish times go through formatTime. The adapter keeps the caller's
 * list reference, so changes the caller makes to that list appear here once the adapter is
 * notified.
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
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.cms.xml.NepaliLocalizer;
import com.cms.xml.R;
import com.cms.xml.calendar.CalendarDate;
import com.cms.xml.calendar.util.BsDateConverter;
import com.cms.xml.calendar.util.NepaliText;
import com.cms.xml.config.DateTimeUtils;
import com.cms.xml.customviews.CustomTextView;
import com.cms.xml.data.NewsItem;
import com.cms.xml.utils.ListTagHandler;
import com.cms.xml.utils.NepaliTextLocalizer;
import com.makeramen.roundedimageview.RoundedImageView;
import com.koushikdutta.ion.Ion;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class NewsAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes that getItemViewType returns and onCreateViewHolder compares against in
     * turn. They must stay distinct, because the first code that matches decides which layout is
     * inflated.
     */
    public static int TYPE_TODAY = 0;
    public static int TYPE_ROW = 1;
    public static int TYPE_COLUMN = 2;
    public static int TYPE_NO_IMAGE = 3;
    public static int TYPE_TITLE = 4;
    /**
     * The library's process-wide singleton. Universal Image Loader requires it to be configured
     * with init before the first displayImage call.
     */
    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built once in the constructor and reused for every logo bound by this adapter.
     */
    private DisplayImageOptions displayOptions;
    private String TAG = NewsAdapter2.class.getSimpleName();
    private Context context;
    private List<NewsItem> news;
    /**
     * When true, items without an image URL use the title-only layout instead of the no-image
     * layout with a description.
     */
    private boolean titleMode=false;


    public NewsAdapter2(Context context, List<NewsItem> news,boolean titleMode) {
        this.context = context;
        this.news = news;
        // Logos are cached in memory and on disk, and the same drawable is shown while loading,
        // for an empty URI and after a failure. Images are decoded as RGB_565, which uses 2 bytes
        // per pixel instead of 4, scaled to exactly fit the view, and faded in over 300 ms.
        displayOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(R.drawable.ic_action_about)
                .showImageForEmptyUri(R.drawable.ic_action_about)
                .showImageOnFail(R.drawable.ic_action_about)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(300)).build();
        this.titleMode=titleMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null if viewType matches none of the five type constants. getItemViewType only
        // returns those constants.
        RecyclerView.ViewHolder viewHolder = null;
        if (viewType == TYPE_ROW) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_news_item, parent, false);
            viewHolder = new NewsRowViewHolder(view);
        } else if (viewType == TYPE_COLUMN) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.col_news_item, parent, false);
            viewHolder = new NewsColumnViewHolder(view);
        } else if (viewType == TYPE_NO_IMAGE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_news_image_null_item, parent, false);
            viewHolder = new NewsNoImageViewHolder(view);
        } else if (viewType == TYPE_TODAY) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_today, parent, false);
            viewHolder = new TodayViewHolder(view);
        }else if(viewType==TYPE_TITLE){
            View view= LayoutInflater.from(parent.getContext()).inflate(R.layout.row_news_title,parent,false);
            viewHolder=new NewsTitleViewHolder(view);
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Branches on the holder class rather than the view type. Each holder class is created by
        // exactly one branch of onCreateViewHolder, so the class tells which layout is bound.
        if (holder instanceof NewsRowViewHolder) {
            NewsRowViewHolder rowViewHolder = (NewsRowViewHolder) holder;
            NewsItem newsItem = news.get(position);
            // Ion loads the article image into the recycled ImageView and shows the rectangular
            // placeholder until the image arrives.
            Ion.with(rowViewHolder.imageView).fadeIn(true).placeholder(R.drawable.bg_rect_placeholder)
                    .load(newsItem.getImageUrl());
            rowViewHolder.titleView.setText(newsItem.getTitle());
            try {
                // Loads the source logo. Every callback of the listener is empty, so the listener
                // adds no behavior beyond the display options.
                imageLoader.displayImage(newsItem.getLogo(), rowViewHolder.sourceImage, displayOptions, new ImageLoadingListener() {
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
                // An OutOfMemoryError thrown synchronously by displayImage is only logged, so the
                // title and time stamp are still bound for this row.
                e.printStackTrace();
            }

            // formatTime returns null when the date cannot be parsed. In that case the time stamp
            // is cleared.
            String timeStamp = formatTime(newsItem.getPublishDate().getDate());
            // Views are reused, so clearing the text stops a recycled row from showing the
            // previous item's time.
            if (timeStamp != null) {
                rowViewHolder.timeStampView.setText(timeStamp);
            } else {
                rowViewHolder.timeStampView.setText("");
            }

        } else if (holder instanceof NewsColumnViewHolder) {
            NewsColumnViewHolder colViewHolder = (NewsColumnViewHolder) holder;
            NewsItem newsItem = news.get(position);
            // Same flow as the row layout, but with the column placeholder drawable and the column
            // view ids.
            Ion.with(colViewHolder.imageView).fadeIn(true).placeholder(R.drawable.bg_col_placeholder)
                    .load(newsItem.getImageUrl());

            colViewHolder.titleView.setText(newsItem.getTitle());
            try {
                imageLoader.displayImage(newsItem.getLogo(), colViewHolder.sourceImage, displayOptions, new ImageLoadingListener() {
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

            // The time stamp is set only when the publish date parses.
            String timeStamp = formatTime(newsItem.getPublishDate().getDate());
            if (timeStamp != null) {
                colViewHolder.timeStampView.setText(timeStamp);
            }
        } else if (holder instanceof NewsNoImageViewHolder) {
            NewsNoImageViewHolder noImageViewHolder = (NewsNoImageViewHolder) holder;
            NewsItem newsItem = news.get(position);
            noImageViewHolder.titleView.setText(newsItem.getTitle());
            // The description is rendered as HTML. Html.fromHtml passes any tag it does not
            // support itself to the ListTagHandler, and no image getter is given.
            noImageViewHolder.briefView.setText(Html.fromHtml(newsItem.getDescription(), null, new ListTagHandler()));

            try {
                imageLoader.displayImage(newsItem.getLogo(), noImageViewHolder.sourceImage, displayOptions, new ImageLoadingListener() {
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

            String timeStamp = formatTime(newsItem.getPublishDate().getDate());
            if (timeStamp != null) {
                noImageViewHolder.timeStampView.setText(timeStamp);
            }
        } else if (holder instanceof TodayViewHolder) {

            TodayViewHolder todayViewHolder = (TodayViewHolder) holder;

            // Today's date in Nepal is converted with toNepali. The day, month and year below come
            // from that converted date.
            CalendarDate nepaliDate = new CalendarDate(DateTimeUtils.nowInNepal()).toNepali();
            String nepaliDay = NepaliText.toNepaliDigits("" + nepaliDate.day);
            // selectStringByLanguage gets the English form first and the Nepali form second. Here
            // they differ only in digits, for example "5" against the same number written in
            // Nepali digits.
            todayViewHolder.dayView.setText(NepaliLocalizer.selectStringByLanguage("" + nepaliDate.day, nepaliDay));

            String nepaliDateStr = NepaliText.monthName(nepaliDate.month) + ", " + NepaliText.toNepaliDigits("" + nepaliDate.year);
            // Months in the converted date are 1-based, so month 1 reads MONTH_STRING[0].
            String englishDateStr = BsDateConverter.MONTH_STRING[nepaliDate.month - 1] + ", " + nepaliDate.year;
            todayViewHolder.monthYearView.setText(
                    NepaliLocalizer.selectStringByLanguage(englishDateStr, nepaliDateStr));


            // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so w - 1 is an index from
            // 0 to 6. For example, Wednesday is 4, which gives index 3 for both weekday tables.
            int w = DateTimeUtils.nowInNepal().get(Calendar.DAY_OF_WEEK);
            String nepaliDayStr = BsDateConverter.WEEKDAY_STRING[w - 1];
            String nepaliStr = NepaliText.weekdayName(w - 1);
            // Clock time in 12-hour form with an English AM/PM marker, for example "09:05 PM". It
            // is appended after the weekday name and a comma.
            String time = new SimpleDateFormat("hh:mm a", Locale.ENGLISH).format(DateTimeUtils.nowInNepal().getTime());
            todayViewHolder.dayTimeView.setText(
                    NepaliLocalizer.selectStringByLanguage(nepaliDayStr, nepaliStr) + ",  " + time);
        }else if(holder instanceof  NewsTitleViewHolder){
            NewsTitleViewHolder newsTitleViewHolder= (NewsTitleViewHolder) holder;
            NewsItem newsItem=news.get(position);
            // Title-only layout: it has no article image or description, only the title, the logo
            // and the time stamp.
            newsTitleViewHolder.titleView.setText(newsItem.getTitle());
            try {
                imageLoader.displayImage(newsItem.getLogo(), newsTitleViewHolder.sourceImage, displayOptions, new ImageLoadingListener() {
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
            String timeStamp = formatTime(newsItem.getPublishDate().getDate());
            if (timeStamp != null) {
                newsTitleViewHolder.timeStampView.setText(timeStamp);
            }
        }
    }

    // Turns a "yyyy-MM-dd HH:mm:ss" time into a localized relative time span
    private String formatTime(String time) {
        // The publish string is read as wall-clock time in DateTimeUtils.defaultZone. The English
        // locale keeps the digit parsing independent of the device language.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        f.setTimeZone(TimeZone.getTimeZone(DateTimeUtils.defaultZone));
        String localized = null;
        try {
            // A string that does not match the pattern throws ParseException, which is caught
            // below, so the method returns null.
            long millis = f.parse(time).getTime();
            // Produces a span relative to now. For example, a publish time 2 hours before now
            // gives "2 hours ago". Passing SECOND_IN_MILLIS as the minimum resolution lets spans
            // under a minute be shown in seconds.
            String date = (String) DateUtils.getRelativeTimeSpanString(
                    millis,
                    System.currentTimeMillis(),
                    DateUtils.SECOND_IN_MILLIS);
            // The English span text is passed through NepaliTextLocalizer with the adapter's
            // context before it is returned.
            localized = NepaliTextLocalizer.localize(context, date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return localized;
    }

    @Override
    public int getItemCount() {
        // Counts every entry in the list, including a pinned item at position 0 that is drawn as
        // the today card.
        return news.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 can become the today card, and only when it is pinned. A pinned item
        // anywhere else falls through to the image checks. For example, a read item with an image
        // URL gives TYPE_ROW, an unread one gives TYPE_COLUMN, and an item with a null image URL
        // gives TYPE_TITLE when titleMode is true and TYPE_NO_IMAGE otherwise.
        if (position == 0 && news.get(position).isPinned()) {
            return TYPE_TODAY;
        } else if (news.get(position).getImageUrl() == null)
            return titleMode?TYPE_TITLE:TYPE_NO_IMAGE;
        else
            return news.get(position).isRead() ? TYPE_ROW : TYPE_COLUMN;
    }

    /**
     * Looks up the views of row_news_item once per holder so that binding does not search the view
     * tree again.
     */
    public static class NewsRowViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        CustomTextView titleView;
        RoundedImageView sourceImage;
        CardView cardView;
        CustomTextView timeStampView;

        public NewsRowViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.row_news_image);
            titleView = (CustomTextView) itemView.findViewById(R.id.row_news_title);
            sourceImage = (RoundedImageView) itemView.findViewById(R.id.row_news_src);
            cardView = (CardView) itemView.findViewById(R.id.row_news_card_view);
            timeStampView = (CustomTextView) itemView.findViewById(R.id.row_time_stamp);
        }
    }

    public static class NewsColumnViewHolder extends RecyclerView.ViewHolder {
        ImageView imageView;
        CustomTextView titleView;
        RoundedImageView sourceImage;
        CardView cardView;
        CustomTextView timeStampView;

        public NewsColumnViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.col_news_image);
            titleView = (CustomTextView) itemView.findViewById(R.id.col_news_title);
            sourceImage = (RoundedImageView) itemView.findViewById(R.id.col_news_src);
            cardView = (CardView) itemView.findViewById(R.id.col_news_card_view);
            // The time stamp uses the same id as in the row layouts, while the other views use
            // col_ ids.
            timeStampView = (CustomTextView) itemView.findViewById(R.id.row_time_stamp);
        }
    }

    /**
     * Holder for the layout without an article image. It is the only holder with a view for the
     * HTML description.
     */
    public static class NewsNoImageViewHolder extends RecyclerView.ViewHolder {
        CustomTextView titleView;
        RoundedImageView sourceImage;
        CardView cardView;
        CustomTextView briefView;
        CustomTextView timeStampView;

        public NewsNoImageViewHolder(View itemView) {
            super(itemView);
            titleView = (CustomTextView) itemView.findViewById(R.id.row_news_title);
            sourceImage = (RoundedImageView) itemView.findViewById(R.id.row_news_src);
            cardView = (CardView) itemView.findViewById(R.id.row_card_view);
            briefView = (CustomTextView) itemView.findViewById(R.id.row_news_brief);
            timeStampView = (CustomTextView) itemView.findViewById(R.id.row_time_stamp);
        }
    }

    /**
     * Holds only the date and time views of the today card. Binding it reads the clock and none of
     * the item's fields.
     */
    public static class TodayViewHolder extends RecyclerView.ViewHolder {
        CustomTextView dayView;
        CustomTextView monthYearView;
        CustomTextView dayTimeView;

        public TodayViewHolder(View itemView) {
            super(itemView);
            dayView = (CustomTextView) itemView.findViewById(R.id.tv_today_day);
            monthYearView = (CustomTextView) itemView.findViewById(R.id.tv_today_month_year);
            dayTimeView = (CustomTextView) itemView.findViewById(R.id.tv_today_day_time);
        }
    }


    /**
     * Holder for the title-only layout. It has no card or article image view.
     */
    public static class NewsTitleViewHolder extends RecyclerView.ViewHolder {
        CustomTextView titleView;
        RoundedImageView sourceImage;
        CustomTextView timeStampView;

        public NewsTitleViewHolder(View itemView) {
            super(itemView);
            titleView = (CustomTextView) itemView.findViewById(R.id.row_news_title);
            sourceImage = (RoundedImageView) itemView.findViewById(R.id.row_news_src);
            timeStampView = (CustomTextView) itemView.findViewById(R.id.row_time_stamp);
        }
    }
}
