/*
 * Lets the user pick a map from two lists in a paged view: page 0 shows the application's relevant
 * maps and page 1 shows all maps in its data. Each list has its own selection and info listeners,
 * so callers can handle a pick from either list differently. Both lists are rebuilt in the
 * constructor and again on each maps-changed event, which is received only between Resume and
 * Pause.
 */
package dk.welmera.Controller;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import dk.welmera.Adapter.MapListAdapter;
import dk.welmera.Adapter.ViewPagedAdapter;
import dk.welmera.HaApplication;
import dk.welmera.Model.TileMap;
import dk.welmera.R;
import dk.welmera.Widget.CustomTopBarButton;
import dk.nornevo.controllers.ViewController;
import dk.nornevo.event.SdEventListener;

import greendroid.widget.PagedView;

import java.util.ArrayList;
import java.util.List;

public class MapSelectController extends ViewController
{
	private HaApplication mApp;
	
	private ListView mRelevantList, mAllList;
	private PagedView mPagedView;
	
	private ViewPagedAdapter mPagedAdapter;
	
	private MapListAdapter mRelevantAdapter, mAllAdapter;
	
	private CustomTopBarButton mRelevantButton, mAllButton;
	
	private SdEventListener<TileMap> mOnMapSelected;
	private SdEventListener<TileMap> mOnMapSelectedAll;
	
	/**
	 * The listener ignores the list it receives and rebuilds both adapters from the application
	 * instead.
	 */
	SdEventListener<List<TileMap>> mMapsChangedListener = new SdEventListener<List<TileMap>>()
	{ @Override public void trigger(List<TileMap> maps) { updateAdapters(); } };
	
	public MapSelectController(Activity context)
	{ this(context, context.getLayoutInflater().inflate(R.layout.selectmap, null)); }
	
	public MapSelectController(Activity context, View view)
	{
		super(context, view);
		
		mApp = (HaApplication)mContext.getApplication();
		
		mPagedView = (PagedView)view.findViewById(R.id.selectmap_pagedView);
		
		mRelevantButton = (CustomTopBarButton)view.findViewById(R.id.selectmap_relevant);
		mAllButton = (CustomTopBarButton)view.findViewById(R.id.selectmap_all);
		
		mRelevantList = (ListView)view.findViewById(R.id.selectmap_list_relevant);
		mAllList = (ListView)view.findViewById(R.id.selectmap_list_all);
		
		// Adding the relevant list first makes it page 0 and the all list page 1, which matches
		// the indices used by the top bar buttons and by onPageChanged.
		List<View> pages = new ArrayList<View>();
		pages.add(mRelevantList);
		pages.add(mAllList);
		mPagedAdapter = new ViewPagedAdapter(pages);
		mPagedView.setAdapter(mPagedAdapter);
		
		mRelevantAdapter = new MapListAdapter(mContext, mRelevantList);
		mAllAdapter = new MapListAdapter(mContext, mAllList);

		mRelevantList.setAdapter(mRelevantAdapter);
		mAllList.setAdapter(mAllAdapter);
		
		mRelevantList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// getItemAtPosition returns the adapter's item for that row, which is cast to the
				// TileMap handed to the listener.
				if (mOnMapSelected != null)
					mOnMapSelected.trigger((TileMap)parent.getItemAtPosition(position));
			}
		});
		
		mAllList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				if (mOnMapSelectedAll != null)
					mOnMapSelectedAll.trigger((TileMap)parent.getItemAtPosition(position));
			}
		});
		
		// listener class that toggles the top bar buttons when we page
		class CustomOnPageChangeListener implements PagedView.OnPagedViewChangeListener
		{
			@Override public void onStartTracking(PagedView pagedView) { }
			@Override public void onStopTracking(PagedView pagedView) { }
			@Override public void onPageChanged(PagedView pagedView, int previousPage, int newPage)
			{
				// The button for the page already shown is disabled and the other one is enabled;
				// any page other than 0 counts as the all-maps page.
				switch(newPage)
				{
				case 0:
					mAllButton.setEnabled(true);
					mRelevantButton.setEnabled(false);
					break;
				default:
					mAllButton.setEnabled(false);
					mRelevantButton.setEnabled(true);
				}
			}
		}
		
		// assign listener
		mPagedView.setOnPageChangeListener(new CustomOnPageChangeListener());
		
		mAllButton.setOnClickListener(new View.OnClickListener()
		{ @Override public void onClick(View v) { mPagedView.smoothScrollToPage(1); } });
		
		mRelevantButton.setOnClickListener(new View.OnClickListener()
		{ @Override public void onClick(View v) { mPagedView.smoothScrollToPage(0); } });
		
		updateAdapters();
	}

	public void setOnMapSelectedListener(SdEventListener<TileMap> listener)
	{ mOnMapSelected = listener; }
	
	public void setOnMapSelectedAllListener(SdEventListener<TileMap> listener)
	{ mOnMapSelectedAll = listener; }
	
	public void setOnInfoClickedListener(SdEventListener<TileMap> listener)
	{ mRelevantAdapter.setOnInfoClickedListener(listener); }
	
	public void setOnInfoAllClickedListener(SdEventListener<TileMap> listener)
	{ mAllAdapter.setOnInfoClickedListener(listener); }
	
	/**
	 * Registering on resume and removing on pause keeps a paused screen from reacting to map
	 * changes. The lists are not rebuilt on resume, so a change made while paused shows up only at
	 * the next event.
	 */
	@Override
	public void Resume()
	{ super.Resume(); mApp.eMapsChanged.add(mMapsChangedListener); }
	
	@Override
	public void Pause()
	{ super.Pause(); mApp.eMapsChanged.remove(mMapsChangedListener); }
	
	/**
	 * Both adapters' item lists are cleared and refilled before notifying, so a map that has left
	 * its source also leaves the list. The relevant list comes from getRelevantMaps and the all
	 * list comes from the data's Maps.
	 */
	private void updateAdapters()
	{
		// update the map list
		mRelevantAdapter.getItems().clear();
		mRelevantAdapter.getItems().addAll(mApp.getRelevantMaps());
		
		mAllAdapter.getItems().clear();
		mAllAdapter.getItems().addAll(mApp.getData().Maps);
		
		mRelevantAdapter.notifyDataSetChanged();
		mAllAdapter.notifyDataSetChanged();
	}
}
