package com.ibm.ecc.common;

/**
 * Stand-in for the report client library's credential handle: it names the profile whose
 * credentials it carries.
 */
public class CredentialHandle {

    private final String profileName;

    public CredentialHandle(String profileName) {
        this.profileName = profileName;
    }

    public String getProfileName() {
        return profileName;
    }
}
