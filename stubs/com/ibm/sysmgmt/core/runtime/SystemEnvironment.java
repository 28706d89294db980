package com.ibm.sysmgmt.core.runtime;

/**
 * Stand-in for the systems-management server environment: the machine type is system property
 * {@code sysmgmt.machine.type}, null when unset.
 */
public class SystemEnvironment {

    public String getMachineType() {
        return System.getProperty("sysmgmt.machine.type");
    }
}
