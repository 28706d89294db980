package com.ibm.esa.heartbeat;

import java.util.Dictionary;

/**
 * A heartbeat due for the systems of the given ids.
 */
public class Heartbeat {

    private final String[] systemIds;
    private final Dictionary properties;

    public Heartbeat(String[] systemIds, Dictionary properties) {
        this.systemIds = systemIds;
        this.properties = properties;
    }

    public String[] getSystemIds() {
        return systemIds;
    }

    public Dictionary getProperties() {
        return properties;
    }
}
