package com.ibm.esa.workflow;

/**
 * Told of the outcome of a whole run of a workflow.
 */
public interface IValidator {

    void onWorkflowComplete(boolean result, Throwable t, ICaseContext context);
}
