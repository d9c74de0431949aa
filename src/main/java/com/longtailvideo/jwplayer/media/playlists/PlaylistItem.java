package com.longtailvideo.jwplayer.media.playlists;

import com.longtailvideo.jwplayer.media.ads.dai.ImaDaiSettings;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One media to play: its file and what describes it; it travels through the player as JSON.
 */
public final class PlaylistItem {
    private String file;
    private String title;
    private String mediaId;
    private String image;
    /**
     * Ad insertion settings of this item, over the ad manager's.
     */
    private ImaDaiSettings imaDaiSettings;

    public PlaylistItem(String file) {
        this.file = file;
    }

    public String getFile() {
        return this.file;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMediaId(String mediaId) {
        this.mediaId = mediaId;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public ImaDaiSettings getImaDaiSettings() {
        return this.imaDaiSettings;
    }

    public void setImaDaiSettings(ImaDaiSettings imaDaiSettings) {
        this.imaDaiSettings = imaDaiSettings;
    }

    public JSONObject toJson() {
        try {
            // A null field leaves its key out. imaDaiSettings is never written, so it does not
            // survive a round trip through JSON.
            return new JSONObject().put("file", this.file).putOpt("title", this.title).putOpt("mediaid", this.mediaId).putOpt("image", this.image);
        } catch (JSONException e) {
            // Only numbers that are not finite are refused, and every value here is a string.
            throw new IllegalStateException(e);
        }
    }

    public static PlaylistItem parseJson(String json) throws JSONException {
        // Throws JSONException when the text is not a JSON object.
        JSONObject object = new JSONObject(json);
        // A missing key gives null through the null fallback, for the file and for each field
        // below.
        PlaylistItem item = new PlaylistItem(object.optString("file", null));
        item.title = object.optString("title", null);
        item.mediaId = object.optString("mediaid", null);
        item.image = object.optString("image", null);
        return item;
    }
}
