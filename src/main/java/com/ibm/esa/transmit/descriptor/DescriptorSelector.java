package com.ibm.esa.transmit.descriptor;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Dictionary;
import java.util.Properties;

/**
 * Chooses descriptors by data type from {@code descriptors.properties}, which holds the
 * {@code name}, {@code value} and file name {@code format} of each type.
 */
public class DescriptorSelector implements IDescriptorSelector {

    private final Properties descriptors = new Properties();

    public DescriptorSelector() {
        try (InputStream in = DescriptorSelector.class.getResourceAsStream("descriptors.properties")) {
            descriptors.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public Descriptor getDescriptor(String type, Dictionary system, String fileName) {
        String name = descriptors.getProperty(type + ".name");
        if (name == null) {
            return null;
        }
        return new Descriptor(name, descriptors.getProperty(type + ".value"), descriptors.getProperty(type + ".format"));
    }
}
