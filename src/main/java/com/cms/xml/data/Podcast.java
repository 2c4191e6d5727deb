/*
 * Maps one track's JSON onto plain fields for display and playback, renaming the snake_case keys.
 * The values are read only after Gson fills them.
 */
package com.cms.xml.data;

import com.google.gson.annotations.SerializedName;

/**
 * One podcast track as the track list serves it.
 */
public class Podcast {

    private String title;
    @SerializedName("artwork_url")
    private String imageUrl;
    @SerializedName("stream_url")
    private String streamUrl;
    /**
     * The counts stay 0 when their keys are missing, because they are primitives.
     */
    @SerializedName("favoritings_count")
    private int likeCount;
    @SerializedName("playback_count")
    private int playbackCount;

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getStreamUrl() {
        return streamUrl;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getPlaybackCount() {
        return playbackCount;
    }
}
