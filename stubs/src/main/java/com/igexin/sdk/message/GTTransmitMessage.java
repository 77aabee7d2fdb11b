// Stand-in for com.igexin.sdk.message.GTTransmitMessage of the Getui push SDK (not served): a
// transmission that the app's server sent to this device through Getui.
package com.igexin.sdk.message;

public class GTTransmitMessage {

    private final byte[] payload;

    public GTTransmitMessage(byte[] payload) {
        this.payload = payload;
    }

    /**
     * The bytes the app's server sent.
     */
    public byte[] getPayload() {
        return payload;
    }
}
