package com.ibm.ecc.statusservice;

/**
 * Stand-in for the report client library's states of a status report.
 */
public enum StatusReportContextState {
    submitted, completed, error
}
