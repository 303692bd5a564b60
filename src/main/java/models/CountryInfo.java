package models;

/**
 * A country from the platform's locale list: ISO3 code, ISO2 code and display name.
 */
public class CountryInfo {

    private String iso3Code;
    private String code;
    private String displayName;

    public CountryInfo(String iso3Code, String code, String displayName) {
        this.iso3Code = iso3Code;
        this.code = code;
        this.displayName = displayName;
    }

    public String getIso3Code() {
        return iso3Code;
    }

    /** The ISO2 code. */
    public String getCode() {
        return code;
    }

    public String getName() {
        return displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
