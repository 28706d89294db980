package com.ibm.esa.comm;

/**
 * Receives the program's events; registered as a service.
 */
public interface ICommunicatorListener {

    void handleEvent(IBMCommunicatorEvent event);
}
