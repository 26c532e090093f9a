/*
 * Serializable tree node of the city config. A province keeps its cities in children, and a city's
 * guid doubles as its city code through cityCode. The other fields are plain values with getters
 * and setters.
 */
package com.eltatra.support.scope.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** A province (with children) or a city (guid = city code). */
public class ProvinceItem implements Serializable {
    /**
     * Defaults to an empty string, so cityCode returns non-null unless setGuid(null) is called.
     */
    private String guid = "";
    private String name;
    private double lat;
    private double lon;
    /**
     * Boxed, so null means no scale was set, unlike lat and lon, which default to 0.
     */
    private Float scaleNum;
    private String nationalFlagUrl;
    /**
     * Starts empty. setChildren may replace it with any list, including null, and serializing
     * needs that list to be Serializable.
     */
    private List<ProvinceItem> children = new ArrayList<>();

    /**
     * Returns the same value as getGuid.
     */
    public String cityCode() { return guid; }

    public String getGuid() { return guid; }
    public void setGuid(String guid) { this.guid = guid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public double getLat() { return lat; }
    public void setLat(double lat) { this.lat = lat; }
    public double getLon() { return lon; }
    public void setLon(double lon) { this.lon = lon; }
    public Float getScaleNum() { return scaleNum; }
    public void setScaleNum(Float scaleNum) { this.scaleNum = scaleNum; }
    public String getNationalFlagUrl() { return nationalFlagUrl; }
    public void setNationalFlagUrl(String nationalFlagUrl) { this.nationalFlagUrl = nationalFlagUrl; }
    public List<ProvinceItem> getChildren() { return children; }
    public void setChildren(List<ProvinceItem> children) { this.children = children; }
}
