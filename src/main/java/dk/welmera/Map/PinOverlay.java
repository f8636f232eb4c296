/*
 * An osmdroid item overlay for Geo items that draws its markers itself, from the last item to the
 * first, so items earlier in the list are painted on top. Nothing is drawn in the shadow pass.
 */
package dk.welmera.Map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;

import dk.welmera.Model.Geo;

import java.util.List;

import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.ItemizedIconOverlay;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.OverlayItem;

public class PinOverlay extends ItemizedIconOverlay<Geo> {

	private final Point mCurScreenCoords = new Point();

	public PinOverlay(Context pContext, List<Geo> pList,
			ItemizedIconOverlay.OnItemGestureListener<Geo> pOnItemGestureListener) {
		super(pContext, pList, pOnItemGestureListener);
	}
	
	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (!shadow) {
			//draw thus in reverse order
   			final MapView.Projection pj = mapView.getProjection();
   			for (int i = size() - 1; i >= 0; i--) {
   				Geo item = this.getItem(i);
   				
   				// Ensure using the correct pin
   				int markerState = (mDrawFocusedItem && getFocus() == item) ? OverlayItem.ITEM_STATE_FOCUSED_MASK : 0;
   				
   				// The shared mCurScreenCoords point is filled again for each item, so drawing
   				// allocates no new Point objects.
   				pj.toMapPixels(item.mGeoPoint, mCurScreenCoords);
   				
   				// boundToHotspot places the drawable's bounds around its hotspot, and the final
   				// false draws it without a shadow.
   				Overlay.drawAt(canvas,
   				boundToHotspot(item.getMarker(markerState), item.getMarkerHotspot()),
   				mCurScreenCoords.x, 
   				mCurScreenCoords.y,
   				false);
   			}
   		}
	}
}
