/*
 * Turns the outcome of a submitted status report into a success or failure communicator event and
 * notifies listeners. apply takes the error path when the report state is error or when any
 * exceptions are attached; otherwise it takes the success path. Both paths build a file-to-status
 * table with getFileUploadStatus, which can block while it polls pending files. The success path
 * also maps transaction ids to files and, for performance data, attaches the inventory's original
 * file list. apply returns true whatever the outcome.
 */
package com.ibm.esa.transmit.ecc.status;

import com.ibm.ecc.common.ECCException;
import com.ibm.ecc.common.ECCExceptionIfc;
import com.ibm.ecc.common.ExtendedAttribute;
import com.ibm.ecc.statusservice.StatusReportContext;
import com.ibm.ecc.statusservice.StatusReportContextState;
import com.ibm.ecc.statusservice.StatusReportData;
import com.ibm.ecc.statusservice.StatusReportDataState;
import com.ibm.esa.comm.IBMCommunicatorEvent;
import com.ibm.esa.inventory.Inventory;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.transmit.utils.CommunicatorEventHelper;
import com.ibm.esa.transmit.utils.CommunicatorEventHelper.EventBuilder;
import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.ITask;
import com.ibm.esa.workflow.ReportContext;

import java.io.File;
import java.util.ArrayList;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class StatusHandleResponseTask implements ITask {

	public static final String copyright =
		"Licensed Materials - Property of Example Corp., 5722-SSI, 5765-E73, 5639-N89\n\n" +
		"(C) Copyright Example Corp. 2012. All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

	public static final Logger logger = Logger.getLogger(StatusHandleResponseTask.class.getName());

	/**
	 * Budget for the total seconds slept while waiting on one file.
	 */
	private static final int PENDING_MAX_WAIT_TIME = 300; // time is in seconds
	/**
	 * Highest number of refresh polls per pending file.
	 */
	private static final int PENDING_WAIT_CHECKS = 5;

	public StatusHandleResponseTask() {
		logger.setLevel(LogFactory.getJavaLogLevel());
	}


	@Override
	public  boolean apply (ICaseContext context) {

		ReportContext<Inventory, StatusReportContext> rc = (ReportContext<Inventory, StatusReportContext>) context;
		StatusReportContext src = rc.getReport();
		if (logger.isLoggable(Level.INFO)) {
			logger.info("status report status checked and it was: " + src.getState());
		}

		// A report whose state is not error still counts as failed when it carries any exceptions.
		if(src.getState().equals(StatusReportContextState.error) ||
				(src.getExceptions() != null && src.getExceptions().length > 0)){

			logger.warning("status report error: " + (src.getExceptions() == null ? 0 : src.getExceptions().length));
			processError(rc);

		}else{

			if (logger.isLoggable(Level.INFO)) {
				logger.info("status report complete");
			}
			processSuccess(rc);
		}

		return true;
	}
	
	
	public void processSuccess(ReportContext<Inventory, StatusReportContext> rc){
		StatusReportContext src = rc.getReport();
		// This can sleep up to PENDING_MAX_WAIT_TIME seconds per pending file before any event is
		// built.
		Dictionary<File, Integer> filesStatus = getFileUploadStatus(src);
		//Retrieve transaction IDs for each file uploaded.
		Dictionary<String, File> tranIds = getTransactionIds(src);
		IBMCommunicatorEvent event = null;

		Inventory statusData = rc.getContent();

		if("data/status/performance".equals(statusData.getDataType())){
			ArrayList<File> originalFiles = getOriginalFiles(statusData);
			// A missing list is replaced by an empty one, so the "originalFiles" property is
			// always set for performance data.
			if(originalFiles == null){
				originalFiles = new ArrayList<File>();
			}
			event = new EventBuilder()
			.system(rc.getSystem())
			.success()
			.content(rc.getContent())
			.status()
			.descriptor(rc.getContent().getDataType())
			.setProperty("files", filesStatus)
			.setProperty("transactionid", tranIds)
			.setProperty("originalFiles", originalFiles)
			.build();	
		}
		else{

			event = new EventBuilder()
			.system(rc.getSystem())
			.success()
			.content(rc.getContent())
			.status()
			.descriptor(rc.getContent().getDataType())
			.setProperty("files", filesStatus)
			.setProperty("transactionid", tranIds)
			.build();	

		}
		CommunicatorEventHelper.notifyListeners(event);
	}


	public void processError(ReportContext<Inventory, StatusReportContext> rc){

		StatusReportContext src = rc.getReport();
		ECCExceptionIfc[] exceptions = src.getExceptions();

		// Only the first exception goes into the event, and none when the report ends in error
		// without one. Anything other than an ECCException makes this cast throw.
		ECCException e = (exceptions != null && exceptions.length > 0) ? (ECCException)exceptions[0] : null;
		Dictionary<File, Integer> filesStatus = getFileUploadStatus(src);

		IBMCommunicatorEvent event = new EventBuilder()
		.system(rc.getSystem())
		.failure()
		.content(rc.getContent())
		.status()
		.exception(e)
		.setProperty("files", filesStatus)
		.build();
		CommunicatorEventHelper.notifyListeners(event);
	}

	/**
	 * Parse out the transaction IDs returned from the ECC upload service.
	 */
	protected Dictionary<String, File> getTransactionIds(StatusReportContext src){
		// Entries without a file or without a TransactionId attribute are left out. If two entries
		// share an id, the later file replaces the earlier one.
		StatusReportData[] data = src.getStatusReportData();
		Dictionary<String, File> props = new Hashtable<String, File>();

		if(data != null) {
			for (StatusReportData dataFile : data) {
				File sr = dataFile.getStatusReportFile();
				String tranId = getTransactionId(dataFile.getExtendedAttributes());
				if(sr!=null && tranId!=null){
					props.put(tranId, sr);
				}
			}
		}

		return props;
	}



	/**
	 * Get the tran ID from extended attributes
	 */
	protected String getTransactionId(ExtendedAttribute[] attrbs){
		if(attrbs==null || attrbs.length==0){
			return null;
		}

		// The first attribute named "TransactionId" wins, and the name must match exactly, case
		// included.
		for(ExtendedAttribute eattrb : attrbs){
			if("TransactionId".equals(eattrb.getAttributeName())){
				return eattrb.getAttributeValue();
			}
		}
		return null;
	}





	/**
	 * Maps each report file to 0 when complete, 1 when in error, and 999 for any other state,
	 * including still pending after waiting. Entries without a file are skipped. Files are waited
	 * on one after another, so the total delay can grow with the number of pending files.
	 */
	protected Dictionary<File, Integer> getFileUploadStatus(StatusReportContext src){
		StatusReportData[] data = src.getStatusReportData();
		Dictionary<File, Integer> props = new Hashtable<File, Integer>();


		if(data != null) {
			for (int dataIndex = 0; dataIndex < data.length; dataIndex++) {
				StatusReportData dataFile = data[dataIndex];
				File sr = dataFile.getStatusReportFile();
				if( sr != null){
					String filename = sr.getPath();
					if (logger.isLoggable(Level.INFO)) {
						logger.info("submitStatusReport -- " + filename+ 
								" " + dataFile.getState().getClass().getName());
					}
					StatusReportDataState fileState = dataFile.getState();
					int totalWaitTime = 0;
					// Polling stops at the first non-pending state, after five checks, or once the
					// summed wait reaches the 300-second budget.
					for(int i=0; i<PENDING_WAIT_CHECKS &&
							StatusReportDataState.pending.equals(fileState) &&
							totalWaitTime < PENDING_MAX_WAIT_TIME; i++){
						try {
							// The estimate is capped by the remaining budget. With an estimate of
							// 120 the waits are 120, 120 and then min(300-240, 120) = 60, which
							// stops after three polls. With an estimate of 30 there are five polls
							// and 150 seconds in total.
							long waitTime = Math.min(PENDING_MAX_WAIT_TIME-totalWaitTime, src.getEstimatedTimeToProcess());
							// The wait is counted before sleeping, so a refresh failure caught
							// below still uses up the budget.
							totalWaitTime += waitTime;
							Thread.sleep(waitTime * 1000);
							// After the refresh, the same index in the new data array is read as
							// the same file.
							src.refresh();
							StatusReportData[] loopdata = src.getStatusReportData();
							if(loopdata != null && loopdata.length > 0){
								fileState = loopdata[dataIndex].getState();
							}
						}catch (InterruptedException e) {
							// Keeps the interrupt for the caller and stops waiting; the file counts as pending.
							Thread.currentThread().interrupt();
							break;
						}catch (Exception e) {
							// Other failures are logged and polling continues with the next check.
							logger.log(Level.WARNING, "Error occur waiting for file submission status update", e);
						}
					}

					if (StatusReportDataState.complete.equals(fileState)){
						props.put(sr, 0);
					} else if(StatusReportDataState.error.equals(fileState)){
						props.put(sr, 1);
					}else{
						// 999 covers both still-pending and any state other than complete or
						// error.
						props.put(sr, 999);
					}
				}
			}
		}	

		return props;

	}
	/**
	 * Fetches the objects that represent the files in the file system which were used to 
	 * generate the status report.
	 * 
	 * @param statusData
	 * @return An ArrayList<File> containing File objects that represent the files the status report is about.
	 */
	protected ArrayList<File> getOriginalFiles(Inventory statusData){
		// The unchecked cast returns null when the property is absent; processSuccess turns that
		// into an empty list.
		return (ArrayList<File>) statusData.getProperties().get("originalFiles");
	}
}
