/*
 * A list of pins that also keeps two SparseArray indexes: one from pin id to pin, and one from tag
 * id to the pins carrying that tag. The add, set, remove, retain and clear overrides keep both
 * indexes in step. Single-element changes update them one pin at a time, while bulk changes
 * rebuild them from the whole list. Entries reflect a pin's id and tag ids as they were when it
 * was indexed, so changing those on a pin already in the list leaves the indexes stale until the
 * next rebuild.
 */
package dk.welmera.Model;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;

import org.osmdroid.util.GeoPoint;

public class GeoList extends ArrayList<Geo>
{
    //region Private Members
    private SparseArray<Geo> mIdIndex = new SparseArray<>();
    /**
     * Each tag list holds a pin at most once. Lists that become empty after removals stay in the
     * index.
     */
    private SparseArray<List<Geo>> mTagIndex = new SparseArray<>();
    //endregion

    //region Private Helper Methods
    private void indexAll()
    {
        mIdIndex.clear();
        mTagIndex.clear();

        for (Geo geo : this)
        {
            indexGeo(geo);
        }
    }

    private void indexGeo(Geo geo)
    {
        mIdIndex.put(geo.getId(), geo);
        for (int tagid : geo.getTagids())
        {
            List<Geo> tagList = mTagIndex.get(tagid);
            if (tagList == null)
            {
                tagList = new ArrayList<>();
                mTagIndex.put(tagid, tagList);
            }

            // Stops a pin from being listed twice when its tag ids repeat a tag.
            if (!tagList.contains(geo))
                tagList.add(geo);

        }
    }

    private void removeGeoIndex(Geo geo)
    {
        mIdIndex.remove(geo.getId());
        // Every tag list is scanned, not just the pin's current tag ids, so the pin is dropped
        // even from lists for tags it no longer names.
        for (int i = 0; i < mTagIndex.size(); i++)
        {
            List<Geo> tagList = mTagIndex.get(mTagIndex.keyAt(i));
            if (tagList != null)
                tagList.remove(geo);
        }
    }
    //endregion

    //region Public Accessors
    public Geo getById(int geoId)
    {
        // Null when no indexed pin has this id.
        return mIdIndex.get(geoId);
    }

    public List<Geo> getByTagId(int tagId)
    {
        // Returns the index's own list, or null for an unknown tag, so changing the returned list
        // changes the index.
        return mTagIndex.get(tagId);
    }

    public List<Geo> getByTags(List<Tag> tags)
    {
        // Alle geos med mindst ét af de givne tags, uden dubletter
        LinkedHashSet<Geo> geos = new LinkedHashSet<>();
        for (Tag tag : tags)
        {
            List<Geo> tagList = mTagIndex.get(tag.getId());
            if (tagList != null)
                geos.addAll(tagList);
        }
        return new ArrayList<>(geos);
    }
    //endregion

    //region Public Helper Methods
    public List<Geo> sortByDistance(GeoPoint location, List<Geo> geos)
    {
        // With a null location the list comes back unchanged and unsorted.
        if (location != null)
        {
            // Only writing the distances happens under this list's lock. The in-place sort of the
            // passed list runs outside it.
            synchronized (this)
            {
                for (Geo geo : geos)
                {
                    geo.LastKnownDistance = location.distanceTo(geo.getPoint());
                }
            }
            Collections.sort(geos, Comparators.COMPARE_GEO_DISTANCE);
        }
        return geos;
    }
    //endregion

    //region Inherited from ArrayList
    @Override
    public boolean add(Geo object)
    {
        super.add(object);
        indexGeo(object);
        // Returns true whatever happens, since the indexing step gives no result.
        return true;
    }

    @Override
    public void add(int location, Geo object)
    {
        super.add(location, object);
        indexGeo(object);
    }

    @Override
    public boolean addAll(Collection<? extends Geo> collection)
    {
        boolean changed = super.addAll(collection);
        // Rebuilds both indexes from the whole list rather than indexing only the added pins.
        indexAll();
        return changed;
    }

    @Override
    public boolean addAll(int location, Collection<? extends Geo> collection)
    {
        boolean changed = super.addAll(location, collection);
        indexAll();
        return changed;
    }

    @Override
    public void clear()
    {
        super.clear();
        mIdIndex.clear();
        mTagIndex.clear();
    }

    @Override
    public Geo remove(int location)
    {
        // The pin is looked up and unindexed while it is still in the list.
        removeGeoIndex(super.get(location));
        return super.remove(location);
    }

    @Override
    public boolean remove(Object object)
    {
        // The cast throws ClassCastException for a non-Geo argument instead of returning false.
        removeGeoIndex((Geo) object);
        return super.remove(object);
    }

    @Override
    public boolean removeAll(Collection<?> collection)
    {
        boolean changed = super.removeAll(collection);
        indexAll();
        return changed;
    }

    @Override
    public boolean retainAll(Collection<?> collection)
    {
        boolean changed = super.retainAll(collection);
        indexAll();
        return changed;
    }

    @Override
    public Geo set(int location, Geo object)
    {
        // The old pin's entries are removed before the new pin is indexed, so a replacement with
        // the same id stays indexed.
        removeGeoIndex(super.get(location));
        indexGeo(object);
        return super.set(location, object);
    }
    //endregion

}
