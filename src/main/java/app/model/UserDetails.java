package app.model;

/**
 * The signed-in user's profile from the backend's userdetails call.
 */
public class UserDetails {
    private String name;
    private String city;
    private String country;
    private String top40;
    private String lang1;
    private String lang2;
    private String lang3;

}
