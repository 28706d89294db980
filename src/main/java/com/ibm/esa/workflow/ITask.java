package com.ibm.esa.workflow;

/**
 * One step of a workflow; returning false ends the run.
 */
public interface ITask {

    boolean apply(ICaseContext context);
}
