/*
 * Catch-all for heartbeat tasks. onTaskComplete receives a result flag and a throwable, and either
 * failure signal yields a WARNING log line and an ea_heartbeat_send_failed_i audit entry. That is
 * the same key HeartbeatNotificationTask writes on a failed send.
 */
package com.ibm.esa.transmit.ecc.status.heartbeat;

import com.ibm.esa.audit.AuditLogManager;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.ICatchAll;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Writes an audit log entry when a heartbeat task fails or throws an exception.
 */
public class HeartbeatCatchAll implements ICatchAll {

	public static final String copyright = "Licensed Materials - Property of Exemplar, 5722-SSI, 5765-E73, 5639-N89\n\n" +
			"(C) Copyright Exemplar Inc. 2012. All Rights Reserved.\n\n" +
			"US Government Users Restricted Rights - Use, duplication or\n" +
			"disclosure restricted by GSA ADP Schedule Contract with Exemplar Inc.";

	/**
	 * The logger for this class.
	 */
	public static final Logger logger = Logger.getLogger(HeartbeatCatchAll.class.getName());

	public HeartbeatCatchAll() {
		logger.setLevel(LogFactory.getJavaLogLevel());
	}
	
	@Override
	public void onTaskComplete(boolean result, Throwable t, ICaseContext context) {
		// Either condition alone is enough: result false with no throwable, or a throwable even
		// when result is true.
		if(!result || (t != null)) {
			if(logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, "Heartbeat's catchall is getting invoked for taskReturn: " + result + " and taskThrow: " + t);
			}
			AuditLogManager.log("ea_heartbeat_send_failed_i","");
		}
	}
}
