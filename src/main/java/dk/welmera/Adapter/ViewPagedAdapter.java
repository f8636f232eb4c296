/*
 * Serves a fixed list of ready-made views as pager pages. Count, item and view all read the held
 * list by position, and the id is the position.
 */
package dk.welmera.Adapter;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import greendroid.widget.PagedAdapter;

/**
 * Pager adapter over a list of views, one page per view. Pages may be appended to getPages(),
 * followed by notifyDataSetChanged().
 */
public class ViewPagedAdapter extends PagedAdapter {

	private List<View> mPages;

	public ViewPagedAdapter(List<View> pages) {
		mPages = pages;
	}

	public List<View> getPages() {
		return mPages;
	}

	@Override
	public int getCount() {
		return mPages.size();
	}

	@Override
	public View getItem(int position) {
		return mPages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so a page is always the same view instance.
		return mPages.get(position);
	}
}
