/*
 * Lists the YouTube videos in mApp.SelectedGeoYoutube and plays the one the user picks in the
 * standalone YouTube player. Selecting an id builds a player intent and starts it with
 * REQ_START_STANDALONE_PLAYER if an activity can handle it. Otherwise it shows the YouTube
 * library's service-missing dialog with REQ_RESOLVE_SERVICE_MISSING. Back returns to the main map
 * with result 7, and pausing cancels the API's pending bitmap and geo-content requests.
 */
package dk.welmera.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeStandalonePlayer;

import dk.welmera.Controller.YoutubeListController;
import dk.welmera.HaApplication;
import dk.welmera.Track;
import dk.nornevo.activities.ViewControllerActivity;
import dk.nornevo.event.SdEventListener;

import java.util.List;

/**
 * List activity showing all related YouTube videos
 */
public class YoutubeListActivity extends ViewControllerActivity
{
	private HaApplication mApp;
	private YoutubeListController mYoutubeListController;

	/** Identifies an activity request to start the standalone YouTube Player for playing a video. */
    private static final int REQ_START_STANDALONE_PLAYER = 1;

    /** Identifies a request to {@link YouTubeInitializationResult#getErrorDialog}
     *  to return a dialog for requesting installation of the YouTube Android Player service. */
    private static final int REQ_RESOLVE_SERVICE_MISSING = 2;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		mYoutubeListController = (YoutubeListController)getControllerManager().getCreateController("YoutubeListController", YoutubeListController.class);
		super.onCreate(savedInstanceState);
		mApp = (HaApplication)getApplication();
		setContentView(mYoutubeListController.getView());
		mYoutubeListController.setModel(mApp.SelectedGeoYoutube);

		mYoutubeListController.setOnSelectedItemListener(new SdEventListener<String>()
		{
			// Passed as the developer key to createVideoIntent.
			static final String API_KEY = "YOUR_YOUTUBE_API_KEY";

			@Override
			public void trigger(String youtubeId)
			{
				// A null id does nothing.
				if (youtubeId != null) {

					// The arguments start the video at 0 ms with autoplay on and lightbox mode
					// off, so it plays full screen.
					Intent intent = YouTubeStandalonePlayer.createVideoIntent(YoutubeListActivity.this, API_KEY, youtubeId, 0, true, false);
			        // A null intent neither starts the player nor shows the dialog.
			        if (intent != null) {
			            // The intent is checked first because starting an intent that nothing can
			            // handle would throw.
			            if (canResolveIntent(intent)) {
			                startActivityForResult(intent, REQ_START_STANDALONE_PLAYER);
			            } else {
			                // Could not resolve the intent - must need to install or update the YouTube API service.
			                YouTubeInitializationResult.SERVICE_MISSING.getErrorDialog(YoutubeListActivity.this, REQ_RESOLVE_SERVICE_MISSING).show();
			            }
			        }

				}
			}
		});

	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent(YoutubeListActivity.this, MainMapActivity.class);
		// Uses the same result code, 7, that PdfListActivity uses when going back to the map.
		intent.putExtra("result", 7);
		startActivity(intent);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Track.untrack();
		// Pending image and content requests are cancelled while the list is not visible.
		mApp.getApi().clearBitmapQueue();	
		mApp.getApi().clearGeoContentQueue();
	}

    @Override
    public void onResume() {
        super.onResume();
        Track.trackPageview("/app/showpdflist/" , getApplicationContext());
    }

    /**
     * Looks for the downloads app's list screen as a launcher activity and returns true only if at
     * least one match is found. Below API 9, or on any exception, it returns false.
     */
    public static boolean isDownloadManagerAvailable(Context context) {
        try {
            if (Build.VERSION.SDK_INT >= 9) {
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.addCategory("android.intent.category.LAUNCHER");
                intent.setClassName("com.android.providers.downloads.ui", "com.android.providers.downloads.ui.DownloadList");
                List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                return list.size() > 0;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Queries with no flags and treats a null or empty result as meaning no activity can handle
     * the intent.
     */
    private boolean canResolveIntent(Intent intent) {
        List<ResolveInfo> resolveInfo = getPackageManager().queryIntentActivities(intent, 0);
        return resolveInfo != null && !resolveInfo.isEmpty();
    }
}
