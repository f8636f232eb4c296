package dk.nornevo.adapters;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import dk.nornevo.R;
import dk.nornevo.controllers.ViewController;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shows items grouped by section name, with a header only above the first item of each run. This
 * relies on mItems being sorted so that equal names sit together.
 */
public abstract class SectionListAdapter extends BaseAdapter
{
    protected List<? extends SectionItem> mItems;
    protected Comparator<SectionItem> mComparator = new SectionComparator();
    protected Activity mContext;
    protected boolean mDisableSections = false;

    public SectionListAdapter(Activity context, List<? extends SectionItem> items, boolean disableSections) {
        mItems = items;
        mContext = context;
        mDisableSections = disableSections;


        // Sort the initial list
        sort();
    }

    public SectionListAdapter(Activity context, List<? extends SectionItem> items) {
        this(context, items, false);
    }

    /**
     * Sorts mItems in place, so the caller's list is reordered too. With sections disabled, the
     * caller's order is kept as given.
     */
    protected void sort() {
        if(!mDisableSections) {
            Collections.sort(mItems, mComparator);
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        sort();
    }

    public List<? extends SectionItem> getItems() {
        return mItems;
    }

    /**
     * Does not sort; the new list is only sorted on the next notifyDataSetChanged().
     */
    public void setItems(List<? extends SectionItem> items) {
        mItems = items;
    }

    private void updateSection(int position, ViewController section, Boolean recycled) {
        // A header shows at position 0 and wherever the comparator that sorted the items tells the
        // name from the previous item's. For example, names A, A, B give headers at 0 and 2.
        if(!mDisableSections && (position == 0 || mComparator.compare(mItems.get(position), mItems.get(position - 1)) != 0)) {
            updateHeaderController(section, mItems.get(position).getSectionName(), recycled);
            section.getView().setVisibility(View.VISIBLE);
        }
        else {
            section.getView().setVisibility(View.GONE);
        }
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public Object getItem(int i) {
        return mItems.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id is the position, so an item's id changes when sorting moves it.
        return i;
    }

    /**
     * Provide the main view for a particular list item. This method takes care to attach the header
     * and item views, and delegates filling them to the abstract methods updateHeaderController()
     * and updateItemController(), so extending classes can fill in their layout.
     *
     * @param i Position of list item to render
     * @param view View if this item has been rendered before (recycled), null otherwise
     * @param viewGroup The parent ViewGroup
     *
     * @return the currently rendered view
     */
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewGroup itemContainer;
        ViewController header;
        ViewController content;

        // New view (that is there's no view just to be recycled)
        if(view == null) {
            itemContainer = (ViewGroup) mContext.getLayoutInflater().inflate(R.layout.nornevo_section_list_item_container, viewGroup, false);
            header = getHeaderController(null);
            content = getItemController(null);
            // The header is always child 0 and the content child 1; the recycled branch reads them
            // back by these indexes.
            itemContainer.addView(header.getView(), 0);
            itemContainer.addView(content.getView(), 1);
        }
        else {
            itemContainer = (ViewGroup) view;
            header = getHeaderController(itemContainer.getChildAt(0));
            content = getItemController(itemContainer.getChildAt(1));
        }

        // recycled is true whenever a view was handed in for reuse.
        updateSection(i, header, view != null);

        updateItemController(content, mItems.get(i), view != null);

        return itemContainer;
    }

    /**
     * Build the header and return a ViewController.
     */
    protected abstract ViewController getHeaderController(View view);

    /**
     * Build and return the content ViewController.
     */
    protected abstract ViewController getItemController(View view);

    /**
     * Update the section of the list item in the given position.
     *
     * @param sectionController The ViewController contains the section's header
     * @param sectionName The name of the section to display in the header.
     * @param recycled Flag to indicate that the ViewController is being recycled.
     */
    protected abstract void updateHeaderController(ViewController sectionController, String sectionName, Boolean recycled);

    /**
     * Update the particular content of the list item in the given position.
     *
     * @param itemController The ViewController which contains the item content
     * @param item The SectionItem whose content will be displayed in the Controller.
     * @param recycled Flag to indicate that the ViewController is being recycled.
     */
    protected abstract void updateItemController(ViewController itemController, SectionItem item, Boolean recycled);
}
