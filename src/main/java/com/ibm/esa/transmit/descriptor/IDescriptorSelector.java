package com.ibm.esa.transmit.descriptor;

import java.util.Dictionary;

/**
 * Chooses the descriptor of a file of status data.
 */
public interface IDescriptorSelector {

    /**
     * @return the descriptor of the data type, null when there is none
     */
    Descriptor getDescriptor(String type, Dictionary system, String fileName);
}
