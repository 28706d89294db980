/*
 * Holds one file, checked to exist when built, its type, optional texts and attributes, and a
 * state starting pending that only package code changes.
 */
package com.ibm.ecc.statusservice;

import com.ibm.ecc.common.ECCException;
import com.ibm.ecc.common.ExtendedAttribute;

import java.io.File;

/**
 * Stand-in for the report client library's file of a status report.
 */
public class StatusReportData {

    private final File file;
    private final String fileType;
    private String description;
    private String descriptor;
    private ExtendedAttribute[] extendedAttributes = new ExtendedAttribute[0];
    private StatusReportDataState state = StatusReportDataState.pending;

    public StatusReportData(File file, String fileType) throws ECCException {
        if (!file.isFile()) {
            throw new ECCException("no such file: " + file);
        }
        this.file = file;
        this.fileType = fileType;
    }

    public File getStatusReportFile() {
        return file;
    }

    String getFileType() {
        return fileType;
    }

    String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(String descriptor) {
        this.descriptor = descriptor;
    }

    public ExtendedAttribute[] getExtendedAttributes() {
        return extendedAttributes;
    }

    public void setExtendedAttributes(ExtendedAttribute[] extendedAttributes) {
        this.extendedAttributes = extendedAttributes;
    }

    public StatusReportDataState getState() {
        return state;
    }

    void setState(StatusReportDataState state) {
        this.state = state;
    }
}
