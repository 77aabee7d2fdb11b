package com.norvotro.resdownloadv3;

import com.norvotro.core.utils.Func;
import com.norvotro.resdownloadv3.core.Core;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands a download's progress and outcome, reported by key from the download threads, to every
 * {@link DownloadCreate} waiting on that key, on the main thread. An outcome (finish, error,
 * cancel) is the last word: the key's creates are dropped after it.
 */
public class UIController {
    private static final UIController INSTANCE = new UIController();

    private final ConcurrentHashMap<String, List<DownloadCreate>> creates = new ConcurrentHashMap<>();

    private UIController() {
    }

    public static UIController instance() {
        return INSTANCE;
    }

    public void addDownloadCreate(DownloadCreate downloadCreate) {
        List<DownloadCreate> list = creates.get(downloadCreate.key);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            List<DownloadCreate> old = creates
                    .putIfAbsent(downloadCreate.key, list);
            list = old != null ? old : list;
        }
        if (!list.contains(downloadCreate)) {
            list.add(downloadCreate);
        }
    }

    public void removeDownloadCreate(DownloadCreate downloadCreate) {
        List<DownloadCreate> list = creates.get(downloadCreate.key);
        if (list != null) {
            list.remove(downloadCreate);
        }
    }

    public void setDownloadProgress(String key, float progress) {
        tell(key, false, create -> create.setProgress(progress));
    }

    public void setDownloadFinish(String key, File file) {
        tell(key, true, create -> create.setSuccess(file));
    }

    public void setDownloadError(String key, Exception exception) {
        tell(key, true, create -> create.setError(exception));
    }

    public void setDownloadCancel(String key) {
        tell(key, true, DownloadCreate::setCancel);
    }

    /**
     * Makes the call on the main thread on each create now waiting on the key; after the last word
     * the key's creates are dropped.
     */
    private void tell(String key, boolean last, Func<DownloadCreate> call) {
        List<DownloadCreate> list = last ? creates.remove(key) : creates.get(key);
        List<DownloadCreate> targets = list == null ? new ArrayList<>() : new ArrayList<>(list);
        post(() -> {
            for (DownloadCreate create : targets) {
                call.run(create);
            }
        });
    }

    private void post(Runnable runnable) {
        Core.getInstance().getExecutorSupplier().forMainThreadTasks().execute(runnable);
    }
}
