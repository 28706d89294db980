package com.ibm.esa.resource;

import java.util.Dictionary;

/**
 * A managed resource, such as a system, with its properties.
 */
public interface IResource {

    String getName();

    Dictionary getProperties();
}
