/*
 * Prepares a heartbeat's status report by reading the stored profile of each system id the
 * heartbeat lists. Credential handles from the profiles are added to the report. Entity ids become
 * Identity members of the report's subject environment, followed by the report's own subject when
 * it is not already present. Systems without a profile are skipped entirely, and a heartbeat with
 * no system ids ends the task with false and leaves the report unchanged.
 */
package com.ibm.esa.transmit.ecc.status.heartbeat;

import com.ibm.ecc.common.CredentialHandle;
import com.ibm.ecc.common.ECCException;
import com.ibm.ecc.common.ProfileContext;
import com.ibm.ecc.protocol.Identity;
import com.ibm.ecc.statusservice.StatusReportContext;
import com.ibm.esa.heartbeat.Heartbeat;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.transmit.ecc.ProfileFactory;
import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.ITask;
import com.ibm.esa.workflow.ReportContext;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class HeartbeatCredentialsTask implements ITask {

	public static final String copyright = "Licensed Materials - Property of Exemplar, 5722-SSI, 5765-E73, 5639-N89\n\n" +
			"(C) Copyright Exemplar Inc. 2012. All Rights Reserved.\n\n" +
			"US Government Users Restricted Rights - Use, duplication or\n" +
			"disclosure restricted by GSA ADP Schedule Contract with Exemplar Inc.";
	
	/**
	 * The logger for this class.
	 */
	public static final Logger logger = Logger.getLogger(HeartbeatCredentialsTask.class.getName());
	
	public HeartbeatCredentialsTask() {
		logger.setLevel(LogFactory.getJavaLogLevel());		
	}
	
	@Override
	public boolean apply(ICaseContext context) {
		if (logger.isLoggable(Level.INFO)) {
			logger.info("Heartbeat credentials task called.");
		}
		ReportContext<Heartbeat, StatusReportContext> rc = (ReportContext<Heartbeat, StatusReportContext>)context;
		Heartbeat heartbeat = rc.getContent();
		StatusReportContext src = rc.getReport();
		String[] systemIds = heartbeat.getSystemIds();
		
		if(systemIds == null || systemIds.length == 0) {
		    logger.log(Level.WARNING, "no system ids provided for heartbeat");
			return false;
		}
		if(logger.isLoggable(Level.INFO)) {
			logger.info("Heartbeat found " + systemIds.length + " systems.");
		}
		
		List chList = new ArrayList();
		List identityList = new ArrayList();
		
		for (int i = 0; i < systemIds.length; i++) {
			ProfileContext profile = ProfileFactory.getProfile(systemIds[i]);
			
			// The handle is recorded before the entity id is read, so a system whose getEntityId
			// throws still adds a credential but no identity. With three ids, one lacking a
			// profile and one throwing, the report gets two handles and one identity.
			if (profile != null) {
				CredentialHandle ch = profile.getCredentialHandle();
				chList.add(ch);
			} 
			if (profile == null) {
				continue;
			}
			
			// the subject environment gets the entity id of each system
			try {
				if(logger.isLoggable(Level.INFO)) {
				    logger.info("Heartbeat found entityId: " + profile.getEntityId());
				}
				Identity member = new Identity();
				member.setId(profile.getEntityId());
				identityList.add(member);
			} catch (ECCException e) {
			    logger.log(Level.WARNING, "error getting entity id for: " + systemIds[i], e);
			}
	
		}
		
		// add the report's subject to the subject environment if it is not there yet
		Identity subj = src.getSubject();
		// Matching uses Identity.equals, and the subject is appended at the end of the list.
		if ((subj != null) && (!identityList.contains(subj))) {
			identityList.add(subj);
		}
		
		// toArray on an empty list gives a zero-length array, so when no system has a profile the
		// report gets no handles and the task still returns true.
		CredentialHandle[] handles = (CredentialHandle[])chList.toArray(new CredentialHandle[chList.size()]);
		src.addCredentials(handles);
		
		Identity[] ids = (Identity[]) identityList.toArray(new Identity[identityList.size()]);
		src.setSubjectEnvironment(ids);

		return true;
	}

}
