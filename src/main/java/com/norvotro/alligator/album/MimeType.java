package com.norvotro.alligator.album;

/**
 * Mime types the sticker and album code tells apart. toString() gives the mime string, which is
 * what views, bundles and the sticker JSON carry.
 */
public enum MimeType {
    PNG("image/png"),
    GIF("image/gif");

    private final String mimeTypeName;

    MimeType(String mimeTypeName) {
        this.mimeTypeName = mimeTypeName;
    }

    @Override
    public String toString() {
        return mimeTypeName;
    }

    public static boolean isGif(String mimeType) {
        return GIF.mimeTypeName.equals(mimeType);
    }

    /**
     * True for every image type, GIF included; false for null.
     */
    public static boolean isImage(String mimeType) {
        return mimeType != null && mimeType.startsWith("image/");
    }
}
