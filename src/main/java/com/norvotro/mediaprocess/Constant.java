/*
 * Export audio settings: sample rate 44100, byte number 2, channel number 2.
 */
package com.norvotro.mediaprocess;

public class Constant {

    public static final int ExportSampleRate = 44100;

    public static final int ExportByteNumber = 2;

    public static final int ExportChannelNumber = 2;
}
