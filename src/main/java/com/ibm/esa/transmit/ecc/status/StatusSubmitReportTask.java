/*
 * Submits the case's status report and reports a failed submission to communicator listeners. When
 * FINE logging is on, it first renders the report and every extended attribute of its data entries
 * as text and stores that through the transmit recording service; any exception in that step is
 * swallowed, so submission still runs. A failed submit builds an IBMCommunicatorEvent of type
 * STATUS and outcome FAILURE that carries the system resource and the content, and the task then
 * returns false instead of throwing.
 */
package com.ibm.esa.transmit.ecc.status;

import com.ibm.ecc.common.ExtendedAttribute;
import com.ibm.ecc.statusservice.StatusReportContext;
import com.ibm.ecc.statusservice.StatusReportData;
import com.ibm.esa.comm.IBMCommunicatorEvent;
import com.ibm.esa.inventory.Inventory;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.resource.IResource;
import com.ibm.esa.transmit.ecc.internal.Activator;
import com.ibm.esa.transmit.utils.CommunicatorEventHelper;
import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.ITask;
import com.ibm.esa.workflow.ReportContext;

import java.util.Dictionary;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StatusSubmitReportTask implements ITask {

	public static final String copyright = "Licensed Materials - Property of Exemplar, 5722-SSI, 5765-E73, 5639-N89\n\n" +
			"(C) Copyright Exemplar Inc. 2012. All Rights Reserved.\n\n" +
			"US Government Users Restricted Rights - Use, duplication or\n" +
			"disclosure restricted by GSA ADP Schedule Contract with Exemplar Inc.";
	
	/**
	 * The logger for this class.
	 */
	public static final Logger logger = Logger.getLogger(StatusSubmitReportTask.class.getName());
	
	public StatusSubmitReportTask() {
		logger.setLevel(LogFactory.getJavaLogLevel());	
	}
	
	@Override
	public boolean apply(ICaseContext context) {
		ReportContext<Inventory, StatusReportContext> rc = (ReportContext<Inventory, StatusReportContext>)context;
		StatusReportContext src = rc.getReport();
		
		if (logger.isLoggable(Level.FINE)) {
			try {
				// The dump holds the report's own toString line, then one line per attribute
				// written as name, a space and the value.
				String s = src.toString() + "\n";
				StatusReportData[] srd = src.getStatusReportData();
				for (StatusReportData statusReportData : srd) {
					ExtendedAttribute[] eaArray = statusReportData.getExtendedAttributes();
					for (ExtendedAttribute ea : eaArray) {
						s = s + ea.getAttributeName() + " " + ea.getAttributeValue() + "\n";
					}
				}
				Activator.getTransmitRecordingService().storeStatusTransaction(s);
			}	
			catch(Exception e) {} 
		}
		
		try {
			src.submit();
			if (logger.isLoggable(Level.INFO)) {
				logger.info("submitted status report successfully");	
			}
			// True only when submit() returned without throwing.
			return true;
		} catch (Exception e) {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO,"Exception on StatusSubmitReportTask apply", e);
			}
			Dictionary props = new Hashtable();	
			IResource resource = rc.getSystem();
			// The event is keyed by the resource's system.id property.
			String systemId = (String) resource.getProperties().get("system.id");
			props.put("system", resource);
			props.put("content", rc.getContent());
			String desc = "";
			// Prefer the wrapped cause's message: an exception wrapping a timeout reports the
			// timeout's text; otherwise the exception's own localized message is used.
			if (e.getCause() == null) {
				desc = e.getLocalizedMessage();				
			} else {
				desc = e.getCause().getMessage();		
			}
			// For these two data types the description is replaced by the data type string itself,
			// whatever the exception said.
			if ("data/status/iqyypell".equals(rc.getContent().getDataType()) ||
				"data/status/iqyylog".equals(rc.getContent().getDataType())) {
				desc = rc.getContent().getDataType();			
			}
			
			IBMCommunicatorEvent event = new IBMCommunicatorEvent(null, IBMCommunicatorEvent.STATUS, systemId, 
					desc, 
					e, 
					IBMCommunicatorEvent.FAILURE, 
					props);
			CommunicatorEventHelper.notifyListeners(event);
			
			return false;			
		}
	}

}
