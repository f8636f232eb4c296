/*
 * Builds a two-page pager from the first slide's view and the sponsor controller's view. A dot
 * indicator is kept in step through the page-change listener. The sponsor list is fetched from the
 * API for the sponsor type and fills the controller when it arrives. nextSlide and prevSlide are
 * public so code holding this activity can move the pager.
 */
package dk.welmera.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import dk.welmera.Adapter.ViewPagedAdapter;
import dk.welmera.Controller.HAAboutSlide1;
import dk.welmera.Controller.SponsorListController;
import dk.welmera.HaApplication;
import dk.welmera.Model.Institution;
import dk.welmera.R;
import dk.welmera.Track;
import dk.nornevo.activities.ViewControllerActivity;
import dk.nornevo.event.SdJsonResponseListener;
import dk.nornevo.remote.JsonResponseError;

import java.util.ArrayList;
import java.util.List;

import greendroid.widget.PageIndicator;
import greendroid.widget.PagedView;

/**
 * About: the about text and the sponsors' list on two slides, moved by the arrows.
 */
public class HAAboutActivity extends ViewControllerActivity
{
	/** The institution type the sponsors' list shows. */
	private final static int INSTITUTION_TYPE_SPONSOR = 1;

	private HaApplication mApp;
	private PagedView mPager;
	private PageIndicator mIndicator;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// Fetched before super.onCreate and kept final, so the response listener below can fill
		// it.
		final SponsorListController sponsors = (SponsorListController)getControllerManager().getCreateController("SponsorListController", SponsorListController.class);
		super.onCreate(savedInstanceState);
		mApp = (HaApplication)getApplication();
		setContentView(R.layout.about);

		HAAboutSlide1 slide1 = new HAAboutSlide1(this);
		// The first slide has no earlier page, so its back arrow is hidden.
		slide1.hidePrev();

		List<View> slides = new ArrayList<View>();
		slides.add(slide1.getView());
		slides.add(sponsors.getView());

		mIndicator = (PageIndicator)findViewById(R.id.pageIndicator);
		// One dot per page; there are two, fixed once the adapter is set.
		mIndicator.setDotCount(slides.size());
		mPager = (PagedView)findViewById(R.id.pagedView);
		mPager.setAdapter(new ViewPagedAdapter(slides));
		mPager.setOnPageChangeListener(new PagedView.OnPagedViewChangeListener()
		{
			@Override public void onStartTracking(PagedView pagedView) { }
			@Override public void onStopTracking(PagedView pagedView) { }
			// Only page changes matter: the active dot follows the new page number, 0 or 1.
			@Override public void onPageChanged(PagedView pagedView, int previousPage, int newPage)
			{ mIndicator.setActiveDot(newPage); }
		});

		// The spinner shows until the sponsors arrive. If the request fails, failed takes no step,
		// so the spinner is left as it is.
		sponsors.showLoading();
		mApp.getApi().getInstitutions(INSTITUTION_TYPE_SPONSOR, new SdJsonResponseListener<List<Institution>>()
		{
			@Override
			public void completed(List<Institution> institutions)
			{
				sponsors.setModel(institutions);
				sponsors.hideLoading();
			}

			@Override
			public void failed(JsonResponseError error) { }
		});
	}

	public void nextSlide() { mPager.smoothScrollToNext(); }

	public void prevSlide() { mPager.smoothScrollToPrevious(); }

	@Override
	public void onBackPressed() {
		startActivity(new Intent(HAAboutActivity.this, HAHomeScreenActivity.class));
		finish();
	}

	@Override
	public void onResume() {
		super.onResume();
		Track.trackPageview("/app/about/", getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		Track.untrack();
	}
}
