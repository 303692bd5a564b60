package model;

import com.google.gson.annotations.SerializedName;

/**
 * The caller's location from the IP service (json/). The callers store and send the country as a
 * code, so it is read from countryCode.
 */
public class LocationInfo {
    @SerializedName("city")
    private String city;
    @SerializedName("countryCode")
    private String country;

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }
}
