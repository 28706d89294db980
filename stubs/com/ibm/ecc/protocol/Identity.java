package com.ibm.ecc.protocol;

import java.util.Objects;

/**
 * Stand-in for the report client library's identity: an entity id and a host name. Two
 * identities are equal when their ids are.
 */
public class Identity {

    private String id;
    private String hostName;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHostName() {
        return hostName;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    @Override
    public boolean equals(Object other) {
        return (other instanceof Identity) && Objects.equals(id, ((Identity) other).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
