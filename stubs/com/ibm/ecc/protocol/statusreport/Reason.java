package com.ibm.ecc.protocol.statusreport;

/**
 * Stand-in for the report client library's reason for a status report.
 */
public class Reason {

    private String description;

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
