/*
 * Stand-in for GreenDroid's PagedAdapter, written for this project because no registry serves
 * GreenDroid. Only the members the app calls.
 */
package greendroid.widget;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the pages of a {@link PagedView}, much like a BaseAdapter supplies a list's rows.
 * Call {@link #notifyDataSetChanged()} after the pages change so the PagedView re-reads them.
 */
public abstract class PagedAdapter {

    private final DataSetObservable mObservable = new DataSetObservable();

    /** The number of pages. */
    public abstract int getCount();

    /** The data behind the page at position. */
    public abstract Object getItem(int position);

    public abstract long getItemId(int position);

    /**
     * The page view for position. convertView is the view this adapter returned earlier for the
     * same position (to re-bind), or null.
     */
    public abstract View getView(int position, View convertView, ViewGroup parent);

    public void registerDataSetObserver(DataSetObserver observer) {
        mObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mObservable.unregisterObserver(observer);
    }

    /** Tells the PagedView showing this adapter to re-read the count and the pages. */
    public void notifyDataSetChanged() {
        mObservable.notifyChanged();
    }
}
