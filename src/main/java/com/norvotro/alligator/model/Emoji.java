package com.norvotro.alligator.model;

import java.io.Serializable;

/**
 * One entry of the assets' EmojiList.json: the emoji's Unicode code point.
 */
public class Emoji implements Serializable {

    private int unicode;

    public int getUnicode() {
        return unicode;
    }
}
