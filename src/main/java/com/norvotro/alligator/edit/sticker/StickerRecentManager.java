/*
 * Keeps recently used stickers as files in one history folder. addHistory first deletes other
 * files with the same MD5, then copies the sticker into the folder, or only touches it when it
 * already lives there. It then records the file with a count-limited disk usage of 9 and fires
 * changeLive. loadHistory lists the folder newest first and caps the result at nine paths. The
 * single instance is created lazily on the first call to instance().
 */
package com.norvotro.alligator.edit.sticker;

import com.norvotro.alligator.utils.AppMD5Util;
import com.norvotro.alligator.utils.ConstantManager;
import com.norvotro.alligator.utils.TotalCountLurDiskUsage;
import com.norvotro.core.mvvm.SingleLiveEvent;
import com.norvotro.core.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class StickerRecentManager {

    private static StickerRecentManager instance;

    private static final String PATH = ConstantManager.Path.STICKS_HISTORY_PATH;

    /**
     * The limit of 9 matches the cap applied in loadHistory.
     */
    private TotalCountLurDiskUsage diskUsage = new TotalCountLurDiskUsage(9);

    final SingleLiveEvent<Void> changeLive = new SingleLiveEvent<>();

    private StickerRecentManager() {
        FileUtils.mkdirs(new File(PATH));
    }

    public static StickerRecentManager instance() {
        if (instance == null) {
            instance = new StickerRecentManager();
        }
        return instance;
    }

    public void addHistory(String stickerPath) {
        try {
            File imageFile = new File(stickerPath);
            File historyFile = new File(new File(PATH), imageFile.getName());
            removeSameFile(imageFile);
            // When the sticker already lives in the history folder, only its modified time is
            // refreshed, which moves it to the front of loadHistory's order.
            if (historyFile.getAbsolutePath().equals(imageFile.getAbsolutePath())) {
                historyFile.setLastModified(System.currentTimeMillis());
            } else {
                FileUtils.copy(imageFile, historyFile);//拷贝到最近使用的目录
            }
            // Any exception in these steps skips the change event.
            diskUsage.touch(historyFile);//加入LRU 缓存中
            changeLive.call();
        } catch (Exception ignored) {

        }
    }

    List<String> loadHistory() {
        List<File> files = Arrays.asList(new File(PATH).listFiles());
        Collections.sort(files, new LastModifiedComparator());
        List<String> paths = new ArrayList<>();
        for (File file : files) {
            paths.add(file.getAbsolutePath());
        }
        // The result is capped at nine entries; for longer lists a subList view of the sorted list
        // is returned.
        return paths.size() >= 9 ? paths.subList(0, 9) : paths;
    }

    /***
     * remove 文件夹所有相同的贴纸
     */
    private void removeSameFile(File imageFile) {
        File folder = new File(PATH);
        String md5 = AppMD5Util.getFileMD5(imageFile);//获取md5 移除相同的文件
        for (File file : folder.listFiles()) {
            // The sticker's own file is skipped, so one already in the folder is not deleted
            // before being touched.
            if (!file.getAbsolutePath().equals(imageFile.getAbsolutePath())
                    && AppMD5Util.getFileMD5(file).equals(md5)) {
                FileUtils.delete(file);
            }
        }
    }

    private static final class LastModifiedComparator implements Comparator<File> {

        @Override
        public final int compare(File a, File b) {
            return compareLong(a.lastModified(), b.lastModified());
        }

        private int compareLong(long x, long y) {
            // The arguments are swapped so that newer files sort first.
            return (Long.compare(y, x));
        }
    }
}
