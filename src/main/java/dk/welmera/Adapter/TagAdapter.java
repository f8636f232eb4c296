/*
 * Shows one checkbox per tag, checked when the tag is absent from the disabled-tags list passed in
 * by the caller, and forwards user toggles to the listener given at construction.
 */
package dk.welmera.Adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import dk.welmera.Model.Tag;
import dk.welmera.R;
import dk.nornevo.adapters.BaseItemAdapter;

import java.util.List;

public class TagAdapter extends BaseItemAdapter<Tag> {
	/**
	 * True only while getView sets the checked state, so that programmatic change is not
	 * forwarded.
	 */
	private boolean mDontNotify;
	private List<Tag> mDisabledTags;
	
	private CompoundButton.OnCheckedChangeListener mCheckedChangedListener;
	private CompoundButton.OnCheckedChangeListener mInternalCheckedChangedListener = 
		new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if (!mDontNotify && null != mCheckedChangedListener) {
				mCheckedChangedListener.onCheckedChanged(buttonView, isChecked);
			}
		}
	};

	public TagAdapter(Activity context, List<Tag> tags, List<Tag> disabledTags, 
		CompoundButton.OnCheckedChangeListener checkChangedListener) {
		super(context, tags);
		mDisabledTags = disabledTags;
		mCheckedChangedListener = checkChangedListener;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (null == v) {
			v = mContext.getLayoutInflater().inflate(R.layout.map_filter_page_item, null);
		}
		Tag tag = mItems.get(position);
		CheckBox checkbox  = (CheckBox)v.findViewById(R.id.map_filter_page_item_check);
		TextView text = (TextView)v.findViewById(R.id.map_filter_page_item_title);
		text.setText(tag.getSingName());
		// set this so we dont get notified
		mDontNotify = true;
		// A recycled view already has the internal listener, so without the flag this setChecked
		// would fire it; contains relies on Tag equality.
		checkbox.setChecked(!mDisabledTags.contains(tag));
		mDontNotify = false;
		if (convertView == null) {
			checkbox.setOnCheckedChangeListener(mInternalCheckedChangedListener);
		}
		// The checkbox's tag lets the forwarded listener tell which tag the toggled box belongs
		// to.
		checkbox.setTag(tag);
		return v;
	}
}
