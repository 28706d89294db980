package com.ibm.esa.workflow;

import com.ibm.esa.resource.IResource;

import java.util.Dictionary;
import java.util.Hashtable;

/**
 * The case of one run: its content, the report that the tasks build under {@code report}, and the
 * system that it is about.
 */
public class ReportContext<C, R> implements ICaseContext {

    private final Dictionary<String, Object> properties = new Hashtable<String, Object>();

    public ReportContext(C content, IResource system) {
        properties.put("content", content);
        properties.put("system", system);
    }

    @Override
    public Dictionary getProperties() {
        return properties;
    }

    @SuppressWarnings("unchecked")
    public C getContent() {
        return (C) properties.get("content");
    }

    public void setContent(C content) {
        properties.put("content", content);
    }

    @SuppressWarnings("unchecked")
    public R getReport() {
        return (R) properties.get("report");
    }

    public IResource getSystem() {
        return (IResource) properties.get("system");
    }

    public String getSystemId() {
        return (String) getSystem().getProperties().get("system.id");
    }
}
