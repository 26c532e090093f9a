package com.eltatra.support.scope.model;

import java.util.ArrayList;
import java.util.List;

/** One group of the city config; its data are provinces whose children are cities. */
public class ProvinceGroup {
    private List<ProvinceItem> data = new ArrayList<>();

    public List<ProvinceItem> getData() { return data; }
    public void setData(List<ProvinceItem> data) { this.data = data; }
}
