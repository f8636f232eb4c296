/*
 * Groups map points into pixel-grid clusters for the current zoom and answers which points or
 * clusters lie inside the visible map area. generateClusters runs two clustering passes below
 * mMaxClusteredZoom, the second on a grid shifted by half a cell, then buckets the result into
 * mGridGeoCache. getVisibleClusters reads only the grid cells that cover the viewport. mCacheLock
 * guards the cache and the generation counter, and ClearCache drops the grid.
 * getVisibleClustersAsync either builds the grid on a background task and reports afterwards, or
 * reports at once from the current grid.
 */
package dk.welmera.Map;

import android.graphics.Point;
import android.graphics.Rect;
import android.util.SparseArray;

import dk.welmera.HaApplication;
import dk.welmera.Model.Geo;
import dk.nornevo.compatibility.AsyncTask;
import dk.nornevo.event.SdEventListener;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.MapView;

public class GeoClusterer {
	private volatile MapView mMap;
	private Object mCacheLock = new Object();
	/**
	 * Keyed by column, then by row, where each index is floorDiv(pixel, mClusterDistance); each
	 * cell holds the geos that fall in it.
	 */
	SparseArray<SparseArray<ArrayList<Geo>>> mGridGeoCache;
	/** Counts ClearCache calls, so a generation that began before one does not store its grid. */
	private int mCacheGeneration;

	private int mClusterDistance;

	private int mMaxClusteredZoom;

	public GeoClusterer(MapView osmMapView, int clusterDistance,
			int maxClusteredZoom) {
		mMap = osmMapView;
		mClusterDistance = clusterDistance;
		mMaxClusteredZoom = maxClusteredZoom;
	}
	
	public void ClearCache() {
		synchronized (mCacheLock) {
			mGridGeoCache = null;
			mCacheGeneration++;
		}
	}

	/**
	 * Retrieves the GeoClusters visible in the MapView
	 */
	public List<Geo> getVisibleClusters(
			SparseArray<SparseArray<ArrayList<Geo>>> gridGeos) {
		List<Geo> geos = new ArrayList<Geo>();

		if (gridGeos != null && gridGeos.size() > 0) {
			Rect box = mMap.getProjection().toPixels(mMap.getBoundingBox());
			// Example with distance 100: a box 1080 px wide gives 1080/100+1 = 11, and the
			// inclusive loop then walks 12 columns, enough to cover partly visible cells at both
			// edges.
			int spanX = box.width() / mClusterDistance + 1;
			int spanY = box.height() / mClusterDistance + 1;

			// floorDiv rounds toward negative infinity, so left = -250 gives column -3, matching
			// gridifyGeos; plain division would give -2.
			int baseX = Math.floorDiv(box.left, mClusterDistance);
			int baseY = Math.floorDiv(box.top, mClusterDistance);
			for (int x = baseX; x <= baseX + spanX; x++) {
				SparseArray<ArrayList<Geo>> col = gridGeos.get(x);
				if (gridGeos.get(x) != null) {
					for (int y = baseY; y <= baseY + spanY; y++) {
						ArrayList<Geo> cell = col.get(y);
						if (cell != null) {
							geos.addAll(cell);
						}
					}
				}
			}

			return geos;
		}

		return geos;
	}

	/**
	 * Retrieves all of the given Geos visible in the mapview
	 */
	public List<Geo> getVisibleGeos(List<Geo> geos) {
		return getVisibleClusters(gridifyGeos(geos));
	}	

	public void generateClusters(List<Geo> geos) {
		int generation;
		synchronized (mCacheLock) {
			// The generation is captured before the slow work; if ClearCache runs meanwhile, the
			// counters differ at the end and the outdated grid is not stored.
			generation = mCacheGeneration;
		}
		int zoom = mMap.getZoomLevel();
		// At or above mMaxClusteredZoom the points are gridified one by one, with no clustering.
		if (zoom < mMaxClusteredZoom) {
            // Locks the Geos collection, which updateCenter reads by id while moving cluster
            // centers.
            synchronized (HaApplication.getInstance().getData().Geos) {
                List<Geo> firstPass = doClusterPass(0, geos, false);
                // The half-cell shift merges neighbours split by a border: with distance 100, x =
                // 95 and 105 land in cells 0 and 1 on the first pass, but with offset 50 both
                // reach floorDiv(145 or 155, 100) = 1.
                geos = doClusterPass(mClusterDistance / 2, firstPass, true);
            }
		}
		synchronized (mCacheLock) {
			if (generation == mCacheGeneration) mGridGeoCache = gridifyGeos(geos);
		}
	}

