/*
 * Shows details for one tile map: a small map preview using that map's tile source, its title, and
 * a text fetched from the API, with a loading panel shown until the fetch answers. setModel drives
 * all of this and may be called again for another map. The accept button hands the current model
 * to the listener set through setOnMapSelectedListener.
 */
package dk.welmera.Controller;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import dk.welmera.HaApplication;
import dk.welmera.Model.TileMap;
import dk.welmera.Model.TileMapText;
import dk.welmera.R;
import dk.nornevo.controllers.ViewModelController;
import dk.nornevo.event.SdEventListener;
import dk.nornevo.event.SdJsonResponseListener;
import dk.nornevo.remote.JsonResponseError;

import org.osmdroid.views.MapView;

public class MapInfoController extends ViewModelController<TileMap>
{
	private TextView mTitle, mText;
	private ImageButton mAccept;
	
	private MapView mMap;
	private RelativeLayout mLoading;
	
	private HaApplication mApp;
	
	private SdEventListener<TileMap> mMapSelectedListener;
	
	private Handler mFitMapDelayed = new Handler();
	/**
	 * Fits the preview to the map's bounding box and then zooms two levels further in; for
	 * example, a box that fits at level 10 is shown at level 12.
	 */
	private Runnable mFitMap = new Runnable()
	{ 
		@Override public void run() 
		{
			mMap.zoomToBoundingBox(getModel().getBoundingBoxE6());
			mMap.getController().setZoom(mMap.getZoomLevel()+2);
		}
	};
	
	public MapInfoController(Activity context)
	{ this(context, context.getLayoutInflater().inflate(R.layout.map_info, null), null); }
	
	public MapInfoController(Activity context, View view, TileMap model)
	{
		super(context, view, model);
		
		mApp = (HaApplication)context.getApplication();
		
		mMap = (MapView)view.findViewById(R.id.map_info_map);
		mTitle = (TextView)view.findViewById(R.id.map_info_title);
		mText = (TextView)view.findViewById(R.id.map_info_text);
		mAccept = (ImageButton)view.findViewById(R.id.map_info_accept);
		
		mLoading = (RelativeLayout)view.findViewById(R.id.loading);
		// The loading panel stays visible until a text response for the current model arrives,
		// whether the fetch succeeds or fails.
		mLoading.setVisibility(View.VISIBLE);
		
		mMap.setMultiTouchControls(true);
		
		mAccept.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mMapSelectedListener != null)
					mMapSelectedListener.trigger(getModel());
			}
		});
	}
	
	public void setOnMapSelectedListener(SdEventListener<TileMap> listener)
	{ this.mMapSelectedListener = listener; }
	
	@Override
	public void Destroy()
	{
		mMap.onDetach();
	}
	
	@Override
	public void setModel(final TileMap viewModel)
	{
		mModel = viewModel;
		mMap.setTileSource(getModel().getTileSource());
		// The fit is posted on the handler to run 100 ms later instead of running inside setModel,
		// and it reads whatever model is current at that moment.
		mFitMapDelayed.postDelayed(mFitMap, 100);
		mTitle.setText(getModel().getTitle());
		
		mApp.getApi().getMapText(getModel().getTextId(), new SdJsonResponseListener<TileMapText>()
		{
			@Override public void failed(JsonResponseError error)
			{
				// An answer for an earlier model is dropped.
				if (viewModel != mModel) return;
				mText.setText("");
				mLoading.setVisibility(View.GONE);
			}
			
			@Override public void completed(TileMapText event)
			{
				if (viewModel != mModel) return;
				mText.setText(event.getText());
				mLoading.setVisibility(View.GONE);
			}
		});
	}
}
