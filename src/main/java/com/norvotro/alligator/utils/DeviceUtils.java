package com.norvotro.alligator.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

import com.norvotro.core.utils.Func;
import com.norvotro.core.utils.STools;

import java.util.Locale;
import java.util.TimeZone;

/**
 * Facts about the device for reports and media: location, language, network, time zone, id, and
 * a short vibration.
 */
public class DeviceUtils {

    /**
     * Length of one buzz; a held emoji repeats it every 120 ms.
     */
    private static final long VIBRATE_MS = 30;

    /**
     * Hands {latitude, longitude} to callback: at once from the last known fix, else on the main
     * thread when the network provider gets one (which may never happen). Without a location
     * permission or any enabled provider it hands over null at once.
     */
    @SuppressLint("MissingPermission")
    public static void requestLocation(Context context, Func<double[]> callback) {
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            callback.run(null);
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getProviders(true)) {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null) {
                callback.run(new double[]{last.getLatitude(), last.getLongitude()});
                return;
            }
        }
        if (!manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            callback.run(null);
            return;
        }
        manager.requestSingleUpdate(LocationManager.NETWORK_PROVIDER, new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                callback.run(new double[]{location.getLatitude(), location.getLongitude()});
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        }, Looper.getMainLooper());
    }

    /**
     * The default locale's language code, e.g. "zh" or "en".
     */
    public static String getLang() {
        return Locale.getDefault().getLanguage();
    }

    /**
     * "wifi", "2g", "3g", "4g" or "mobile" (a mobile network of another kind) for the active
     * connection, "other" for any other kind (e.g. ethernet), "none" without one.
     */
    @SuppressLint("MissingPermission")
    public static String getNetworkType(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "wifi";
        }
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return "other";
        }
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return "2g";
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                return "3g";
            case TelephonyManager.NETWORK_TYPE_LTE:
                return "4g";
            default:
                return "mobile";
        }
    }

    /**
     * The default time zone's id, e.g. "Asia/Shanghai".
     */
    public static String getCurrentTimeZone() {
        return TimeZone.getDefault().getID();
    }

    /**
     * The device's ANDROID_ID, stable for this app on this device until a factory reset.
     */
    @SuppressLint("HardwareIds")
    public static String getUniqueId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * One short buzz.
     */
    public static void startVibrator(Context context) {
        STools.vibrate(context, VIBRATE_MS);
    }
}
