package com.ibm.esa.workflow;

/**
 * Told of the outcome of each task of a workflow.
 */
public interface ICatchAll {

    void onTaskComplete(boolean result, Throwable t, ICaseContext context);
}
