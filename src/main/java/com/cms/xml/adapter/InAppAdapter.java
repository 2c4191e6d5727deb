/*
 * Shows a list of products as cards, each with the product's first image, its name and a price
 * prefixed with "Rs. ". RecyclerView calls the two overrides, which hand off to the public create
 * and bind methods. Binding reads the product at the given position from the list supplied at
 * construction.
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
import com.cms.xml.data.ProductResponse;
import com.koushikdutta.ion.Ion;

import java.util.List;

public class InAppAdapter extends RecyclerView.Adapter {

    private final List<ProductResponse.Product> items;

    /**
     * RecyclerView passes the view type as the second argument. There is a single card layout, so
     * the value is forwarded but plays no part.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        return createInAppViewHolder(parent, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever returns an InAppViewHolder.
        bindInAppViewHolder((InAppViewHolder) holder, position);
    }
    public InAppAdapter(final List<ProductResponse.Product> items) {
        this.items = items;
    }
    public InAppViewHolder createInAppViewHolder(ViewGroup parent, int position) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_item_in_app, parent, false);
        return new InAppViewHolder(view);
    }
    public void bindInAppViewHolder(InAppViewHolder holder, int position) {
        final ProductResponse.Product product = items.get(position);
        // The image is loaded only when the product has at least one image and its first image's
        // self link has a non-empty href. Ion then fades it in over the placeholder drawable.
        if (product.getImages().size() > 0) {
            final String imageUrl = product.getImages().get(0).getLinks().getSelf().getHref();
            if (!TextUtils.isEmpty(imageUrl)) {
                Ion.with(holder.listingImage)
                        .fadeIn(true)
                        .placeholder(R.drawable.bg_rect_placeholder)
                        .load(imageUrl);
            }
        }
        holder.titleView.setText(product.getName());
        holder.priceView.setText("Rs. " + product.getPrice());
    }
    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class InAppViewHolder extends RecyclerView.ViewHolder {
        CustomTextView titleView;
        FixedAspectRatioImageView listingImage;
        CustomTextView priceView;

        public InAppViewHolder(View itemView) {
            super(itemView);
            listingImage = (FixedAspectRatioImageView) itemView.findViewById(R.id.imageView_listing_image);
            titleView = (CustomTextView) itemView.findViewById(R.id.textView_in_app_title);
            priceView = (CustomTextView) itemView.findViewById(R.id.textView_price);
        }
    }
}
