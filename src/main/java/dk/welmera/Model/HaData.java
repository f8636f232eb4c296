/*
 * Central holder for the app's loaded data: maps, every pin in a GeoList, the active pins, and
 * tags in three groups plus a disabled list. getActiveTags and getAllTags each build a new list of
 * period, topic and source tags in that order. getActiveTags also drops the disabled tags.
 * volatile only makes a replaced list visible across threads; it does not guard changes made
 * inside a list.
 */
package dk.welmera.Model;

import java.util.ArrayList;
import java.util.List;

public final class HaData
{
    //region Public Fields

    public volatile List<TileMap> Maps = new ArrayList<>();

    // Geografiske pushpins
    public volatile GeoList Geos = new GeoList();
    public volatile List<Geo> ActiveGeos = new ArrayList<>();


    // Tag-gruppering: Kilder, emner, perioder
    public volatile List<Tag> TagsSources = new ArrayList<>();
    public volatile List<Tag> TagsTopic = new ArrayList<>();
    public volatile List<Tag> TagsPeriod = new ArrayList<>();

    /**
     * Tag does not override equals, so removeAll in getActiveTags only drops the same Tag
     * instances that sit in the group lists.
     */
    public volatile List<Tag> TagsDisabled = new ArrayList<>();
    public volatile List<Tag> TagsDisabledSnapshot = new ArrayList<>();
    //endregion

    //region Public Accessors
    public List<Tag> getActiveTags()
    {
        List<Tag> activeTags = new ArrayList<>();
        activeTags.addAll(TagsPeriod);
        activeTags.addAll(TagsTopic);
        activeTags.addAll(TagsSources);
        activeTags.removeAll(TagsDisabled);
        return activeTags;
    }

    public List<Tag> getAllTags()
    {
        List<Tag> allTags = new ArrayList<>();
        allTags.addAll(TagsPeriod);
        allTags.addAll(TagsTopic);
        allTags.addAll(TagsSources);
        return allTags;
    }
    //endregion

}
