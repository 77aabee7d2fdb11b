/*
 * Device and app details gathered into one report object and written by Gson under the snake_case
 * keys in each @SerializedName. Fields are filled one by one through setters; resolution is the
 * only value the class builds itself, and requestAlligatorId supplies a fixed identifier string.
 */
package com.norvotro.alligator.model;

import com.google.gson.annotations.SerializedName;

public class DeviceReportInfo {

    /**
     * Identifier strings for the debug and release builds; requestAlligatorId returns only the
     * release one.
     */
    private static final String ALLIGATORID_DEBUG = "alligatorandroiddebug";
    private static final String ALLIGATORID_RELEASE = "alligatorandroidrelease";

    @SerializedName("app_version")
    private String appVersion;

    @SerializedName("device_model")
    private String deviceModel;

    @SerializedName("id_fa")
    private String idFa;

    @SerializedName("time_zone")
    private String timeZone;

    @SerializedName("resolution")
    private String resolution;

    @SerializedName("platform")
    private String platform;

    @SerializedName("network")
    private String network;

    /**
     * Primitive int, so if Gson with default settings writes this object it is written as 0 when
     * never set, while unset object fields are omitted.
     */
    @SerializedName("alligator_id")
    private int alligatorId;

    @SerializedName("device_token")
    private String deviceToken;

    @SerializedName("system_version")
    private String systemVersion;

    @SerializedName("build_number")
    private String buildNumber;

    @SerializedName("device_udid")
    private String deviceUdid;

    @SerializedName("lang")
    private String lang;

    @SerializedName("app_id")
    private String appId;

    /**
     * Nested LocationInfo written as a JSON object under location; it is not part of toString.
     */
    @SerializedName("location")
    private LocationInfo location;

    @SerializedName("user_id")
    private String userId;

    @SerializedName("channel")
    private String channel;


    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setIdFa(String idFa) {
        this.idFa = idFa;
    }

    public String getIdFa() {
        return idFa;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public String getTimeZone() {
        return timeZone;
    }

    /**
     * Joins the two numbers with an asterisk, so a 1080 by 1920 screen gives "1080*1920"; the
     * order is width then height as passed, with no swap for orientation.
     */
    public void setResolution(int width, int height) {
        this.resolution = width + "*" + height;
    }

    /**
     * Returns the joined text from setResolution, or null if it was never called; there is no
     * setter taking a ready-made string.
     */
    public String getResolution() {
        return resolution;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getPlatform() {
        return platform;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNetwork() {
        return network;
    }

    public void setAlligatorId(int alligatorId) {
        this.alligatorId = alligatorId;
    }

    public int getAlligatorId() {
        return alligatorId;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setSystemVersion(String systemVersion) {
        this.systemVersion = systemVersion;
    }

    public LocationInfo getLocation() {
        return location;
    }

    public void setLocation(LocationInfo location) {
        this.location = location;
    }

    public String getSystemVersion() {
        return systemVersion;
    }

    public void setBuildNumber(String buildNumber) {
        this.buildNumber = buildNumber;
    }

    public String getBuildNumber() {
        return buildNumber;
    }

    public void setDeviceUdid(String deviceUdid) {
        this.deviceUdid = deviceUdid;
    }

    public String getDeviceUdid() {
        return deviceUdid;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getLang() {
        return lang;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppId() {
        return appId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /**
     * Lists fields from app_version through app_id under their JSON key names; location, user_id
     * and channel are not printed.
     */
    @Override
    public String toString() {
        return
                "DeviceReportInfo{" +
                        "app_version = '" + appVersion + '\'' +
                        ",device_model = '" + deviceModel + '\'' +
                        ",id_fa = '" + idFa + '\'' +
                        ",time_zone = '" + timeZone + '\'' +
                        ",resolution = '" + resolution + '\'' +
                        ",platform = '" + platform + '\'' +
                        ",network = '" + network + '\'' +
                        ",alligator_id = '" + alligatorId + '\'' +
                        ",device_token = '" + deviceToken + '\'' +
                        ",system_version = '" + systemVersion + '\'' +
                        ",build_number = '" + buildNumber + '\'' +
                        ",device_udid = '" + deviceUdid + '\'' +
                        ",lang = '" + lang + '\'' +
                        ",app_id = '" + appId + '\'' +
                        "}";
    }

    /**
     * Static and argument-free, it returns the release identifier string every time.
     */
    public static String requestAlligatorId() {
        return ALLIGATORID_RELEASE;
    }
}
