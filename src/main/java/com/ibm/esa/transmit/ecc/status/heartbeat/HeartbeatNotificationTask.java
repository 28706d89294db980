package com.ibm.esa.transmit.ecc.status.heartbeat;

import com.ibm.ecc.common.ECCException;
import com.ibm.ecc.common.ProfileContext;
import com.ibm.ecc.protocol.Identity;
import com.ibm.ecc.statusservice.StatusReportContext;
import com.ibm.ecc.statusservice.StatusReportContextState;
import com.ibm.esa.audit.AuditLogManager;
import com.ibm.esa.heartbeat.Heartbeat;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.notification.Notification;
import com.ibm.esa.notification.NotificationManager;
import com.ibm.esa.notification.NotificationSNMPInfo;
import com.ibm.esa.transmit.ecc.ProfileFactory;
import com.ibm.esa.transmit.ecc.utils.TransactionEventHelper;
import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.ITask;
import com.ibm.esa.workflow.ReportContext;

import java.util.Date;
import java.util.Dictionary;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Heartbeat task that records the outcome of a submission. It writes an audit entry, sends an
 * operational test notification, and publishes the transaction with its new state and update time.
 */
public class HeartbeatNotificationTask implements ITask {
	
	public static final String copyright = "Licensed Materials - Property of Exemplar, 5722-SSI, 5765-E73, 5639-N89\n\n" +
			"(C) Copyright Exemplar Inc. 2012. All Rights Reserved.\n\n" +
			"US Government Users Restricted Rights - Use, duplication or\n" +
			"disclosure restricted by GSA ADP Schedule Contract with Exemplar Inc.";
	
        /**
         * The logger for this class.
         */
        private static final Logger logger = Logger.getLogger(HeartbeatNotificationTask.class.getName());
        
        /**
         * The service PID of the notifier used for heartbeat notifications.
         */
        private static final String NOTIFIERSERVICE_PID = "com.ibm.esa.OpTestNotifier";
        
        /**
         * Transaction state values and property names.
         */
        private static String TXN_STATE_SUCCESS = "0";

        /**
         * Written as the transaction state when the report is neither completed nor submitted.
         */
        private static String TXN_STATE_FAIL = "1";

        private static String ENTITY_ID = "entityId";

        private static String ECC_TRANSACTION_ID = "ecc-transactionid";
        
        private static String STATE = "state";

        private static String UPDATE_TIME = "updateTime";
        

		public HeartbeatNotificationTask() {
			logger.setLevel(LogFactory.getJavaLogLevel());
		}
		
