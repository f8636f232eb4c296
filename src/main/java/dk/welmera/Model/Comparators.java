/*
 * Shared comparators for sorting pins, maps and tags. Pins sort by latitude or by a distance
 * cached on each pin. Maps and tags sort by year with the latest first. Tags can also sort by
 * singular name through a locale-aware collator.
 */
package dk.welmera.Model;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class Comparators
{
    public static final Comparator<Geo> COMPARE_GEO_LAT = new Comparator<Geo>() {
        @Override
        public int compare(Geo lhs, Geo rhs) {
            // Ascending latitude in microdegrees, so a pin at 55000000 sorts before one at
            // 56000000.
            return lhs.getPoint().getLatitudeE6()-rhs.getPoint().getLatitudeE6();
        }
    };
    public static final Comparator<TileMap> COMPARE_MAP_YEAR = new Comparator<TileMap>() {
        @Override
        public int compare(TileMap lhs, TileMap rhs) {
            // Subtracting in reverse order puts later years first: comparing 1900 with 1850 gives
            // 1850-1900 = -50, so the 1900 map comes first.
            return rhs.getYear()-lhs.getYear();
        }
    };
    public static final Comparator<Geo> COMPARE_GEO_DISTANCE = new Comparator<Geo>() {
        @Override
        public int compare(Geo lhs, Geo rhs) {
            // Reads LastKnownDistance as it stands, so GeoList.sortByDistance must fill it in
            // before this ordering means anything.
            return lhs.LastKnownDistance - rhs.LastKnownDistance;
        }
    };
    public static final Comparator<Tag> COMPARE_TAG_NAME = new Comparator<Tag>() {
        @Override
        public int compare(Tag lhs, Tag rhs) {
            Collator collator = Collator.getInstance(Locale.getDefault());
            // PRIMARY strength ignores differences of case and accent, so names that differ only
            // in those ways compare as equal.
            collator.setStrength(Collator.PRIMARY);
            return collator.compare(lhs.getSingName(), rhs.getSingName());
        }
    };
    public static final Comparator<Tag> COMPARE_TAG_YEAR = new Comparator<Tag>() {
        @Override
        public int compare(Tag lhs, Tag rhs) {
            return rhs.getYearStart()-lhs.getYearStart();
        }
    };
}
