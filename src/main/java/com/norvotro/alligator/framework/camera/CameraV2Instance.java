/*
 * Lazily created single instance: getInstance builds it on the first call under a class lock and
 * returns that same object afterwards.
 */
package com.norvotro.alligator.framework.camera;

public class CameraV2Instance {
    private static CameraV2Instance instance;

    private CameraV2Instance() {

    }


    public static CameraV2Instance getInstance(){
        if (instance == null) {
            synchronized (CameraV2Instance.class) {
                if (instance == null) {
                    instance = new CameraV2Instance();
                }
            }
        }

        return instance;
    }
}
