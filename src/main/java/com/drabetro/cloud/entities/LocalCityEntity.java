/*
 * Serializable holder for a list of city names and one chosen city name. city may be null or
 * absent from cities, because nothing here ties the two together.
 */
package com.drabetro.cloud.entities;

import java.io.Serializable;
import java.util.List;

/**
 * The cities with local news, and the city the CMS places at the device's position (when it was sent).
 */
public class LocalCityEntity implements Serializable {

    private List<String> cities;
    private String city;

    public List<String> getCities() {
        return cities;
    }

    public void setCities(List<String> cities) {
        this.cities = cities;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
