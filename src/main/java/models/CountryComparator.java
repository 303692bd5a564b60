/*
 * Sorts by String.compareTo, which is case-sensitive and not locale-aware; a null display name
 * throws.
 */
package models;

import java.util.Comparator;

/**
 * Orders countries by display name.
 */
public class CountryComparator implements Comparator<CountryInfo> {
    @Override
    public int compare(CountryInfo a, CountryInfo b) {
        return a.getDisplayName().compareTo(b.getDisplayName());
    }
}
