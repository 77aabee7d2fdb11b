package com.zhihu.android.api.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The signed server certificates that Net pins, as stored in NetworkPrefs.
 */
public class Certificates {

    @JsonProperty("certificates")
    public List<Certificate> certificates;

    public static class Certificate {
        /** the certificate, PEM text */
        @JsonProperty("data")
        public String data;

        /** Base64 SHA1withRSA signature of data */
        @JsonProperty("sign")
        public String sign;
    }
}
