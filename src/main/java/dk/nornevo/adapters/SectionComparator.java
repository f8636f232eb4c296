package dk.nornevo.adapters;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

/**
 * Simple alphabetical sorting Comparator for the SectionListAdapter.
 */
public class SectionComparator implements Comparator<SectionItem>
{
    /**
     * Compares the section names of the given items.
     *
     * @param lhs The one item
     * @param rhs The other item
     *
     * @return Less than 0 if lhs has sectionName less than rhs, 0 if their sections names are equal,
     * otherwise it will return a value greater than 0.
     */
    @Override
    public int compare(SectionItem lhs, SectionItem rhs) {
        // A new collator per call follows the current default locale; PRIMARY strength ignores
        // case and accents, so "a", "A" and "á" compare equal.
        Collator collator = Collator.getInstance(Locale.getDefault());
        collator.setStrength(Collator.PRIMARY);

        return collator.compare(lhs.getSectionName(), rhs.getSectionName());
    }
}
