/*
 * Holds a marker's data and three style types: the stored normal and select types, and
 * currentStyleType, the one to draw. updateMarkerMode switches the current type between the two
 * stored ones. The two-argument updateMarkerStyleType replaces both and keeps the mode, while the
 * one-argument form puts the normal type into current even in select mode, until the next mode
 * change. The anchors follow the current type: round types are centred on the point, and the
 * others stand on it with their bottom edge.
 */
package com.eltatra.business.map.marker.model;

import android.graphics.Rect;

import com.eltatra.business.map.marker.RoverMarkerFactory;
import com.eltatra.business.repo.model.entity.StyleJson;

/**
 * One marker on a map: its data, and the style type it draws with (RoverMarkerFactory.TYPE_*).
 * Mode 0 draws the normal style, mode 1 (selected) the select style.
 */
public class RoverMapMarkerItem {
    private String title;
    private String subTitle;
    private String iconUrl;
    private String uuid;
    private Double lat;
    private Double lon;
    private float zIndex = 0f;
    private StyleJson styleJson;
    /**
     * Free payload for the marker's source; for example, MarkerBuilder stores the ProvinceItem
     * here.
     */
    private Object attach;
    private String channel;
    private int index;
    private Rect expectShowRect;

    private int normalStyleType;
    private int selectStyleType;
    private int currentStyleType;
    /**
     * False until updateMarkerMode(1); the constructors leave it unset, so a new item starts in
     * normal mode.
     */
    private boolean selectMode;

    public RoverMapMarkerItem() {
        // With no arguments, the item uses the generic normal and select types.
        this(RoverMarkerFactory.TYPE_NORMAL, RoverMarkerFactory.TYPE_SELECT);
    }

    public RoverMapMarkerItem(int normalStyle, int selectStyle) {
        updateMarkerStyleType(normalStyle, selectStyle);
    }

    /** 0 normal, 1 selected. */
    public void updateMarkerMode(int mode) {
        // Any mode other than 1, such as 2 or -1, counts as normal.
        selectMode = mode == 1;
        currentStyleType = selectMode ? selectStyleType : normalStyleType;
    }

    /** Sets the normal style and draws with it now, whatever the mode. */
    public void updateMarkerStyleType(int type) {
        normalStyleType = type;
        // For example, in select mode, updateMarkerStyleType(A) makes current A; a later
        // updateMarkerMode(1) brings the select type back.
        currentStyleType = type;
    }

    public void updateMarkerStyleType(int normal, int select) {
        normalStyleType = normal;
        selectStyleType = select;
        // Keeps the current mode: in select mode the new select type becomes current at once.
        currentStyleType = selectMode ? select : normal;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    public int getCurrentStyleType() {
        return currentStyleType;
    }

    /** Round markers are centred on their point; pins stand on it with their tip. */
    private boolean isRound() {
        return currentStyleType == RoverMarkerFactory.TYPE_TRACK_POS
                || currentStyleType == RoverMarkerFactory.TYPE_TRACK_POS_NUMBER
                || currentStyleType == RoverMarkerFactory.TYPE_CITY_CONFIG_INFO;
    }

    public float getAnchorU() {
        // Every marker is centred horizontally on its coordinate.
        return 0.5f;
    }

    public float getAnchorV() {
        // A V anchor of 1.0 puts the bitmap's bottom edge, the pin tip, on the coordinate; 0.5
        // puts its centre there.
        return isRound() ? 0.5f : 1.0f;
    }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getSubTitle() { return subTitle; }
    public void setSubTitle(String subTitle) { this.subTitle = subTitle; }
    public String getIconUrl() { return iconUrl; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }
    public Double getLat() { return lat; }
    public void setLat(Double lat) { this.lat = lat; }
    public Double getLon() { return lon; }
    public void setLon(Double lon) { this.lon = lon; }
    public float getZIndex() { return zIndex; }
    public void setZIndex(float zIndex) { this.zIndex = zIndex; }
    public StyleJson getStyleJson() { return styleJson; }
    public void setStyleJson(StyleJson styleJson) { this.styleJson = styleJson; }
    public Object getAttach() { return attach; }
    public void setAttach(Object attach) { this.attach = attach; }
    public String getChannel() { return channel; }
    public void setChannel(String channel) { this.channel = channel; }
    public int getIndex() { return index; }
    public void setIndex(int index) { this.index = index; }
    public Rect getExpectShowRect() { return expectShowRect; }
    public void setExpectShowRect(Rect expectShowRect) { this.expectShowRect = expectShowRect; }
}
