/*
 * Stand-in for the YouTube Android Player API's YouTubeStandalonePlayer, written for this project
 * because no registry serves that library (it talks to the YouTube app, a host program). Only the
 * members the app calls.
 */
package com.google.android.youtube.player;

import android.app.Activity;
import android.content.Intent;

/** Builds the intent that asks the YouTube app's standalone player to play a video. */
public final class YouTubeStandalonePlayer {

    /** The action naming the player activity of the YouTube app. */
    public static final String ACTION_START = "com.google.android.youtube.api.StandalonePlayerActivity.START";
    /** The package of the YouTube app, which holds the player. */
    public static final String PLAYER_PACKAGE = "com.google.android.youtube";

    public static final String EXTRA_DEVELOPER_KEY = "developer_key";
    public static final String EXTRA_VIDEO_ID = "video_id";
    public static final String EXTRA_START_TIME_MILLIS = "start_time_millis";
    public static final String EXTRA_AUTOPLAY = "autoplay";
    public static final String EXTRA_LIGHTBOX_MODE = "lightbox_mode";
    public static final String EXTRA_APP_PACKAGE = "app_package";

    private YouTubeStandalonePlayer() {
    }

    /**
     * An intent for the YouTube app's player that plays videoId from timeMillis. It resolves only
     * where the YouTube app is installed; check before starting it.
     */
    public static Intent createVideoIntent(Activity activity, String developerKey, String videoId,
            int timeMillis, boolean autoplay, boolean lightboxMode) {
        if (activity == null || developerKey == null || videoId == null) {
            throw new NullPointerException("activity, developerKey and videoId must not be null");
        }
        Intent intent = new Intent(ACTION_START);
        intent.setPackage(PLAYER_PACKAGE);
        intent.putExtra(EXTRA_DEVELOPER_KEY, developerKey);
        intent.putExtra(EXTRA_VIDEO_ID, videoId);
        intent.putExtra(EXTRA_START_TIME_MILLIS, timeMillis);
        intent.putExtra(EXTRA_AUTOPLAY, autoplay);
        intent.putExtra(EXTRA_LIGHTBOX_MODE, lightboxMode);
        intent.putExtra(EXTRA_APP_PACKAGE, activity.getPackageName());
        return intent;
    }
}
