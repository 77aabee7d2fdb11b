/*
 * Standalone utility run through main, not part of the app screens. For each subfolder of a source
 * folder it creates a folder of the same name under a destination folder. It then moves each file
 * into that folder under a new name chosen by the file's prefix, keeping the first run of digits
 * from the old name.
 */
package com.norvotro.alligator.edit.music;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Test {
    private static final String STICKER_SMILEY = "smiley";
    private static final String STICKER_PET = "pet";
    private static final String STICKER_TVSHOW = "tvshow";
    private static final String STICKER_ABF = "abstractface";
    private static final String STICKER_GLASSES = "glasses";
    private static final String STICKER_GIF = "gif";

    /**
     * Matches the first run of one to five digits in a name; a longer run is read only through its
     * first five digits.
     */
    private static Pattern pattern = Pattern.compile("\\d{1,5}");

    public static void main(String[] args) {
        File rootFile = new File("/Users/someuser/Desktop/sticker_src");
        // Only directories are handled; loose files in the source root stay where they are.
        for (File file : rootFile.listFiles()) {

            if (file.isDirectory()) {
                String typeName = file.getName();
                File newTypeDir = new File(new File("/Users/someuser/Desktop/sticker_dest"), typeName);
                if (!newTypeDir.exists()) {
                    newTypeDir.mkdirs();
                }
                moveSrcToDest(file, newTypeDir);
            }
        }
    }

    private static void moveSrcToDest(File srcDir, File destDir) {
        for (File file : srcDir.listFiles()) {
            Matcher matcher = pattern.matcher(file.getName());
            // Stays -1 when the name has no digits, so such a file is renamed with -1 as its
            // number.
            int index = -1;
            if (matcher.find()) {
                index = Integer.parseInt(matcher.group());
            }
            // Each prefix maps to its own naming scheme, for example "pet12.png" becomes "Pet
            // 12.png". A file matching no prefix is not moved.
            if (file.getName().startsWith(STICKER_SMILEY)) {
                file.renameTo(new File(destDir, STICKER_SMILEY + "_" + index + ".png"));
            } else if (file.getName().startsWith(STICKER_PET)) {
                file.renameTo(new File(destDir, "Pet " + index + ".png"));
            } else if (file.getName().startsWith(STICKER_TVSHOW)) {
                file.renameTo(new File(destDir, STICKER_TVSHOW + "_" + index + ".png"));
            } else if (file.getName().startsWith(STICKER_ABF)) {
                file.renameTo(new File(destDir, "abstractFaces_" + index + ".png"));
            } else if (file.getName().startsWith(STICKER_GLASSES)) {
                file.renameTo(new File(destDir, "Glasses_" + index + ".png"));
            } else if (file.getName().startsWith(STICKER_GIF)) {
                file.renameTo(new File(destDir, "GifFace_" + index + ".png"));
            }
        }
    }
}
