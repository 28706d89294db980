package com.ibm.esa.workflow;

/**
 * Decides whether a workflow runs for a case.
 */
public interface ITrigger {

    boolean trigger(ICaseContext context);
}
