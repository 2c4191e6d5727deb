/*
 * Dashboard banner that takes an image URL and a link URL and shows the image either through the
 * image loader or, for GIF URLs, inside a web view. In both cases tapping the banner opens the
 * link in whatever app handles it. Nothing is shown until loadBanner is called with two non-empty
 * strings.
 */
package com.cms.xml.customviews;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.FailReason;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cms.xml.R;
import com.cms.xml.utils.AppLog;

/**
 * <h1>Top banner component for the dashboard</h1>
 * <p>
 * Shows a banner image (or a GIF in a web view) that opens a link when tapped <p/>
 */
public class TopBannerMessageView extends LinearLayout {
    ImageView bannerImage;
    private WebView bannerWebView;
    /**
     * Kept from the constructor but not read in this class; taps use getContext instead.
     */
    private Context context;

    public TopBannerMessageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // Only the two-argument constructor exists, so the view can be created from XML but not
        // from code alone.
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_top_banner_message, this);
        bannerImage = findViewById(R.id.imageView_dashboard_bannerImage);
        bannerWebView = findViewById(R.id.webView_dashboard_bannerImage);
        // The image stays hidden until loading completes, so a failed or cancelled load leaves
        // nothing visible in the image slot.
        bannerImage.setVisibility(View.GONE);
        setVisibility(View.VISIBLE);
    }

    public void loadBanner(final String imageUrl, final String linkUrl) {
        // Both URLs are required; an empty or null one only logs and leaves the banner as it is.
        if (!TextUtils.isEmpty(imageUrl) && !TextUtils.isEmpty(linkUrl)) {

            // Only the three listed endings count as GIF; a URL ending in ".gIf", for example,
            // goes to the image loader.
            if (imageUrl.endsWith(".gif") || imageUrl.endsWith(".GIF") || imageUrl.endsWith(".Gif")) {
                loadGifBanner(imageUrl, linkUrl);
                return;
            }

            // The loader writes into bannerImage; the listener only logs, except on completion.
            ImageLoader.getInstance().displayImage(imageUrl, bannerImage, new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    AppLog.i("TopBannerMessageView", "onLoadingStarted");
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    AppLog.i("TopBannerMessageView", "onLoadingFailed");
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    AppLog.i("TopBannerMessageView", "onLoadingComplete");
                    // The click listener is attached only after a successful load, so a banner
                    // that never loaded cannot be tapped.
                    bannerImage.setVisibility(View.VISIBLE);
                    bannerImage.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                // An unparsable or unhandled link is caught and printed, so a tap
                                // never crashes the dashboard.
                                TopBannerMessageView.this.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)));
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    AppLog.i("TopBannerMessageView", "onLoadingCancelled");
                }
            });
        } else {
            AppLog.i("TopBannerMessageView", "can not load banner::invalid params");
        }
    }

    private void loadGifBanner(final String imageUrl, final String linkUrl) {
        AppLog.i("TopBannerMessageView", "Need to load gif::" + imageUrl);
        // The image view is hidden in case an earlier call showed it, so only the web view is
        // visible.
        bannerImage.setVisibility(View.GONE);
        bannerWebView.setVisibility(View.VISIBLE);
        bannerWebView.loadUrl(imageUrl);
        // The web view takes the touches itself, so a finished tap is passed on as a click.
        bannerWebView.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.performClick();
                }
                // Returning false lets the web view still handle the touch itself after the click
                // is passed on.
                return false;
            }
        });
        bannerWebView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(linkUrl)));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
