/*
 * One point inside a DingContentItem: object type and id, name, address and coordinates. All
 * fields are boxed and start null, so each part stays null until it is set.
 */
package com.eltatra.business.repo.model.api;

public class DingPoint {
    private Integer objectType;
    private String objectId;
    private String name;
    private String address;
    /**
     * Latitude and longitude are separate nullable values; either can be set without the other.
     */
    private Double lat;
    private Double lon;

    public Integer getObjectType() { return objectType; }
    public void setObjectType(Integer objectType) { this.objectType = objectType; }
    public String getObjectId() { return objectId; }
    public void setObjectId(String objectId) { this.objectId = objectId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public Double getLat() { return lat; }
    public void setLat(Double lat) { this.lat = lat; }
    public Double getLon() { return lon; }
    public void setLon(Double lon) { this.lon = lon; }
}
