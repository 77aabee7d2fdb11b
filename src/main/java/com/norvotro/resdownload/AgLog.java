/*
 * Named logger whose factory and constructor only store the name; every logging method has an
 * empty body, so calls to it produce no output.
 */
package com.norvotro.resdownload;

@SuppressWarnings({"unused", "WeakerAccess"})
class AgLog {

    private final String name;

    public AgLog(String name) {
        this.name = name;
    }

    static AgLog log(String name) {
        return new AgLog(name);
    }

    public void debug(String message) {
    }

    public void info(String message) {
    }

    public void warn(String message) {
    }

    public void warn(String message, Throwable e) {
    }

    public void error(String message) {
    }

    public void error(String message, Throwable e) {
    }
}
