/*
 * Holds one province with its cities for the pickers. getPickerViewText gives the province name as
 * the text that a picker row shows.
 */
package com.torvero.liangouhunlian.bean;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/**
 * A province of assets/province.json with its cities, for the hometown and work place pickers.
 */
public class JsonBean implements IPickerViewData {

    private String name;
    /**
     * Null when never set, so a province without cities then has no list to offer.
     */
    private List<CityBean> children;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CityBean> getChildren() {
        return children;
    }

    public void setChildren(List<CityBean> children) {
        this.children = children;
    }

    @Override
    public String getPickerViewText() {
        return name;
    }

    /**
     * Holds only a city name; no further level is kept below it.
     */
    public static class CityBean {
        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
