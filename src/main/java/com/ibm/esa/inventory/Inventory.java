package com.ibm.esa.inventory;

import java.util.Dictionary;

/**
 * Collected data of one type, such as the files of status data, with its properties.
 */
public class Inventory {

    private final String dataType;
    private Object data;
    private Dictionary properties;

    public Inventory(String dataType, Object data, Dictionary properties) {
        this.dataType = dataType;
        this.data = data;
        this.properties = properties;
    }

    public String getDataType() {
        return dataType;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Dictionary getProperties() {
        return properties;
    }

    public void setProperties(Dictionary properties) {
        this.properties = properties;
    }
}
