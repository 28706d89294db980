/*
 * Holds one immutable event: its kind (one of the three type constants), a system id, a
 * description, any exception, a reason of SUCCESS or FAILURE, and a dictionary of properties.
 * Values are stored as passed, with no checks. The properties dictionary is kept by reference, so
 * later changes to it show through getProperties.
 */
package com.ibm.esa.comm;

import java.util.Dictionary;

/**
 * An event of the program: its type, the system it concerns, whether it tells of a success or a
 * failure, and its properties.
 */
public class IBMCommunicatorEvent {

    public static final int INVENTORY = 48;
    public static final int STATUS = 49;
    public static final int TRANSACTION = 50;

    public static final int SUCCESS = 0;
    public static final int FAILURE = 1;

    private final Object source;
    private final int type;
    private final String systemId;
    private final String description;
    private final Throwable exception;
    private final int reason;
    private final Dictionary properties;

    public IBMCommunicatorEvent(Object source, int type, String systemId, String description,
            Throwable exception, int reason, Dictionary properties) {
        this.source = source;
        this.type = type;
        this.systemId = systemId;
        this.description = description;
        this.exception = exception;
        this.reason = reason;
        this.properties = properties;
    }

    /**
     * The event helpers shown here always pass null, so the events they build have no source.
     */
    public Object getSource() {
        return source;
    }

    public int getType() {
        return type;
    }

    public String getSystemId() {
        return systemId;
    }

    public String getDescription() {
        return description;
    }

    public Throwable getException() {
        return exception;
    }

    public int getReason() {
        return reason;
    }

    public Dictionary getProperties() {
        return properties;
    }
}
