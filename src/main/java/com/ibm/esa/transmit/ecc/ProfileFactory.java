package com.ibm.esa.transmit.ecc;

import com.ibm.ecc.common.ProfileContext;

/**
 * Gives the stored report profiles by name.
 */
public class ProfileFactory {

    /**
     * @return the named profile, null when none is stored
     */
    public static ProfileContext getProfile(String name) {
        ProfileContext profile = new ProfileContext();
        return profile.associateWithProfile(name) ? profile : null;
    }
}
