/*
 * Drives one filter page made of a title, previous and next arrows, a list of tag checkboxes and
 * an all-on switch. A tag counts as off when it sits in the disabled list given to setTags, so
 * checking a box removes the tag from that list and unchecking adds it. The switch and the boxes
 * update each other, and the mOverrideSwitch flag marks switch changes made by code so that the
 * switch listener ignores them. setTags must run before any check or uncheck call, since those
 * walk mTags and use mAdapter.
 */
package dk.welmera.Controller;

import android.app.Activity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import dk.welmera.Adapter.TagAdapter;
import dk.welmera.Model.Tag;
import dk.welmera.R;
import dk.nornevo.controllers.ViewController;
import dk.nornevo.event.SdEventListener;
import dk.nornevo.widgets.Switch;

import java.util.List;

public class MapFilterPageController extends ViewController
{

	private ImageButton mPrev, mNext;
	private TextView mTitle;
	private ListView mList;
	private Switch mAllSwitch;
	
	private List<Tag> mTags;
	private List<Tag> mDisabledTags;
	
	private TagAdapter mAdapter;
	
	/**
	 * This flag is true only while code sets the switch itself. For example, with three tags all
	 * on, unchecking one turns the switch off; without the flag, the switch listener would call
	 * uncheckAllCheckboxes and disable the other two as well.
	 */
	private boolean mOverrideSwitch;
	
	private SdEventListener<Boolean> mOnHaSourcesChangedListener;
	
	private CompoundButton.OnCheckedChangeListener mCheckedChangedListener = new CompoundButton.OnCheckedChangeListener()
	{
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
		{
			Tag tag = (Tag)buttonView.getTag();
			
			if (isChecked)
			{
				mDisabledTags.remove(tag);
				
				// The switch turns back on only when no tag of this page remains disabled.
				// Disabled tags belonging to other pages in the shared list do not count, because
				// isAllTagsEnabled walks only mTags.
				if (isAllTagsEnabled())
				{
					mOverrideSwitch = true;
					mAllSwitch.setChecked(true);
					mOverrideSwitch = false;
				}
			}
			else
			{
				mDisabledTags.add(tag);
				
				mOverrideSwitch = true;
				mAllSwitch.setChecked(false);
				mOverrideSwitch = false;
			}
			
			// A single checkbox toggle of the TAG_HA_ALL tag reaches the sources listener here
			// with the box's new checked state.
			if (tag.getId() == Tag.TAG_HA_ALL && mOnHaSourcesChangedListener != null)
				mOnHaSourcesChangedListener.trigger(isChecked);
		}
	};
	
	public MapFilterPageController(Activity context)
	{ this(context, context.getLayoutInflater().inflate(R.layout.map_filter_page, null)); }
	
	public MapFilterPageController(Activity context, View view)
	{
		super(context, view);
		
		mPrev = (ImageButton)view.findViewById(R.id.map_filter_page_slide_prev);
		mNext = (ImageButton)view.findViewById(R.id.map_filter_page_slide_next);
		
		mTitle = (TextView)view.findViewById(R.id.map_filter_page_title);
		
		mList = (ListView)view.findViewById(R.id.map_filter_page_list);
		
		mAllSwitch = (Switch)view.findViewById(R.id.map_filter_page_onoff);
		mAllSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (mOverrideSwitch) return;
				
				if (isChecked)
					checkAllCheckboxes();
				else
					uncheckAllCheckboxes();
			}
		});
	}
	
	public MapFilterPageController setOnHaSourcesChangedListener(SdEventListener<Boolean> listener)
	{
		mOnHaSourcesChangedListener = listener;
		
		return this;
	}
	
	public MapFilterPageController setOnNextListener(View.OnClickListener listener)
	{ mNext.setOnClickListener(listener); return this; }
	
	public MapFilterPageController setOnPrevListener(View.OnClickListener listener)
	{ mPrev.setOnClickListener(listener); return this; }
	
	public MapFilterPageController setTags(List<Tag> tags, List<Tag> disabledTags)
	{
		mTags = tags;
		mDisabledTags = disabledTags;
		
		mAdapter = new TagAdapter(mContext, tags, disabledTags, mCheckedChangedListener);
		mList.setAdapter(mAdapter);
		
		// The switch starts on only if none of this page's tags is disabled, and the flag keeps
		// this initial setting from enabling or disabling every tag.
		mOverrideSwitch = true;
		mAllSwitch.setChecked(isAllTagsEnabled());
		mOverrideSwitch = false;
		
		return this;
	}
	
	public MapFilterPageController setTitle(String title)
	{ mTitle.setText(title); return this; }
	
	public MapFilterPageController setIndicatorPrev(boolean on) { if (on) mPrev.setVisibility(View.VISIBLE); else mPrev.setVisibility(View.GONE); return this; }
	public MapFilterPageController setIndicatorNext(boolean on) { if (on) mNext.setVisibility(View.VISIBLE); else mNext.setVisibility(View.GONE); return this; }
	
	/**
	 * Another page calls this to force this one fully on. The switch is set silently, then every
	 * tag is enabled directly, so the list is rebuilt once rather than through the switch
	 * listener.
	 */
	public MapFilterPageController checkAll()
	{
		mOverrideSwitch = true;
		mAllSwitch.setChecked(true);
		mOverrideSwitch = false;
		
		checkAllCheckboxes();
		
		return this;
	}
	
	public MapFilterPageController uncheckAll()
	{
		mOverrideSwitch = true;
		mAllSwitch.setChecked(false);
		mOverrideSwitch = false;
		
		uncheckAllCheckboxes();
		
		return this;
	}
	
	private void checkAllCheckboxes()
	{
		boolean haTagChanged = false;
		
		for (Tag tag : mTags)
		{
			mDisabledTags.remove(tag);
			if (tag.getId() == Tag.TAG_HA_ALL) haTagChanged = true;
		}
		
		mAdapter.notifyDataSetChanged();
		
		// The listener fires whenever this page holds the TAG_HA_ALL tag, whether or not that tag
		// was disabled before the call.
		if (haTagChanged && mOnHaSourcesChangedListener != null) mOnHaSourcesChangedListener.trigger(true);
	}
	
	private void uncheckAllCheckboxes()
	{
		boolean haTagChanged = false;
		
		for (Tag tag : mTags)
		{
			if (!mDisabledTags.contains(tag)) mDisabledTags.add(tag);
			if (tag.getId() == Tag.TAG_HA_ALL) haTagChanged = true;
		}
		mAdapter.notifyDataSetChanged();
		
		if (haTagChanged && mOnHaSourcesChangedListener != null) mOnHaSourcesChangedListener.trigger(false);
	}
	
	private boolean isAllTagsEnabled()
	{
		for (Tag tag : mTags)
		{
			if (mDisabledTags.contains(tag)) return false;
		}
		return true;
	}
}
