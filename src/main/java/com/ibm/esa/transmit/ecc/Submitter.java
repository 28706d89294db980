/*
 * Builds the Identity that reports are sent under. Its id is the entity id of the stored
 * PrimarySystem profile. Its host name is the system.host.name of the PrimarySystem system file,
 * set only when that file exists.
 */
package com.ibm.esa.transmit.ecc;

import com.ibm.ecc.common.ECCException;
import com.ibm.ecc.protocol.Identity;
import com.ibm.esa.resource.IResource;
import com.ibm.esa.transmit.ecc.utils.SystemSelector;
import com.ibm.esa.workflow.ICaseContext;

/**
 * The identity of the system that sends the reports: the local system, {@code PrimarySystem}.
 */
public class Submitter {

    public static Identity getSubmitter(ICaseContext context) {
        Identity submitter = new Identity();
        try {
            submitter.setId(ProfileFactory.getProfile("PrimarySystem").getEntityId());
        } catch (ECCException e) {
            // The checked library failure comes out unchecked, so the calling task or workflow
            // sees a RuntimeException.
            throw new IllegalStateException(e);
        }
        IResource system = new SystemSelector().getSystem("PrimarySystem");
        if (system != null) {
            submitter.setHostName((String) system.getProperties().get("system.host.name"));
        }
        return submitter;
    }
}
