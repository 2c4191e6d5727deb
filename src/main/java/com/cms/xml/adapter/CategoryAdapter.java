/*
 * Shows a list of category items in a RecyclerView, each row being one image loaded with Ion from
 * the item's imageUrl. onCreateViewHolder inflates the row layout and wraps it in a
 * CategoryViewHolder that caches the image view, and onBindViewHolder fills that cached view for a
 * given position. The list passed to the constructor is read again on every bind and count.
 */
package com.cms.xml.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cms.xml.R;
import com.cms.xml.data.CategoryItem;
import com.koushikdutta.ion.Ion;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private List<CategoryItem> items;
    private int gridColumns;

    public CategoryAdapter(Context context, List<CategoryItem> items, int gridColumns){
        this.context = context;
        this.items = items;
        this.gridColumns = gridColumns;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.col_category_item, parent, false);
        return new CategoryViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
        // Ion fades the image in and shows the news item background as a placeholder while the URL
        // loads.
        Ion.with(categoryViewHolder.logoView)
                .fadeIn(true)
                .placeholder(R.drawable.bg_homescreen_news_item)
                .load(items.get(position).imageUrl);
        // An empty URL has nothing to load, so the same placeholder drawable is also put on the
        // view directly.
        if(TextUtils.isEmpty(items.get(position).imageUrl)) {
            categoryViewHolder.logoView.setImageDrawable(context.getResources().getDrawable(R.drawable.bg_homescreen_news_item));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private class CategoryViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout categoriesLayout;
        private ImageView logoView;
        public CategoryViewHolder(View itemView) {
            super(itemView);
            categoriesLayout = (LinearLayout)itemView.findViewById(R.id.ll_categories);
            logoView = (ImageView) itemView.findViewById(R.id.iv_rss_logo);
        }
    }
}
