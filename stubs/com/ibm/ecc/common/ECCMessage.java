package com.ibm.ecc.common;

/**
 * Stand-in for the report client library's message: the text of a failure.
 */
public class ECCMessage {

    private final String text;

    public ECCMessage(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
