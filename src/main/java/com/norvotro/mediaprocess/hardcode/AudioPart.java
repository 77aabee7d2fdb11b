/*
 * Holds the path of one audio source for use inside the package.
 */
package com.norvotro.mediaprocess.hardcode;

public class AudioPart {
    final String path;

    public AudioPart(String path) {
        this.path = path;
    }
}
