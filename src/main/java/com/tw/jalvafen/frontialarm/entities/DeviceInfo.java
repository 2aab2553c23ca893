/*
 * Carries one device's network address (MAC, IP, port) and its identity strings (serial number,
 * type, UUID, serial), plus public online, message-type and message fields. The four identity
 * fields are read and written while holding a lock on the instance's bytes array. The address
 * fields and the public fields are accessed without any lock.
 */
package com.tw.jalvafen.frontialarm.entities;

import java.io.Serializable;

public class DeviceInfo extends Information implements Serializable {
    private String mac;
    private String IP;
    private int PORT;
    private String devsn;
    private String devtype;
    private String uuid;
    private String serial;
    /**
     * This zero-length array acts as the monitor for the identity accessors, and each new instance
     * gets its own array, so the lock is per device.
     */
    byte[] bytes=new byte[0];


    public boolean online;
    public byte msgtype;
    public String msg;

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getIP() {
        return IP;
    }

    public void setIP(String IP) {
        this.IP = IP;
    }

    public int getPORT() {
        return PORT;
    }

    public void setPORT(int PORT) {
        this.PORT = PORT;
    }

    public String getDevsn() {
        synchronized (bytes){
            return devsn;
        }
    }

    public void setDevsn(String devsn) {
        synchronized (bytes){
            this.devsn = devsn;
        }
    }

    public String getDevtype() {
        synchronized (bytes){
            return devtype;
        }
    }

    public void setDevtype(String devtype) {
        synchronized (bytes){
            this.devtype = devtype;
        }
    }

    public String getUuid() {
        synchronized (bytes){
            return uuid;
        }
    }

    public void setUuid(String uuid) {
        synchronized (bytes){
            this.uuid = uuid;
        }
    }

    public String getSerial() {
        synchronized (bytes){
            return serial;
        }
    }

    public void setSerial(String serial) {
        synchronized (bytes){
            this.serial = serial;
        }
    }
}
