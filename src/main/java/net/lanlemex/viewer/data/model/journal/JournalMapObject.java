/*
 * Holds one map place as twelve text fields, each set and read through an accessor with no checks
 * or conversion, so any field may be null. It is Serializable with a fixed serialVersionUID, so a
 * place can be passed or stored as one unit.
 */
package net.lanlemex.viewer.data.model.journal;

import java.io.Serializable;

/**
 * A place on a journal map. Latitude and longitude are kept as the decimal strings of the XML.
 */
public class JournalMapObject implements Serializable {

    /**
     * Keeping this value lets serialized places still load after compatible fields are added;
     * changing it makes earlier serialized forms fail to load.
     */
    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * Kept as text, so a reader must parse it itself, e.g. Double.parseDouble("55.75") gives
     * 55.75, and deal with a null or malformed value.
     */
    private String latitude;
    private String longitude;
    private String country;
    private String state;
    private String city;
    private String street;
    /**
     * A second address line, independent of street; either may be absent.
     */
    private String street2;
    private String phone;
    private String url;
    private String email;
    /**
     * The image reference is stored as given; nothing here resolves it to a file or URL.
     */
    private String image;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getStreet2() {
        return street2;
    }

    public void setStreet2(String street2) {
        this.street2 = street2;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
