/*
 * One object in a collect or uncollect request, given by type and id with its name and contained
 * points. RoverDingRequest and RoverCancelDingRequest carry lists of these.
 */
package com.eltatra.business.repo.model.api;

import java.util.List;

public class DingContentItem {
    private Integer objectType;
    private String objectId;
    private String name;
    private List<DingPoint> points;

    public Integer getObjectType() { return objectType; }
    public void setObjectType(Integer objectType) { this.objectType = objectType; }
    public String getObjectId() { return objectId; }
    public void setObjectId(String objectId) { this.objectId = objectId; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public List<DingPoint> getPoints() { return points; }
    public void setPoints(List<DingPoint> points) { this.points = points; }
}
