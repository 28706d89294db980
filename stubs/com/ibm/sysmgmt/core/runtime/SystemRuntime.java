package com.ibm.sysmgmt.core.runtime;

/**
 * Stand-in for the systems-management server runtime, which this machine does not run.
 */
public class SystemRuntime {

    private static final SystemRuntime runtime = new SystemRuntime();

    public static SystemRuntime getRuntime() {
        return runtime;
    }

    public SystemEnvironment getEnvironment() {
        return new SystemEnvironment();
    }
}
