/*
 * Maps a URL to the file name its cached copy is stored under.
 */
package com.norvotro.resdownloadv3;

public interface FileNameGenerator {
    String generate(String url);
}
