/*
 * Adapts a held list for list views: count and items read the list directly, each row's id is its
 * position, and subclasses supply getView. setItems swaps in a new list and tells observers to
 * redraw.
 */
package dk.nornevo.adapters;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A BaseAdapter over a list of items; subclasses give the row views.
 */
public abstract class BaseItemAdapter<T> extends BaseAdapter {

    protected Activity mContext;
    protected List<T> mItems;

    public BaseItemAdapter(Activity context, List<T> items) {
        mContext = context;
        mItems = items;
    }

    /** Shows the given list in place of the current one. */
    public void setItems(List<T> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public T getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids follow position only, so they do not stay with an item across a list swap.
        return position;
    }
}
