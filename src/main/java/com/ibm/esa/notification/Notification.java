package com.ibm.esa.notification;

import java.util.Dictionary;

/**
 * A notification for the notifier service named by its PID, with the SNMP details of its system.
 */
public class Notification {

    private final String subject;
    private final String message;
    private final String notifierPid;
    private final NotificationSNMPInfo snmpInfo;

    /**
     * @param source ignored
     * @param priority ignored
     * @param properties ignored
     */
    public Notification(Object source, int priority, String subject, String message, String notifierPid,
            NotificationSNMPInfo snmpInfo, Dictionary properties) {
        this.subject = subject;
        this.message = message;
        this.notifierPid = notifierPid;
        this.snmpInfo = snmpInfo;
    }

    @Override
    public String toString() {
        return "[" + notifierPid + "] " + subject + ": " + message + " (" + snmpInfo + ")";
    }
}
