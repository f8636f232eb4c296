/*
 * Sets up the map from the application's selected map, zoom and centre, with a location overlay
 * under a pin overlay. Pins always come from the clusterer. Scrolling and layout changes ask it
 * again for the visible clusters, while a zoom, a resume or a change in the active geos first
 * clear its cache. The asynchronous answer replaces every pin and redraws the map. Resume and
 * Pause add and remove the active-geos listener and switch location updates, so they must be
 * called in pairs.
 */
package dk.welmera.Controller;

import android.app.Activity;
import android.view.View;

import dk.welmera.HaApplication;
import dk.welmera.Map.GeoClusterer;
import dk.welmera.Map.PinOverlay;
import dk.welmera.Model.Geo;
import dk.welmera.R;
import dk.nornevo.controllers.ViewController;
import dk.nornevo.event.SdEventListener;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.events.MapListener;
import org.osmdroid.events.ScrollEvent;
import org.osmdroid.events.ZoomEvent;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.MyLocationOverlay;

/**
 * The main map: the selected map's tiles, the active geos as pins, clustered below a zoom level,
 * and the device's location. A tap on a geo reports it; a tap on a cluster zooms in on it.
 */
public class MainMapController extends ViewController
{
	/**
	 * Cluster distance in density-independent pixels; the constructor turns it into pixels.
	 */
	private final static int CLUSTER_DISTANCE_DP = 40;
	private final static int MAX_CLUSTERED_ZOOM = 13;

	private HaApplication mApp;
	private MapView mMap;
	private GeoClusterer mClusterer;
	private PinOverlay mPinOverlay;
	private MyLocationOverlay mLocOverlay;

	private SdEventListener<Geo> mItemSelectedListener;

	private SdEventListener<List<Geo>> mVisibleClustersListener = new SdEventListener<List<Geo>>()
	{
		@Override public void trigger(List<Geo> geos)
		{
			// Drops the old pins before adding the new set, then redraws the map once.
			mPinOverlay.removeAllItems(false);
			mPinOverlay.addItems(geos);
			mMap.invalidate();
		}
	};

	private SdEventListener<List<Geo>> mActiveGeosChangedListener = new SdEventListener<List<Geo>>()
	{
		// The list passed in is not read here; the listener only asks for the clusters to be
		// rebuilt.
		@Override public void trigger(List<Geo> geos) { updatePins(true); }
	};

	public MainMapController(Activity context)
	{
		super(context, context.getLayoutInflater().inflate(R.layout.main_map, null));

		mApp = (HaApplication)context.getApplication();

		mMap = (MapView)mView.findViewById(R.id.main_map);
		mMap.setTileSource(mApp.SelectedMap.getTileSource());
		mMap.setMultiTouchControls(true);
		mMap.getController().setZoom(mApp.MapZoom);
		mMap.getController().setCenter(mApp.MapCenter);

		// For example, 40 dp at density 1.5 gives 60 pixels; the cast drops any fraction.
		int distance = (int)(CLUSTER_DISTANCE_DP * context.getResources().getDisplayMetrics().density);
		mClusterer = new GeoClusterer(mMap, distance, MAX_CLUSTERED_ZOOM);

		mLocOverlay = new MyLocationOverlay(context, mMap);
		// Added before the pin overlay, so the pins draw over it.
		mMap.getOverlays().add(mLocOverlay);

		mPinOverlay = new PinOverlay(context, new ArrayList<Geo>(), new ItemizedIconOverlay.OnItemGestureListener<Geo>()
		{
			@Override public boolean onItemSingleTapUp(int index, Geo geo)
			{
				if (geo.getId() == Geo.CLUSTER_ID)
				{
					// A cluster has no details: zoom in on it instead.
					mMap.getController().setCenter(geo.getPoint());
					mMap.getController().zoomIn();
				}
				else if (mItemSelectedListener != null)
				{
					mItemSelectedListener.trigger(geo);
				}
				// Returning true marks the tap as handled for both clusters and geos, even when no
				// listener is set.
				return true;
			}

			// Long presses are not handled, so they pass on.
			@Override public boolean onItemLongPress(int index, Geo geo) { return false; }
		});
		mMap.getOverlays().add(mPinOverlay);

		mMap.setMapListener(new MapListener()
		{
			// A scroll keeps the current clusters. A zoom changes how pins group, so it clears the
			// cache first.
			@Override public boolean onScroll(ScrollEvent event) { updatePins(false); return true; }

			@Override public boolean onZoom(ZoomEvent event) { updatePins(true); return true; }
		});

		// Which pins are visible depends on the map's size too: clusters made before the first
		// layout would otherwise stay hidden until the map is moved.
		mMap.addOnLayoutChangeListener(new View.OnLayoutChangeListener()
		{
			@Override public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob)
			{
				updatePins(false);
			}
		});
	}

	/**
	 * Shows the visible clusters; they are made again first when regenerate is set.
	 */
	private void updatePins(boolean regenerate)
	{
		if (regenerate) mClusterer.ClearCache();
		// The answer arrives through mVisibleClustersListener, which swaps the pins.
		mClusterer.getVisibleClustersAsync(mVisibleClustersListener, true);
	}

	@Override
	public void Resume()
	{
		super.Resume();
		// Adding here pairs with the removal in Pause, so the listener is registered only while
		// the map is shown.
		mApp.eActiveGeosChanged.add(mActiveGeosChangedListener);
		mLocOverlay.enableMyLocation();
		// Rebuilds on resume, because the active geos may have changed while the listener was
		// removed.
		updatePins(true);
	}

	@Override
	public void Pause()
	{
		super.Pause();
		mApp.eActiveGeosChanged.remove(mActiveGeosChangedListener);
		mLocOverlay.disableFollowLocation();
		mLocOverlay.disableMyLocation();
	}

	@Override
	public void Destroy()
	{
		mMap.onDetach();
		super.Destroy();
	}

	/** Shows the device's location and keeps the map centred on it. */
	public void startFollow()
	{
		mLocOverlay.enableMyLocation();
		mLocOverlay.enableFollowLocation();
	}

	public MapView getMapView() { return mMap; }

	public GeoClusterer getClusterer() { return mClusterer; }

	public MyLocationOverlay getLocOverlay() { return mLocOverlay; }

	public void setOnItemSelectedListener(SdEventListener<Geo> listener) { mItemSelectedListener = listener; }
}
