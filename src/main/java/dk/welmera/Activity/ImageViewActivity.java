/*
 * Shows the selected place's images as a swipeable gallery, one page per id in
 * mApp.SelectedGeoContent.getImageids(). An anonymous PagedAdapter builds each page: it loads the
 * image at a size based on the screen, labels the page with its number, and shows or hides the top
 * bar and the caption area. One shared showingChrome flag sets that visibility for every page, and
 * a tap on an image flips it. The activity is also each image's load listener, so it shows a
 * page's progress bar while loading and hides it when loading ends.
 */
package dk.welmera.Activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.welmera.HaApplication;
import dk.welmera.R;
import dk.welmera.Track;
import dk.welmera.Widget.ImageMetaInfoView;

import greendroid.widget.AsyncImageView;
import greendroid.widget.PagedAdapter;
import greendroid.widget.PagedView;

public class ImageViewActivity extends Activity implements
		AsyncImageView.OnImageViewLoadListener {
	private HaApplication mApp;
	/**
	 * Read from the "fromList" extra in onCreate and handed back unchanged to GeoDetailsActivity
	 * when the user presses back.
	 */
	private boolean mFromList;

	ImageViewActivity activity;
	/**
	 * Shared by all pages: a page takes its bar visibility from this flag when it is bound, and an
	 * image tap flips it.
	 */
	boolean showingChrome = true;
	PagedView pagedview;

	@Override
	public void onPause() {
		super.onPause();
		Track.untrack();
	}

	@Override
	public void onResume() {
		super.onResume();
		// mApp.SelectedGeo must be set before this screen resumes, because its id and title form
		// the tracked path.
		Track.trackPageview("/app/showgallery/" + mApp.SelectedGeo.getId()
				+ "/" + mApp.SelectedGeo.getTitle(), getApplicationContext());
	}

	@Override
	public void onBackPressed() {

		// Back opens the details screen explicitly and finishes this one, so it does not rely on
		// the back stack.
		Intent intent = new Intent(this, GeoDetailsActivity.class);
		intent.putExtra("fromList", mFromList);
		startActivity(intent);

		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		mFromList = getIntent().getBooleanExtra("fromList", false);
		mApp = (HaApplication) getApplication();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imageview);
		activity = this;
		Display display = getWindowManager().getDefaultDisplay();
		// Half of the larger screen side, for example 400 on a 480x800 display, is sent as the
		// "any" size parameter of every image request.
		final int size = Math.max(display.getWidth(), display.getHeight()) / 2;

		pagedview = (PagedView) this.findViewById(R.id.pagedView);

		pagedview.setAdapter(new PagedAdapter() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled view already has its id and load listener, so only a newly inflated
				// view sets them.
				View view = convertView;
				if (view == null) {
					LayoutInflater inflater = (LayoutInflater) activity
							.getSystemService(LAYOUT_INFLATER_SERVICE);
					view = inflater.inflate(R.layout.singelimageview, null);

					// The id is fixed to the position at inflation, so a recycled view keeps the
					// id of the page it was first made for.
					view.setId(position);
					final AsyncImageView iw = (AsyncImageView) view
							.findViewById(R.id.imageView);
					iw.setOnImageViewLoadListener(activity);

				}

				// Reapplied on every bind because the page may have been built while the flag had
				// the other value.
				if (showingChrome) {
					view.findViewById(R.id.bottomview).setVisibility(View.VISIBLE);
					view.findViewById(R.id.topbar).setVisibility(View.VISIBLE);
				} else {
					view.findViewById(R.id.bottomview).setVisibility(View.INVISIBLE);
					view.findViewById(R.id.topbar).setVisibility(View.INVISIBLE);
				}
				
				AsyncImageView iw = (AsyncImageView) view
						.findViewById(R.id.imageView);

				// The listener is replaced on each bind so that it captures the page's current
				// position for loading the caption.
				iw.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The image's parent is the page's RelativeLayout, which holds both the
						// top bar and the bottom caption view.
						RelativeLayout view = (RelativeLayout) v.getParent();
						if (showingChrome) {
							showingChrome = false;
							view.findViewById(R.id.bottomview).setVisibility(
									View.INVISIBLE);
							view.findViewById(R.id.topbar).setVisibility(
									View.INVISIBLE);

						} else {
							showingChrome = true;
							view.findViewById(R.id.bottomview)
									.setVisibility(View.VISIBLE);
							view.findViewById(R.id.topbar).setVisibility(
									View.VISIBLE);
							((ImageMetaInfoView) view.findViewById(R.id.bottomview))
									.loadTextForId(mApp.SelectedGeoContent.getImageids().get(position));

						}
					}
				});
				// The request path ends in the image id, and the size becomes the query, for
				// example id 42 with size 400 gives ".../image/42?any=400".
				iw.setUrl("http://service.welmera.dk/image/" + mApp.SelectedGeoContent.getImageids().get(position) + "?any=" + size); 

				TextView title = (TextView) view.findViewById(R.id.text_numpics);
				// Positions start at 0, so the first of 5 pages reads "Billede 1 ud af 5".
				title.setText("Billede " + (position + 1) + " ud af " + getCount());
				
				// Captions are loaded only while the chrome is visible; a tap that shows it loads
				// the caption then.
				if( showingChrome ) {
					ImageMetaInfoView captionview = (ImageMetaInfoView) view.findViewById(R.id.bottomview);
					captionview.loadTextForId(mApp.SelectedGeoContent.getImageids().get(position));
				}
				return view;
			}

			@Override
			public long getItemId(int position) {
				// Every page reports id 0.
				return 0;
			}

			@Override
			public Integer getItem(int position) {
				return mApp.SelectedGeoContent.getImageids().get(position);
			}

			@Override
			public int getCount() {
				// The page count is the length of the selected content's image id list, so that
				// list must be non-null.
				return mApp.SelectedGeoContent.getImageids().size();
			}
		});

	}

	/**
	 * Called when the loading of the image starts.
	 * 
	 * @param imageView
	 *            The AsyncImageView.
	 */
	public void onLoadingStarted(AsyncImageView imageView) {
		// The progress bar is found through the image's parent, so each page shows its own
		// progress bar.
		RelativeLayout view = (RelativeLayout) imageView.getParent();
		View progress = view.findViewById(R.id.progressBar);
		progress.setVisibility(View.VISIBLE);
	}

	/**
	 * Called when the loading of the image ends.
	 * 
	 * @param imageView
	 *            The AsyncImageView.
	 * @param image
	 *            The bitmap of the image.
	 */
	public void onLoadingEnded(AsyncImageView imageView, Bitmap image) {
		RelativeLayout view = (RelativeLayout) imageView.getParent();
		View progress = view.findViewById(R.id.progressBar);
		progress.setVisibility(View.INVISIBLE);
	}

	/**
	 * Called when the loading of the image failed.
	 * 
	 * @param imageView
	 *            The AsyncImageView.
	 * @param throwable
	 *            The exception thrown.
	 */
	public void onLoadingFailed(AsyncImageView imageView, Throwable throwable) {
	}
}
