/*
 * Shows the application's SelectedGeo through a controller and routes the controller's events. The
 * gallery opens the image screen, accept returns to the map, and social opens a share chooser. The
 * fromList extra decides whether back goes to the list or to the map, and resume and pause bracket
 * page tracking.
 */
package dk.welmera.Activity;

import android.content.Intent;
import android.os.Bundle;

import dk.welmera.Controller.GeoDetailsController;
import dk.welmera.HaApplication;
import dk.welmera.Model.GeoContent;
import dk.welmera.R;
import dk.welmera.Track;
import dk.nornevo.activities.ViewControllerActivity;
import dk.nornevo.event.SdEventListener;

/**
 * Details of the selected place: its info page, one page per text, the gallery and sharing.
 */
public class GeoDetailsActivity extends ViewControllerActivity
{
	private HaApplication mApp;
	private GeoDetailsController mGeoDetailsController;
	private boolean mFromList;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		mFromList = getIntent().getBooleanExtra("fromList", false);
		// Fetched before super.onCreate, the same order the other screens keep.
		mGeoDetailsController = (GeoDetailsController)getControllerManager().getCreateController("GeoDetailsController", GeoDetailsController.class);
		super.onCreate(savedInstanceState);
		mApp = (HaApplication)getApplication();
		setContentView(mGeoDetailsController.getView());
		mGeoDetailsController.setModel(mApp.SelectedGeo);

		mGeoDetailsController.setOnGalleryListener(new SdEventListener<GeoContent>()
		{
			@Override
			public void trigger(GeoContent content)
			{
				mApp.SelectedGeoContent = content;
				Intent intent = new Intent(GeoDetailsActivity.this, ImageViewActivity.class);
				// Passes the origin on to the image screen.
				intent.putExtra("fromList", mFromList);
				startActivity(intent);
				// Every route out finishes this screen, so back never reaches it through the task
				// stack; onBackPressed starts the next screen itself.
				finish();
			}
		});

		mGeoDetailsController.setOnAcceptListener(new SdEventListener<Void>()
		{
			@Override
			public void trigger(Void event)
			{
				startActivity(new Intent(GeoDetailsActivity.this, MainMapActivity.class));
				finish();
			}
		});

		mGeoDetailsController.setOnSocialListener(new SdEventListener<Void>()
		{
			@Override
			public void trigger(Void event)
			{
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("text/plain");
				share.putExtra(Intent.EXTRA_SUBJECT, mApp.SelectedGeo.getTitle());
				// Both the subject and the text are the title.
				share.putExtra(Intent.EXTRA_TEXT, mApp.SelectedGeo.getTitle());
				startActivity(Intent.createChooser(share, getString(R.string.share)));
			}
		});
	}

	@Override
	public void onBackPressed() {
		startActivity(new Intent(GeoDetailsActivity.this, mFromList ? GeoListActivity.class : MainMapActivity.class));
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reads SelectedGeo again, so it must still be set when the screen resumes.
		Track.trackPageview("/app/showgeo/" + mApp.SelectedGeo.getId() + "/" + mApp.SelectedGeo.getTitle(), getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		Track.untrack();
	}
}