		/**
		 * Sends the operational test notification and updates the transaction state
		 * depending on whether the heartbeat was submitted.
		 * 
		 * @see com.ibm.esa.workflow.ITask#apply(com.ibm.esa.workflow.ICaseContext)
		 */
		@Override
		public boolean apply(ICaseContext context) {
			ReportContext<Heartbeat, StatusReportContext> rc = (ReportContext<Heartbeat, StatusReportContext>) context;
			StatusReportContext src = rc.getReport();
			ProfileContext profile = ProfileFactory.getProfile(rc.getSystemId());
			// A system without a stored profile gets an empty one, whose entity id cannot be read.
			if (profile == null) profile = new ProfileContext();
			Heartbeat hb = rc.getContent();
			// Both ids, the state and the update time are written into this dictionary, and the
			// same dictionary is sent as the transaction event.
			Dictionary txn = hb.getProperties();
			String txnID = (String) hb.getProperties().get("transaction.id");
			
			// If the entity id or the last transaction id cannot be read, both ids are left out.
			// The state is still updated and sent.
			try {
			    String entityId = profile.getEntityId();
			    String txnId = src.getLastTransactionId();
			    String txnIdEntityId = entityId;
			    
			    // With exactly two identities in the subject environment, use the one
			    // that is not this system's entity id.
			    Identity[] subjectEnvironment = src.getSubjectEnvironment();
			    // Example: an environment of [own id, other id] records the other id. Any other
			    // length keeps this system's own id. If both entries differ from the own id, the
			    // later one wins.
			    if ((null != subjectEnvironment) && (subjectEnvironment.length == 2)) {
			        for (int i = 0; i < subjectEnvironment.length; i++) {
			            if (!entityId.equals(subjectEnvironment[i].getId())) {
			                txnIdEntityId = subjectEnvironment[i].getId();
			            }
			        }
			    }
			    txn.put(ENTITY_ID, txnIdEntityId);
			    txn.put(ECC_TRANSACTION_ID, txnId);
			} catch (ECCException e) {
			    logger.log(Level.INFO,"Exception during getting the Entity Id/ Transaction Id" + e);
			}
			
			logger.log(Level.INFO,"HeartbeatNotificationTask.apply, updating transaction state for " + txnID);
			if (logger.isLoggable(Level.INFO)) {
				logger.info("Heartbeat notification task called with src.getState() as " + src.getState());
			}				
			// Both completed and submitted count as success. Any other state is treated as a
			// failure and makes the task return false.
			if (src != null
					&& (src.getState().equals(StatusReportContextState.completed) || src
							.getState().equals(
									StatusReportContextState.submitted))) {
					AuditLogManager.log("ea_heartbeat_send_success","");
					// send notification that we successfully sent the heartbeat
					sendNotification(true,rc);
					// Change the Transaction State to Success
					txn.put(UPDATE_TIME, new Date());
					txn.put(STATE, TXN_STATE_SUCCESS
					);
					// send event with the updated transaction
					TransactionEventHelper.sendTransactionEvent(txn);					
					logger.log(Level.INFO,"HeartbeatNotificationTask.apply, update state to 0, transaction id is" + txnID);	
					return true;
				}
				else {
					AuditLogManager.log("ea_heartbeat_send_failed_i","");
					// send notification that sending the heartbeat failed
					sendNotification(false,rc);	
					// Change the Transaction State to Failed
					txn.put(UPDATE_TIME, new Date());
					txn.put(STATE, TXN_STATE_FAIL);
					// send event with the updated transaction
					TransactionEventHelper.sendTransactionEvent(txn);	
					logger.log(Level.INFO,"HeartbeatNotificationTask.apply, update state to 1, transaction id is" + txnID);	
					return false;
				}
		}

		/**
		 * Failures while building or sending the notification are logged as severe and swallowed.
		 * They never change the task result or the transaction update.
		 */
		private void sendNotification(boolean succeeded, 
				ReportContext<Heartbeat, StatusReportContext> caseContext) {
			try {
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("Sending heartbeat notification message");
				}
				
				// get the information of the reporting system
				NotificationSNMPInfo info = getSystemInfo(caseContext);
				info.setIbmSaEventType(30);
				info.setIbmSaEventDesc(Messages.operational_test_notification_event);
				
				// build the notification
				String message;
				if (succeeded) {
				    message = Messages.operational_test_notification_success_message;
				} else {
					message = Messages.operational_test_notification_fail_message;
				}
				// The notification is routed to the notifier named by NOTIFIERSERVICE_PID and
				// carries the system's SNMP details.
				Notification notification = new Notification(null, 0, Messages.operational_test_notification_subject, 
						message, NOTIFIERSERVICE_PID, info, null);
				
				// send the notification
				NotificationManager.sendHeartbeatNofication(notification);
			}
			catch(Exception e) {
				logger.severe(e.getMessage());
			}
		}
		
		/**
		 * Retrieve SNMP system information for the system of the case
		 * 
		 * @param caseContext The case context holding the system
		 * @return The system info, or an empty info object
		 */
		private NotificationSNMPInfo getSystemInfo(ReportContext<Heartbeat, StatusReportContext> caseContext) {
			// Without system properties the method returns an empty info object, never null.
			Dictionary<String, String> system = caseContext.getSystem().getProperties();
			NotificationSNMPInfo info = new NotificationSNMPInfo();
			if(system != null) {
			    String manufacturer = system.get("system.manufacturer");
				info.setMachineManufacturer(manufacturer);
				String mt = system.get("system.ibm.machine.type");
				String mm = system.get("system.ibm.machine.model");				
				// Machine type and model are set only as a pair. If either is missing, the type
				// stays unset.
				if((mt != null) && (mm != null)) {							    					    	
					info.setMachineType(mt);
					info.setMachineModel(mm);
				}
				// without machine type and model, fall back to the generic model
				else {
				    info.setMachineModel(system.get("system.model"));
				}				
				info.setMachineSerialNo(system.get("system.serial"));
				info.setIbmSaSysName(system.get("system.name"));	
			}
			return info;
		}
}
