/*
 * Collect request: user, target map with its type, and the contents to add.
 */
package com.eltatra.business.repo.model.api;

import java.util.ArrayList;
import java.util.List;

public class RoverDingRequest {
    private String userId;
    /**
     * Starts as an empty list so contents can be added through getContents without a setter call;
     * setContents stores the given list reference itself.
     */
    private List<DingContentItem> contents = new ArrayList<>();
    private String mapId;
    private Integer mapType;

    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public List<DingContentItem> getContents() { return contents; }
    public void setContents(List<DingContentItem> contents) { this.contents = contents; }
    public String getMapId() { return mapId; }
    public void setMapId(String mapId) { this.mapId = mapId; }
    public Integer getMapType() { return mapType; }
    public void setMapType(Integer mapType) { this.mapType = mapType; }
}
