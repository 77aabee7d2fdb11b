/*
 * Update-check reply that Gson fills from the has_new flag and a nested app object describing the
 * offered build.
 */
package com.norvotro.alligator.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ApkVersionInfo implements Serializable {

    @SerializedName("app")
    private App app;
    @SerializedName("has_new")
    private boolean hasNew;

    public void setApp(App app) {
        this.app = app;
    }

    public App getApp() {
        return app;
    }

    public void setHasNew(boolean hasNew) {
        this.hasNew = hasNew;
    }

    /**
     * Gson reads has_new into a primitive, so an absent field leaves it false.
     */
    public boolean isHasNew() {
        return hasNew;
    }

    @Override
    public String toString() {
        return
                "ApkVersionInfo{" +
                        "app = '" + app + '\'' +
                        ",has_new = '" + hasNew + '\'' +
                        "}";
    }
}