	/**
	 * The first geo to land in a cell stays as it is. A second geo turns that entry into a new
	 * CLUSTER_ID geo at the same position, seeded with the first geo's id. Later arrivals add
	 * their id to it, or all of their tag ids if they are clusters themselves.
	 */
	private List<Geo> doClusterPass(int offset, List<Geo> geos, boolean cachePass) {
		List<Geo> resultGeos = new ArrayList<Geo>();
		SparseArray<SparseArray<Geo>> cells = new SparseArray<SparseArray<Geo>>();
		for (Geo geo : geos) {
			Point pixelLoc = mMap.getProjection().toMapPixels(geo.getPoint(),
					null);
			int xCell = Math.floorDiv(pixelLoc.x + offset, mClusterDistance);
			int yCell = Math.floorDiv(pixelLoc.y + offset, mClusterDistance);

			SparseArray<Geo> clusterCol = cells.get(xCell);
			if (clusterCol == null) {
				clusterCol = new SparseArray<Geo>();
				cells.put(xCell, clusterCol);
			}

			Geo cell = clusterCol.get(yCell);
			if (cell != null) {
				// The entry is turned into a cluster only once; after that the cell holds a
				// cluster and later geos are merged into it.
				if (cell.getId() != Geo.CLUSTER_ID) {
					Geo clusterCell = new Geo(Geo.CLUSTER_ID, "", new GeoPoint(
							cell.getPoint()));
					clusterCell.getTagids().add(cell.getId());

					// List.remove matches by equals, so the plain geo leaves the results and the
					// new cluster takes its place.
					resultGeos.remove(cell);
					resultGeos.add(clusterCell);
					clusterCol.put(yCell, clusterCell);

					cell = clusterCell;
				}

				if (geo.getId() == Geo.CLUSTER_ID) {
					cell.getTagids().addAll(geo.getTagids());
				} else {
					cell.getTagids().add(geo.getId());
				}
			} else {
				resultGeos.add(geo);
				clusterCol.put(yCell, geo);
			}
		}

		// The centers move before the second pass, so that pass projects the averaged cluster
		// positions, not the first member's position.
		updateCenter(resultGeos);

		return resultGeos;
	}

	private SparseArray<SparseArray<ArrayList<Geo>>> gridifyGeos(List<Geo> geos) {
		SparseArray<SparseArray<ArrayList<Geo>>> grid = new SparseArray<SparseArray<ArrayList<Geo>>>();
		for (Geo geo : geos) {
			Point pixelLoc = mMap.getProjection().toMapPixels(geo.getPoint(),
					null);
			int x = Math.floorDiv(pixelLoc.x, mClusterDistance);
			int y = Math.floorDiv(pixelLoc.y, mClusterDistance);

			addToGrid(grid, x, y, geo);
		}

		return grid;
	}

	private void addToGrid(SparseArray<SparseArray<ArrayList<Geo>>> gridGeos,
			int x, int y, Geo geo) {
		SparseArray<ArrayList<Geo>> gridGeoCol = gridGeos.get(x);
		if (gridGeoCol == null) {
			gridGeoCol = new SparseArray<ArrayList<Geo>>();
			gridGeos.put(x, gridGeoCol);
		}

		ArrayList<Geo> cell = gridGeoCol.get(y);
		if (cell == null) {
			cell = new ArrayList<Geo>();
			gridGeoCol.put(y, cell);
		}

		cell.add(geo);
	}

	/**
	 * Update the center of the cluster
	 * @param geos
	 */
	private void updateCenter(List<Geo> geos) {
		for (Geo geo : geos) {
			if (geo.getId() != Geo.CLUSTER_ID) {
				continue;
			}
			
			int memberCount = geo.getTagids().size();
			// A single id gives its own position back, so the averaging is skipped.
			if (memberCount <= 1) {
				continue;
			}
	
			// The sums are long because E6 values near 90,000,000 overflow an int after about 24
			// members; two latitudes of 55,000,000 and 56,000,000 average to 55,500,000.
			long lng = 0;
			long lat = 0;
	
			for (int geoId : geo.getTagids()) {
				lat += HaApplication.getInstance().getData().Geos.getById(geoId).getPoint()
						.getLatitudeE6();
				lng += HaApplication.getInstance().getData().Geos.getById(geoId).getPoint()
						.getLongitudeE6();
			}
	
			lat /= memberCount;
			lng /= memberCount;
			// Only the cluster's own GeoPoint changes; it was created new when the cluster was
			// made, so the member geo keeps its position.
			geo.getPoint().setCoordsE6((int) lat, (int) lng);
		}
	}

	private class GenerateAsyncTask extends
			AsyncTask<Void, Void, Boolean> {

		private SdEventListener<List<Geo>> mListener;

		public GenerateAsyncTask(SdEventListener<List<Geo>> listener) {
			mListener = listener;
		}

		@Override
		protected Boolean doInBackground(Void... nothing) {
			// Clusters ActiveGeos as it stands when the task runs on its background thread.
			generateClusters(HaApplication.getInstance().getData().ActiveGeos);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			List<Geo> geos;
			// Reads the grid under the lock so that a concurrent ClearCache or generateClusters
			// cannot swap it mid-read; the listener is then released, so the task delivers its
			// result once.
			synchronized (mCacheLock) {
				geos = getVisibleClusters(mGridGeoCache);
			}
			mListener.trigger(geos);
			mListener = null;
		}
	}

	public void getVisibleClustersAsync(SdEventListener<List<Geo>> listener,
			boolean mayGenerate) {
		// Without a grid and with generation allowed, the work goes to a thread-pool task.
		// Otherwise the current grid answers at once, and a missing grid yields an empty list.
		if (mGridGeoCache == null && mayGenerate) {
			GenerateAsyncTask task = new GenerateAsyncTask(listener);
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			List<Geo> geos;
			synchronized (mCacheLock) {
				geos = getVisibleClusters(mGridGeoCache);
			}
			listener.trigger(geos);
		}
	}
}
