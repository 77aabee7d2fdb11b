/*
 * Unpacks the sticker images bundled in the app's assets into the stickers directory, then lists
 * them or resolves them by category. initSticks extracts the archive only when the version stored
 * in Setting under "STICKS_VERSION" differs from STICKER_VERSION. loadSticks then walks the
 * category folders in STICKER_TYPE order and returns file URIs sorted by the number in each name.
 * getStickerTag maps a few file names to display tags, and getLocalSticker turns a short sticker
 * name into its file path.
 */
package com.norvotro.alligator.utils;

import com.norvotro.alligator.AlligatorApplication;
import com.norvotro.core.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StickUtils {
    private final static String STICKER_TVSHOW = "tvshow";
    private final static String STICKER_SMILEY = "smiley";
    private final static String STICKER_PET = "pet";
    private final static String STICKER_ABF = "abstractface";
    private final static String STICKER_GLASSES = "glasses";
    private static final String STICKER_GIF = "gif";
    /**
     * This order, with tvshow last, sets the order of the loadSticks results.
     */
    private final static String[] STICKER_TYPE = new String[] { STICKER_SMILEY, STICKER_PET, STICKER_ABF, STICKER_GLASSES, STICKER_TVSHOW};

    private final static int STICKER_VERSION = 13;

    private static final Map<String,String> stickTag = new HashMap<>();
    static {
        stickTag.put("tvshow_1.png","666");
        stickTag.put("tvshow_2.png","!!?");
        stickTag.put("tvshow_4.png","冷漠");
        stickTag.put("tvshow_5.png","超气");
        stickTag.put("tvshow_6.png","可爱");
        stickTag.put("tvshow_7.png","超兴奋");
        stickTag.put("tvshow_8.png","狠");
        stickTag.put("tvshow_9.png","崩溃");
        stickTag.put("tvshow_10.png","嫌弃");
        stickTag.put("tvshow_11.png","戏精");
        stickTag.put("tvshow_12.png","沙雕");
        stickTag.put("tvshow_13.png","贵妇出街");
        stickTag.put("tvshow_14.png","小可爱要出现");
        stickTag.put("tvshow_15.png","自拍中");
        stickTag.put("tvshow_16.png","偷拍中");
        stickTag.put("tvshow_17.png","哈哈哈哈哈!!!");
        stickTag.put("tvshow_18.png","啊啊啊啊啊!!!");

    }

    public static void initSticks()
    {
        int version = Setting.getInstance().loadInt("STICKS_VERSION",-1);
        if(version==STICKER_VERSION)
            return;
        try {
            // The asset is opened before the old folder is deleted, so a missing archive leaves
            // the existing stickers in place.
            InputStream inputStream = AlligatorApplication.getApplication().getResources().getAssets().open("stickers.zip");
            FileUtils.deleteAllFiles(new File(ConstantManager.Path.STICKS_PATH));
            String zipFilePath = ConstantManager.Path.STICKS_PATH + "stickers.zip";
            File zipFile = new File(zipFilePath);
            FileUtils.copy(inputStream, FileUtils.getEmptyFileOutputStream(zipFile));
            // Unzips into the folder that holds the archive, then deletes the archive.
            ZipUtils.UnZipFolder(zipFile.getAbsolutePath(),zipFile.getParent());
            zipFile.delete();
            // Saved last, so any failure above keeps the old version and extraction is retried on
            // the next call.
            Setting.getInstance().saveInt("STICKS_VERSION",STICKER_VERSION);
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static List<String> loadSticks() {
        List<String> stickerList = new ArrayList<>();
        try {

            // Any exception ends the loop; the categories read before it are still returned.
            for (int i = 0; i < STICKER_TYPE.length; i++)
                stickerList.addAll(loadStickerByType(STICKER_TYPE[i]));

        } catch (Exception e) {
        }
        return stickerList;
    }

    private static List<String> loadStickerByType(String stick_type)
    {
        List<String> stickerList = new ArrayList<>();
        String stickFolderPth = ConstantManager.Path.STICKS_PATH + stick_type;
        File file = new File(stickFolderPth);
        // A missing category folder contributes nothing; only regular files are listed, as file
        // URI strings.
        if (file.exists()) {
            List<File> files = Arrays.asList(file.listFiles());
            orderByName(files);
            for (File f : files) {
                if (f.isFile())
                    stickerList.add(f.toURI().toString());
            }
        }

        return stickerList;
    }

    public static void orderByName(List<File> files) {
        // Sorts in place by numeric value, so tvshow_2.png comes before tvshow_10.png, unlike
        // plain string order.
        Collections.sort(files, (f1, f2) -> {
            int f1Num = findNumberByName(f1.getName());
            int f2Num = findNumberByName(f2.getName());
            if (f1Num > f2Num) {
                return 1;
            }
            if (f1Num == f2Num) {
                return 0;
            }
            return -1;
        });
    }

    /**
     * find() takes the first digit run immediately followed by a dot, e.g. 10 in tvshow_10.png.
     * Names with no such run, or whose digits overflow an int, get 0.
     */
    static Pattern numberPattern = Pattern.compile("(\\d+)\\..*");
    public static int findNumberByName(String name)
    {
        Matcher m = numberPattern.matcher(name);
        int number = 0;
        if(m.find()) {
            try {
                number = Integer.parseInt(m.group(1));
            }catch (Exception e){

            }
        }
        return number;
    }

    public static String getStickerTag(String name)
    {
        // Keys include the .png extension; names not in the table return null.
        return stickTag.get(name);
    }

    public static String getLocalSticker(String path)
    {
        // Prefixes are case-sensitive and pick the folder, e.g. "Pet_3" gives STICKS_PATH +
        // "pet/Pet_3.png"; a name matching none of them gets the initial result unchanged.
        String result = "";
        if(path.startsWith("tvshow"))
        {
            result = ConstantManager.Path.STICKS_PATH + STICKER_TVSHOW+ "/" +path+".png";
        }
        else if(path.startsWith("abstractFaces_"))
        {
            result = ConstantManager.Path.STICKS_PATH + STICKER_ABF+ "/" +path+".png";
        }
        else if(path.startsWith("Glasses"))
        {
            result = ConstantManager.Path.STICKS_PATH + STICKER_GLASSES+ "/" +path+".png";
        }
        else if(path.startsWith("Pet"))
        {
            result = ConstantManager.Path.STICKS_PATH + STICKER_PET+ "/" +path+".png";
        }
        else if(path.startsWith(STICKER_SMILEY))
        {
            result = ConstantManager.Path.STICKS_PATH + STICKER_SMILEY+ "/" +path+".png";
        }
        return result;
    }
}
