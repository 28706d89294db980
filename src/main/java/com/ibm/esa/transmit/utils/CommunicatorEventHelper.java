/*
 * Delivers events synchronously to every ICommunicatorListener service found through the bundle
 * context that Activator keeps. EventBuilder lets callers set an event's type, system, reason and
 * properties one at a time before building it.
 */
package com.ibm.esa.transmit.utils;

import com.ibm.esa.comm.IBMCommunicatorEvent;
import com.ibm.esa.comm.ICommunicatorListener;
import com.ibm.esa.resource.IResource;
import com.ibm.esa.transmit.ecc.internal.Activator;

import java.util.Dictionary;
import java.util.Hashtable;

import org.osgi.framework.BundleContext;
import org.osgi.framework.InvalidSyntaxException;
import org.osgi.framework.ServiceReference;

/**
 * Builds the program's events and hands them to the listeners registered as services.
 */
public class CommunicatorEventHelper {

    /**
     * Hands the event to each {@link ICommunicatorListener} service.
     */
    public static void notifyListeners(IBMCommunicatorEvent event) {
        // Read at each call, so the activator must have started; the listeners are the ones
        // registered at this moment.
        BundleContext context = Activator.context;
        try {
            // Events are delivered in the order of the returned references. An exception from one
            // listener ends the loop, so the listeners after it do not get the event.
            for (ServiceReference<ICommunicatorListener> ref : context.getServiceReferences(ICommunicatorListener.class, null)) {
                ICommunicatorListener listener = context.getService(ref);
                if (listener != null) {
                    try {
                        listener.handleEvent(event);
                    } finally {
                        // Releases the service in every case, including when the handler throws.
                        context.ungetService(ref);
                    }
                }
            }
        } catch (InvalidSyntaxException e) {
            // The checked filter exception is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Builds an event step by step.
     */
    public static class EventBuilder {

        /**
         * Stays 0, which matches none of the type constants, unless status() or inventory() is
         * called.
         */
        private int type;
        private String systemId;
        private String description;
        private Throwable exception;
        private int reason = IBMCommunicatorEvent.SUCCESS;
        private final Dictionary<String, Object> properties = new Hashtable<String, Object>();

        public EventBuilder system(IResource system) {
            // Takes the id from the resource's system.id property, and also stores the whole
            // resource under the key system.
            systemId = (String) system.getProperties().get("system.id");
            return setProperty("system", system);
        }

        public EventBuilder success() {
            reason = IBMCommunicatorEvent.SUCCESS;
            return this;
        }

        public EventBuilder failure() {
            reason = IBMCommunicatorEvent.FAILURE;
            return this;
        }

        public EventBuilder content(Object content) {
            return setProperty("content", content);
        }

        public EventBuilder status() {
            type = IBMCommunicatorEvent.STATUS;
            return this;
        }

        public EventBuilder inventory() {
            type = IBMCommunicatorEvent.INVENTORY;
            return this;
        }

        public EventBuilder descriptor(String descriptor) {
            description = descriptor;
            return this;
        }

        public EventBuilder exception(Throwable t) {
            exception = t;
            return this;
        }

        public EventBuilder setProperty(String key, Object value) {
            properties.put(key, value);
            return this;
        }

        public IBMCommunicatorEvent build() {
            // Passes the builder's own dictionary, not a copy. Events built from one builder
            // therefore share it, and a later setProperty changes the earlier events too.
            return new IBMCommunicatorEvent(null, type, systemId, description, exception, reason, properties);
        }
    }
}
