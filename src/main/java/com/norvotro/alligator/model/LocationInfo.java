package com.norvotro.alligator.model;

import java.io.Serializable;

/**
 * A position sent with a published snap or the device report.
 */
public class LocationInfo implements Serializable {

    private float latitude;
    private float longitude;

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }
}
