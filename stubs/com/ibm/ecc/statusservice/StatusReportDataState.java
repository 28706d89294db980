package com.ibm.ecc.statusservice;

/**
 * Stand-in for the report client library's states of one file of a status report.
 */
public enum StatusReportDataState {
    pending, complete, error
}
