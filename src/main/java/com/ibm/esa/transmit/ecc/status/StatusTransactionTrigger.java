/*
 * Decides whether a case enters the status workflow, based on the data type of the Inventory
 * stored under the case's content property. Status and performance data types match, and so does
 * any type that does not look like inventory data. Everything else does not trigger, including
 * missing content, non-Inventory content and a null data type.
 */
package com.ibm.esa.transmit.ecc.status;

import com.ibm.esa.inventory.Inventory;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.ITrigger;

import java.util.logging.Level;
import java.util.logging.Logger;

public class StatusTransactionTrigger implements ITrigger {
	public static final String copyright = "Licensed Materials - Property of Exemplar, 5722-SSI, 5765-E73, 5639-N89\n\n" +
			"(C) Copyright Exemplar Inc. 2012. All Rights Reserved.\n\n" +
			"US Government Users Restricted Rights - Use, duplication or\n" +
			"disclosure restricted by GSA ADP Schedule Contract with Exemplar Inc.";
	/**
	 * logger for the class.
	 */
	public static final Logger logger = Logger.getLogger(StatusTransactionTrigger.class.getName());

	public StatusTransactionTrigger() {
		logger.setLevel(LogFactory.getJavaLogLevel());	
	}
	
	@Override
	public boolean trigger(ICaseContext context) {
		if (logger.isLoggable(Level.INFO)) {
			logger.info("Trigger called: " + context);
		}
		Object content = context.getProperties().get("content");		
		if (content instanceof Inventory) {
			Inventory inv = (Inventory) content;
			String dataType = inv.getDataType();		
			if (logger.isLoggable(Level.INFO)) {
				logger.info("StatusTransactionTrigger is evaluating dataType as: " + dataType);
			}
			if (dataType != null)  {
	            // The status and performance test runs first, so a type naming both wins:
	            // "data/inventory/status" triggers here, "data/inventory/hw" falls through and is
	            // rejected, and "data/other" triggers through the second branch.
	            if (dataType.startsWith("data/status") ||
	               dataType.contains("status") ||
	               dataType.contains("performance")) {
	                if (logger.isLoggable(Level.INFO)) {
	                    logger.info("dataType matched as status.");
	                }
	                    return true;
	              } else if (!dataType.startsWith("data/inventory") &&
	                  !dataType.contains("inventory")) {
	                  if (logger.isLoggable(Level.INFO)) {
	                      logger.info("dataType matched as not inventory.");
	                  }
	                  return true;
	              }
	        }
		}
		if (logger.isLoggable(Level.INFO)) {
		    logger.info("not triggered");
		}
		return false;
	}
}
