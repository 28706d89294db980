package com.ibm.ecc.protocol.statusreport;

/**
 * Stand-in for the report client library's reason of a report that is due.
 */
public class ReasonReportDue extends Reason {
}
