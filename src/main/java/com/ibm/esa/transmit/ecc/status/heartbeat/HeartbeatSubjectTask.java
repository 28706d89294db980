/*
 * Sets the entity id that identifies the sender as the subject of the status report held in the
 * workflow context. When the isHMC system property reads true, the profile is looked up from the
 * first system id the heartbeat carries. Otherwise a fresh ProfileContext is bound to the default
 * profile. The task returns false when an HMC heartbeat has no system ids or reading the entity id
 * throws ECCException, and true once the subject is set.
 */
package com.ibm.esa.transmit.ecc.status.heartbeat;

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

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The task that builds subject information for a heartbeat service.
 */
public class HeartbeatSubjectTask implements ITask {

    public static final String copyright = "Licensed Materials - Property of IBM, 5722-SSI, 5765-E73, 5639-N89\n\n(C) Copyright IBM Corp. 2012. All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with IBM Corp.";

    public static final Logger logger = Logger.getLogger(HeartbeatSubjectTask.class.getName());

	public HeartbeatSubjectTask() {
		super();
        // The logger is static, so each new instance resets the level for every user of this
        // logger to the level LogFactory reports.
        logger.setLevel(LogFactory.getJavaLogLevel());
	}

	/* (non-Javadoc)
	 * @see com.ibm.esa.workflow.ITask#apply(com.ibm.esa.workflow.ICaseContext)
	 */
	@SuppressWarnings("unchecked")
    public boolean apply(ICaseContext context) {
		// The unchecked cast assumes the context is a ReportContext holding a Heartbeat and a
		// StatusReportContext; any other context fails with ClassCastException here.
		ReportContext<Heartbeat,StatusReportContext> rc = (ReportContext<Heartbeat,StatusReportContext>) context;
		Heartbeat heartbeat = rc.getContent();
		
        ProfileContext profile = new ProfileContext();
		// find the profile to get the entity id
		if (Boolean.valueOf(System.getProperty("isHMC"))){
		    // try to get profile from system id
		    String [] systemIds = heartbeat.getSystemIds();
		    // With null or empty system ids an HMC heartbeat cannot be mapped to a profile, so the
		    // task stops before building a subject.
		    if (systemIds == null || systemIds.length == 0){
		        logger.log(Level.WARNING,"no system ids provided for HMC heartbeat");
		        return false;
		    }
		    // Only the first id is used; with ids {"A","B"} the profile comes from "A" and "B" is
		    // ignored.
		    String systemId = systemIds[0];
		    // This replaces the ProfileContext created above; that object is kept only on the
		    // non-HMC branch.
		    profile = ProfileFactory.getProfile(systemId);
		} else {
		    // try using default profile from properties file
		    profile.associateWithDefaultProfile();
		}
				
		// build the subject
		Identity subj = new Identity();
		try {
		    // The entity id is read twice, once for the log and once for the subject, and a
		    // failure in either read reaches the same catch.
		    if (logger.isLoggable(Level.INFO))
		        logger.info("Heartbeat subject entity id will be " + profile.getEntityId());
			subj.setId(profile.getEntityId());
			StatusReportContext src = rc.getReport();
			// The subject goes on the report instance held by the context, so later steps reading
			// the same context see it.
			src.setSubject(subj);
            return true;
		} catch (ECCException e) {
            logger.log(Level.WARNING,"error getting entity id for default profile. quitting flow", e);
			return false;
		}
	}
}
