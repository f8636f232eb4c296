/*
 * Builds a three-page filter view of sources, topics and periods, each page a
 * MapFilterPageController over its own tag list, shown in a paged view whose dot indicator follows
 * the current page. All three pages receive the same disabled-tag list from the application data,
 * so a checkbox change on any page edits that one list. Toggling the source tag with id TAG_HA_ALL
 * checks or unchecks every tag on the topic and period pages. The accept button only notifies the
 * listener set through setOnAcceptedListener, since the filter state is already held in the
 * disabled list.
 */
package dk.welmera.Controller;

import android.app.Activity;
import android.view.View;
import android.widget.ImageButton;

import dk.welmera.Adapter.ViewPagedAdapter;
import dk.welmera.HaApplication;
import dk.welmera.R;
import dk.nornevo.controllers.ViewController;
import dk.nornevo.event.SdEventListener;

import greendroid.widget.PageIndicator;
import greendroid.widget.PagedView;

import java.util.ArrayList;
import java.util.List;

public class MapFilterController extends ViewController
{
	private HaApplication mApp;
	
	private PagedView mPager;
	private PageIndicator mIndicator;
	
	private ImageButton mAccept;
	
	private MapFilterPageController mSources, mTopic, mPeriod;
	
	private ViewPagedAdapter mViewAdapter;
	
	private SdEventListener<Void> mOnAcceptedListener;
	
	/**
	 * The next and previous listeners are shared by every page's arrow buttons. The first page
	 * hides its previous arrow and the last page hides its next arrow, so an arrow is offered only
	 * where a neighbouring page exists.
	 */
	private View.OnClickListener mPrevListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			mPager.smoothScrollToPrevious();
		}
	};
	
	private View.OnClickListener mNextListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			mPager.smoothScrollToNext();
		}
	};
	
	public MapFilterController(Activity context, View view)
	{
		super(context, view);
		
		mApp = (HaApplication)context.getApplication();
		
		mPager = (PagedView)view.findViewById(R.id.map_filter_paged);
		mIndicator = (PageIndicator)view.findViewById(R.id.map_filter_indicator);
		
		mAccept = (ImageButton)view.findViewById(R.id.map_filter_accept);
		
		// init sources page
		mSources = new MapFilterPageController(mContext);
		// When the source tag with id TAG_HA_ALL is turned off, every topic and period tag is
		// disabled. When it is turned on, all of them are enabled again, including tags the user
		// had turned off one by one on those pages.
		mSources
		.setTitle(mContext.getResources().getString(R.string.sources))
		.setIndicatorPrev(false)
		.setOnNextListener(mNextListener)
		.setTags(mApp.getData().TagsSources,mApp.getData().TagsDisabled)
		.setOnHaSourcesChangedListener(new SdEventListener<Boolean>()
		{
			@Override public void trigger(Boolean event)
			{
				if (!event)
				{
					mTopic.uncheckAll();
					mPeriod.uncheckAll();
				}
				else
				{
					mTopic.checkAll();
					mPeriod.checkAll();
				}
			}
		});
		
		// init topic page
		mTopic = new MapFilterPageController(mContext);
		mTopic
		.setTitle(mContext.getResources().getString(R.string.topics))
		.setOnNextListener(mNextListener)
		.setOnPrevListener(mPrevListener)
		.setTags(mApp.getData().TagsTopic,mApp.getData().TagsDisabled);
		
		// init period page
		mPeriod = new MapFilterPageController(mContext);
		mPeriod
		.setTitle(mContext.getResources().getString(R.string.periods))
		.setTags(mApp.getData().TagsPeriod,mApp.getData().TagsDisabled)
		.setOnPrevListener(mPrevListener)
		.setIndicatorNext(false);
		
		// setup pager adapter
		List<View> viewList = new ArrayList<View>();
		// The order of adding fixes the page indices as sources 0, topics 1 and periods 2, and
		// onPageChanged passes the same index to the indicator as the active dot.
		viewList.add(mSources.getView());
		viewList.add(mTopic.getView());
		viewList.add(mPeriod.getView());
		
		mViewAdapter = new ViewPagedAdapter(viewList);
		mPager.setAdapter(mViewAdapter);
		
		// listener class for page indicator update when we page
		class CustomOnPageChangeListener implements PagedView.OnPagedViewChangeListener
		{
			@Override public void onStartTracking(PagedView pagedView) { }
			@Override public void onStopTracking(PagedView pagedView) { }
			@Override public void onPageChanged(PagedView pagedView, int previousPage, int newPage)
			{ mIndicator.setActiveDot(newPage); }
		}
		
		// assign listener
		mPager.setOnPageChangeListener(new CustomOnPageChangeListener());
		
		// handle accept button
		mAccept.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (mOnAcceptedListener != null) mOnAcceptedListener.trigger(null);
			}
		});
	}
	
	/**
	 * Inflates the map_filter layout with no parent view and hands it to the main constructor.
	 */
	public MapFilterController(Activity context) { this(context, context.getLayoutInflater().inflate(R.layout.map_filter, null)); }
	
	public void setOnAcceptedListener(SdEventListener<Void> listener) { mOnAcceptedListener = listener; }
}
