package com.ibm.ecc.common;

/**
 * Stand-in for the report client library's extended attribute: a name and a value that may be
 * null.
 */
public class ExtendedAttribute {

    private final String name;
    private final String value;

    public ExtendedAttribute(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getAttributeName() {
        return name;
    }

    public String getAttributeValue() {
        return value;
    }
}
