package com.norvotro.alligator.framework.event;

/**
 * EventBus events of the camera framework: the device camera failed to open, opened (preview
 * running), or was closed.
 */
public class Events {

    public static class CameraOpenFail {
    }

    public static class CameraOpenSuccess {
    }

    public static class CameraCloseSuccess {
    }
}
