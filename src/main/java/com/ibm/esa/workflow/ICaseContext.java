package com.ibm.esa.workflow;

import java.util.Dictionary;

/**
 * The case that one run of a workflow works on.
 */
public interface ICaseContext {

    Dictionary getProperties();
}
