/*
 * Stand-in for a request of the device's download manager (a shadow of DownloadManager.Request over
 * Robolectric's, registered in robolectric.properties): an app on legacy storage (its target SDK is
 * 28) may download into a public folder of its own, which is made; Robolectric's allows only the
 * standard folders from SDK 29 on, whatever the app's target.
 */
package com.norvotro.alligator.host;

import android.app.DownloadManager;
import android.os.Environment;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

@Implements(DownloadManager.Request.class)
public class ShadowDeviceDownloadRequest extends ShadowDownloadManager.ShadowRequest {

    @RealObject
    private DownloadManager.Request request;

    @Implementation
    @Override
    protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
        File dir = Environment.getExternalStoragePublicDirectory(dirType);
        dir.mkdirs();
        setDestinationFromBase(dir, subPath);
        return request;
    }
}
