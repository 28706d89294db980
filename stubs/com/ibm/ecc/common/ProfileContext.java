package com.ibm.ecc.common;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/**
 * Stand-in for the report client library's profile context. A profile is the file
 * {@code <ecc.home>/profiles/<name>.properties} holding {@code entityId=...}.
 */
public class ProfileContext {

    private String name;
    private Properties profile;

    /**
     * A context that belongs to no profile yet.
     */
    public ProfileContext() {
    }

    /**
     * Takes the profile named {@code default}, when it is stored.
     */
    public void associateWithDefaultProfile() {
        associateWithProfile("default");
    }

    /**
     * Takes the named profile.
     *
     * @return whether the profile is stored
     */
    public boolean associateWithProfile(String profileName) {
        File file = new File(new File(System.getProperty("ecc.home", "ecc"), "profiles"), profileName + ".properties");
        if (!file.isFile()) {
            return false;
        }
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(file)) {
            properties.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        name = profileName;
        profile = properties;
        return true;
    }

    public String getEntityId() throws ECCException {
        String entityId = (profile == null) ? null : profile.getProperty("entityId");
        if (entityId == null) {
            throw new ECCException("no entity id in profile " + name);
        }
        return entityId;
    }

    public CredentialHandle getCredentialHandle() {
        return new CredentialHandle(name);
    }
}
