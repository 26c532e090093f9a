/*
 * A map point or card item shared by the map and the gallery, holding identity fields, display
 * texts and pictures, coordinates, collect state, the track a track card shows and the card's
 * precomputed layout. roverUUID builds a key from whichever id is present, and takeRealDingState
 * settles the collect state once from the fields that may hold it. The nested OperationPoint,
 * DingObjectInfo, RoverTrackItem and ItemLayoutInfo are themselves Serializable.
 */
package com.eltatra.business.map.model;

import com.eltatra.business.model.ItemLayoutInfo;
import com.eltatra.business.repo.model.entity.track.RoverTrackItem;
import com.eltatra.business.search.model.DingObjectInfo;

import java.io.Serializable;

public class PointItem implements Serializable {
    private String guid;
    private String originGuid;
    private String name;
    private String title;
    private String subTitle;
    private String iconPic;
    private String mainPic;
    private Double lat;
    private Double lon;
    /**
     * Second choice for roverUUID when guid is null or empty.
     */
    private String relId;
    private String contentId;
    private Integer contentType;
    /** 0 point, 1 map card, 2 track card. */
    private int viewType;
    private Integer objectType;
    private Integer mapType;
    private Integer dataType;
    /**
     * Third source of the collect state in takeRealDingState, after dingState and dingObjectInfo.
     */
    private OperationPoint operationPoint;
    /**
     * Cache filled by takeRealDingState; setting it directly makes that method return it
     * unchanged, whatever dingObjectInfo holds.
     */
    private DingObjectInfo dingState;
    private DingObjectInfo dingObjectInfo;
    private String mapId;
    private boolean selected;
    private String overallLength;
    private String tourTime;
    private String totalTime;
    private RoverTrackItem trackItem;
    /**
     * Card width, margins and rest offset read by RoverLinearRecyclerView.scrollToIndex; when
     * null, that method falls back to scrolling by position.
     */
    private ItemLayoutInfo layoutInfo;

    /** Marker id: guid, else relId, else "lat_lon". */
    public String roverUUID() {
        // An empty guid counts as missing, just like null: guid "" with relId "r7" gives "r7".
        if (guid != null && !guid.isEmpty()) return guid;
        if (relId != null && !relId.isEmpty()) return relId;
        // With neither id the key is built from the boxed coordinates, e.g. lat 30.25 and lon
        // 120.5 give "30.25_120.5"; points at the same place share it, and null coordinates appear
        // as "null".
        return lat + "_" + lon;
    }

    /** Fills an empty dingState from dingObjectInfo, else from operationPoint, and returns it. */
    public DingObjectInfo takeRealDingState() {
        // Only an empty cache is filled, so later changes to dingObjectInfo or operationPoint are
        // not picked up once a value is stored.
        if (dingState == null) {
            // dingObjectInfo wins over the operation point's info; if both are null, null is
            // stored and the next call looks again.
            dingState = dingObjectInfo != null ? dingObjectInfo
                    : operationPoint != null ? operationPoint.getDingObjectInfo() : null;
        }
        return dingState;
    }

    /**
     * Plain accessors; the Double and Integer ones may return null, while viewType and selected
     * start at 0 and false.
     */
    public String getGuid() { return guid; }
    public void setGuid(String guid) { this.guid = guid; }
    public String getOriginGuid() { return originGuid; }
    public void setOriginGuid(String originGuid) { this.originGuid = originGuid; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSubTitle() { return subTitle; }
    public void setSubTitle(String subTitle) { this.subTitle = subTitle; }
    public String getIconPic() { return iconPic; }
    public void setIconPic(String iconPic) { this.iconPic = iconPic; }
    public String getMainPic() { return mainPic; }
    public void setMainPic(String mainPic) { this.mainPic = mainPic; }
    public Double getLat() { return lat; }
    public void setLat(Double lat) { this.lat = lat; }
    public Double getLon() { return lon; }
    public void setLon(Double lon) { this.lon = lon; }
    public String getRelId() { return relId; }
    public void setRelId(String relId) { this.relId = relId; }
    public String getContentId() { return contentId; }
    public void setContentId(String contentId) { this.contentId = contentId; }
    public Integer getContentType() { return contentType; }
    public void setContentType(Integer contentType) { this.contentType = contentType; }
    public int getViewType() { return viewType; }
    public void setViewType(int viewType) { this.viewType = viewType; }
    public Integer getObjectType() { return objectType; }
    public void setObjectType(Integer objectType) { this.objectType = objectType; }
    public Integer getMapType() { return mapType; }
    public void setMapType(Integer mapType) { this.mapType = mapType; }
    public Integer getDataType() { return dataType; }
    public void setDataType(Integer dataType) { this.dataType = dataType; }
    public OperationPoint getOperationPoint() { return operationPoint; }
    public void setOperationPoint(OperationPoint operationPoint) { this.operationPoint = operationPoint; }
    public DingObjectInfo getDingState() { return dingState; }
    public void setDingState(DingObjectInfo dingState) { this.dingState = dingState; }
    public DingObjectInfo getDingObjectInfo() { return dingObjectInfo; }
    public void setDingObjectInfo(DingObjectInfo dingObjectInfo) { this.dingObjectInfo = dingObjectInfo; }
    public String getMapId() { return mapId; }
    public void setMapId(String mapId) { this.mapId = mapId; }
    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }
    public String getOverallLength() { return overallLength; }
    public void setOverallLength(String overallLength) { this.overallLength = overallLength; }
    public String getTourTime() { return tourTime; }
    public void setTourTime(String tourTime) { this.tourTime = tourTime; }
    public String getTotalTime() { return totalTime; }
    public void setTotalTime(String totalTime) { this.totalTime = totalTime; }
    public RoverTrackItem getTrackItem() { return trackItem; }
    public void setTrackItem(RoverTrackItem trackItem) { this.trackItem = trackItem; }
    public ItemLayoutInfo getLayoutInfo() { return layoutInfo; }
    public void setLayoutInfo(ItemLayoutInfo layoutInfo) { this.layoutInfo = layoutInfo; }
}
