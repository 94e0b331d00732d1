/*
 * Carries one connected client's name, MAC, IP, time and status as plain strings fixed at
 * construction; RecyclerAdapter copies each one unchanged into a text view of its card.
 */
package com.obranix.prakhar.jiofimanager;

/**
 * One connected client, as GetUsers reads it from the hotspot.
 */
public class DataModel {
    private String name, mac, ip, time, status;

    public DataModel(String name, String mac, String ip, String time, String status) {
        this.name = name;
        this.mac = mac;
        this.ip = ip;
        this.time = time;
        this.status = status;
    }

    public String getName() {
        return name;
    }

    public String getMac() {
        return mac;
    }

    public String getIp() {
        return ip;
    }

    public String getTime() {
        return time;
    }

    public String getStatus() {
        return status;
    }
}
