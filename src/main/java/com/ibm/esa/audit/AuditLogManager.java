package com.ibm.esa.audit;

import java.util.logging.Logger;

/**
 * Writes audit entries to the audit logger.
 */
public class AuditLogManager {

    public static final Logger logger = Logger.getLogger(AuditLogManager.class.getName());

    public static void log(String messageKey, String detail) {
        logger.info(messageKey + ": " + detail);
    }
}
