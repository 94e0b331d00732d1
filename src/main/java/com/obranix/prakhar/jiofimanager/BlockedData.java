/*
 * Holds one blocked client's name and MAC address, set once in the constructor and only read
 * afterwards.
 */
package com.obranix.prakhar.jiofimanager;

/**
 * One entry of the hotspot's MAC filter, as GetBlockedUsers reads it.
 */
public class BlockedData {
    private String name, mac;

    public BlockedData(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }
}
