/*
 * Pairs a name with a dictionary of properties, both fixed at construction; SystemSelector builds
 * one from each stored system file.
 */
package com.ibm.esa.resource;

import java.util.Dictionary;

/**
 * A resource of a name and its properties.
 */
public class Resource implements IResource {

    private final String name;
    private final Dictionary properties;

    public Resource(String name, Dictionary properties) {
        this.name = name;
        this.properties = properties;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Dictionary getProperties() {
        return properties;
    }
}
