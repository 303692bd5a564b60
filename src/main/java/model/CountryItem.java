/*
 * Keeps a flag resource id, a name, a code and an extra string, but exposes only the name and
 * code. toString returns the name, so anything that renders the item as text shows the name.
 */
package model;

/**
 * A chart country from the countries.json asset; the spinner shows its name.
 */
public class CountryItem {

    private int flagRes;
    private String countryName;
    private String countryCode;
    private String extra;

    public CountryItem(int flagRes, String countryName, String countryCode, String extra) {
        this.flagRes = flagRes;
        this.countryName = countryName;
        this.countryCode = countryCode;
        this.extra = extra;
    }

    public String getCountryName() {
        return countryName;
    }

    public String getCountryCode() {
        return countryCode;
    }

    @Override
    public String toString() {
        return countryName;
    }
}
