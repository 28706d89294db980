/*
 * Sets the subject identity on the status report. The id is the entity id from the profile looked
 * up by the system name. The host name comes from the "system.host.name" property when present. A
 * failure reading the entity id is logged and rethrown as an unchecked UnknownException, which
 * ends the task instead of returning false.
 */
package com.ibm.esa.transmit.ecc.status;

import com.ibm.ecc.common.ECCException;
import com.ibm.ecc.common.ProfileContext;
import com.ibm.ecc.protocol.Identity;
import com.ibm.ecc.statusservice.StatusReportContext;
import com.ibm.esa.inventory.Inventory;
import com.ibm.esa.logging.LogFactory;
import com.ibm.esa.resource.IResource;
import com.ibm.esa.transmit.ecc.ProfileFactory;
import com.ibm.esa.workflow.ICaseContext;
import com.ibm.esa.workflow.ITask;
import com.ibm.esa.workflow.ReportContext;

import java.util.Dictionary;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.omg.CORBA.portable.UnknownException;

public class StatusSubjectTask implements ITask {

    public static final String copyright =
        "Licensed Materials - Property of Example Corp., 5722-SSI, 5765-E73, 5639-N89\n\n" +
        "(C) Copyright Example Corp. 2012. All Rights Reserved.\n\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with Example Corp.";

    public static final Logger logger = Logger.getLogger(StatusSubjectTask.class.getName());

    public StatusSubjectTask() {
        logger.setLevel(LogFactory.getJavaLogLevel());
    }

    @Override
    public  boolean apply (ICaseContext context) {
        ReportContext<Inventory, StatusReportContext> rc = (ReportContext<Inventory, StatusReportContext>) context;
        IResource system = rc.getSystem();
        Dictionary systemProps = system.getProperties();
        StatusReportContext src = rc.getReport();
        Identity subject = new Identity();

        if (logger.isLoggable(Level.INFO)) {
            logger.info("StatusSubjectTask found the guid as: " + system.getName());
        }

        // The profile is looked up by the system's name, the same value logged above as the guid.
        ProfileContext pc = ProfileFactory.getProfile(system.getName());

        // Use the entity ID from the system's profile as the subject ID.
        try {
            if (logger.isLoggable(Level.INFO)) {
                logger.info("the entity ID being used by the status flow is: "+pc.getEntityId());
            }
            subject.setId(pc.getEntityId());
        } catch (ECCException e) {
            logger.log(Level.WARNING, "Exception on StatusSubjectTask apply", e); //$NON-NLS-1$
            // Wrapping in an unchecked exception lets the checked ECCException leave apply, which
            // has no throws clause.
            throw new  UnknownException(e);
        }

        //set hostname
        Object hostName = systemProps.get("system.host.name");
        // An absent host name leaves it unset on the identity. Any other value is stored through
        // toString.
        if (hostName != null) {
            subject.setHostName(hostName.toString());
        }

        // The subject is attached only after its id was set, so the report never gets an identity
        // without one.
        src.setSubject(subject);
        return true;
    }
}
