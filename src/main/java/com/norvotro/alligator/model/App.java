/*
 * Describes one offered app build as Gson reads it: version text, build number, download address
 * and release notes, all kept as strings, plus a client-only progress flag.
 */
package com.norvotro.alligator.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class App implements Serializable{

    @SerializedName("update_detail")
    private String updateDetail;

    @SerializedName("version_name")
    private String versionName;

    @SerializedName("download_url")
    private String downloadUrl;

    /**
     * Stored as text like the other version fields; no numeric form of it is held here.
     */
    @SerializedName("build_number")
    private String buildNumber;

    @SerializedName("version")
    private String version;

    @SerializedName("desc")
    private String desc;

    /**
     * Transient, so Gson skips it when reading or writing JSON and Java serialization drops it; it
     * is public, holds client-side state only and defaults to false.
     */
    public transient boolean progress;

    public void setUpdateDetail(String updateDetail){
        this.updateDetail = updateDetail;
    }

    public String getUpdateDetail(){
        return updateDetail;
    }

    public void setVersionName(String versionName){
        this.versionName = versionName;
    }

    public String getVersionName(){
        return versionName;
    }

    public void setDownloadUrl(String downloadUrl){
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadUrl(){
        return downloadUrl;
    }

    public void setBuildNumber(String buildNumber){
        this.buildNumber = buildNumber;
    }

    public String getBuildNumber(){
        return buildNumber;
    }

    public void setVersion(String version){
        this.version = version;
    }

    public String getVersion(){
        return version;
    }

    public void setDesc(String desc){
        this.desc = desc;
    }

    public String getDesc(){
        return desc;
    }

    /**
     * Prints the JSON key names rather than the field names, such as update_detail and
     * version_name, with each value in single quotes; a null field prints as null.
     */
    @Override
    public String toString(){
        return
                "App{" +
                        "update_detail = '" + updateDetail + '\'' +
                        ",version_name = '" + versionName + '\'' +
                        ",download_url = '" + downloadUrl + '\'' +
                        ",build_number = '" + buildNumber + '\'' +
                        ",version = '" + version + '\'' +
                        ",desc = '" + desc + '\'' +
                        "}";
    }
}
