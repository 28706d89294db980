package com.ibm.esa.notification;

import java.util.logging.Logger;

/**
 * Sends notifications. The notifiers behind their PIDs (mail, SNMP) are not on this machine, so
 * the notification logger stands in for them.
 */
public class NotificationManager {

    public static final Logger logger = Logger.getLogger(NotificationManager.class.getName());

    public static void sendHeartbeatNofication(Notification notification) {
        logger.info("notification " + notification);
    }
}
