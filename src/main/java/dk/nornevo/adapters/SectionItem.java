package dk.nornevo.adapters;

/**
 * Interface for an item that belongs to a named section.
 */
public interface SectionItem
{
    /**
     * Get the SectionItem's section name.
     *
     * @return the SectionItem's section name
     */
    String getSectionName();
}
