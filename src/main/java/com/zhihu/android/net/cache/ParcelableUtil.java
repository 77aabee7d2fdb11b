package com.zhihu.android.net.cache;

import android.os.Parcel;

class ParcelableUtil {

    /**
     * A parcel holding bytes, ready to be read from the start.
     */
    static Parcel unmarshall(byte[] bytes) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        parcel.setDataPosition(0);
        return parcel;
    }
}
