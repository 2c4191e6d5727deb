/*
 * Lists apps from a mixed list of AppGroups.FeaturedApp and AppGroups.PopularApp entries, showing
 * each one's icon, name and rating with a download button. bindAppItem checks each entry's runtime
 * type to read its fields, and records the row's source label, "Featured" or "Popular", in a field
 * shared by all rows. The button's click handler logs an analytics event and passes the entry's
 * package name to openApp, which starts the app if it is installed and otherwise opens its store
 * page.
 */
package com.cms.xml.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.cms.xml.AppController;
import com.cms.xml.R;
import com.cms.xml.customviews.CustomTextView;
import com.cms.xml.data.AppGroups;
import com.cms.xml.utils.AppLog;
import com.cms.xml.utils.AppUtils;
import com.koushikdutta.ion.Ion;

import java.util.ArrayList;

/**
 * Adapter for adding more app items to the RecyclerView.
 */
public class MoreAppsAdapter extends RecyclerView.Adapter {

    /**
     * Featured and popular app objects share this one list; each element's runtime type decides
     * how bindAppItem reads it.
     */
    ArrayList<?> items;
    /**
     * Overwritten by each bind of a featured row, so it only holds the featured entry bound last;
     * popularItem works the same way for popular rows.
     */
    AppGroups.FeaturedApp featuredItem = null;
    AppGroups.PopularApp popularItem = null;
    private Context context;
    /**
     * Like source, this is overwritten on every bind, so it holds only the values of the row bound
     * most recently.
     */
    private float rating;
    String source;

    public MoreAppsAdapter(Context context, ArrayList<?> items) {
        this.items = items;
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMoreAppsViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindAppItem((MoreAppsViewHolder) holder, position);
    }

    public MoreAppsViewHolder createMoreAppsViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_more_apps,
                parent, false);

        return new MoreAppsViewHolder(v);
    }

    public void bindAppItem(final MoreAppsViewHolder holder, int position) {
        final int actualPosition = position;
        final Object app = items.get(actualPosition);

        String iconUrl = null;
        String appName = null;

        // The two types have the same getters but no shared type, so each branch casts and reads
        // them separately.
        if(app instanceof AppGroups.FeaturedApp) {

                source = "Featured";
                featuredItem = (AppGroups.FeaturedApp) items.get(position);
                iconUrl = featuredItem.getIcon();
                appName = featuredItem.getName();
                featuredItem.getDescription();
                rating = featuredItem.getRating();

        } else if(app instanceof AppGroups.PopularApp) {
            source = "Popular";
            popularItem = (AppGroups.PopularApp) items.get(position);
            iconUrl = popularItem.getIcon();
            appName = popularItem.getName();
            popularItem.getDescription();
            rating = popularItem.getRating();
        }
        holder.ratingBar.setRating(rating);
        // The icon is only requested when there is a URL; the same drawable serves as the
        // placeholder while loading and as the image on error.
        if (!TextUtils.isEmpty(iconUrl)) {
            Ion.with(holder.iconView)
                    .fadeIn(true)
                    .placeholder(R.drawable.bg_news_detail)
                    .error(R.drawable.bg_news_detail)
                    .load(iconUrl);
        }
        // source and the local fields change with every bind, so this row's name and label are
        // copied into finals that the click listener captures.
        final String rowAppName = appName;
        final String rowSource = source;

        holder.downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The row's own source, as it was when the row was bound.
                AppController.getInstance().trackEvent(rowSource, rowAppName + "Download click", "Clicked on Download App");
                AppLog.d(rowAppName);
                AppLog.d("Get Position"+actualPosition);
                String packageName="";
                // The package name is read from items at click time, at the position fixed when
                // the row was bound; an entry of neither type leaves it empty.
                if(app instanceof AppGroups.FeaturedApp)
                {
                    packageName = ((AppGroups.FeaturedApp)(items.get(actualPosition))).getPackageName();
                }
                else if (app instanceof AppGroups.PopularApp)
                {
                    packageName = ((AppGroups.PopularApp)(items.get(actualPosition))).getPackageName();
                }
                AppLog.d(packageName);
                openApp(packageName);
            }
        });

        holder.titleView.setText(appName);
    }

    /**
     * An installed package is started from its launch intent. Otherwise the store app is asked to
     * show the package's details page through a market scheme URI. If no activity handles that
     * URI, the same details page is opened as a web address instead.
     */
    public void openApp(String packageName) {
        Intent intent;

        if (AppUtils.isPackageInstalled(context, packageName)) {
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
        } else {
            try {
                context.startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("market://details?id="
                                + packageName)));
            } catch (ActivityNotFoundException e) {
                context.startActivity(
                        new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id="
                                        + packageName)));
            }
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class MoreAppsViewHolder extends RecyclerView.ViewHolder {

        ImageView iconView;
        CustomTextView titleView;
        RatingBar ratingBar;
        ImageButton downloadButton;

        public MoreAppsViewHolder(View view) {
            super(view);
            iconView = (ImageView) view.findViewById(R.id.imageView_more_apps);
            titleView = (CustomTextView) view.findViewById(R.id.textview_more_apps_title);
            ratingBar = (RatingBar) view.findViewById(R.id.ratingbar_more_apps);
            downloadButton = (ImageButton) view.findViewById(R.id.button_get_from_playstore);
        }
    }
}
