package com.norvotro.core.storage.impl;

import android.content.Context;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.norvotro.core.common.exttask.ConcurrentManager;
import com.norvotro.core.storage.StorageManager;
import com.norvotro.core.storage.exception.ExternalStorageUnavailableException;
import com.norvotro.core.storage.exception.NoFreeSpaceException;
import com.norvotro.core.utils.IOUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;

public class StorageManagerImpl implements StorageManager {

	private static final String DATA_PATH = "/data";

	private static final String STRATEGY_PATH_TEMP = "temp";
	private static final String STRATEGY_PATH_EXPIRED = "expired";
	private static final String STRATEGY_PATH_LIMIT = "limit";
	private static final String STRATEGY_PATH_KEEP = "keep";

	private static final String USER_PATH_ALLUSER = "alluser";

	private static final String MODULE_PATH_DEFAULT = "default";

	private static final int BLOCK_SIZE = 1024;

	/**
	 * Seven days in milliseconds, 604,800,000; it is compared with the age of each entry in the
	 * expired tree.
	 */
	private static final long EXPIRED_TIME = 1L * 24 * 60 * 60 * 1000 * 7;

	private static final long TOTAL_LIMIT = 1024 * 1024 * 300;

	/**
	 * 2 MiB, or 2,097,152 bytes; checkFreeSpace throws when usable space is below this.
	 */
	private static final int MIN_USABLE_SIZE = 1024 * 1024 * 2;

	private Context mContext;

	public StorageManagerImpl(Context context) {
		mContext = context;
	}

	/**
	 * An enum value that matches no branch can only be null here, so a null strategy stores under
	 * the temp folder.
	 */
	private String getStrategyPath(STRATEGY strategy) {
		if (strategy == STRATEGY.TEMP) {
			return STRATEGY_PATH_TEMP;
		} else if (strategy == STRATEGY.EXPIRED) {
			return STRATEGY_PATH_EXPIRED;
		} else if (strategy == STRATEGY.LIMIT) {
			return STRATEGY_PATH_LIMIT;
		} else if (strategy == STRATEGY.KEEP) {
			return STRATEGY_PATH_KEEP;
		} else {
			return STRATEGY_PATH_TEMP;
		}
	}

	/**
	 * A null or empty userId maps to the shared user folder, so files saved without a user all
	 * land in one place.
	 */
	private String getUserPath(String userId) {
		if (!TextUtils.isEmpty(userId)) {
			return userId;
		} else {
			return USER_PATH_ALLUSER;
		}
	}

	private String getModulePath(String module) {
		if (!TextUtils.isEmpty(module)) {
			return module;
		} else {
			return MODULE_PATH_DEFAULT;
		}
	}

	/**
	 * Builds <external files dir>/data/<strategy>/ with a trailing slash, so getPath can append
	 * the user and module parts directly.
	 */
	private String getParentPathByStrategy(STRATEGY strategy) {
		return getExternalStoragePath() + getAppPath() + "/" + getStrategyPath(strategy) + "/";
	}

	@Override
	public File getPath(String module, String fileName, STRATEGY strategy) throws IOException {
		return getPath(null, module, fileName, strategy);
	}

	/**
	 * The checks run before the path is built. Example: userId "u1", a null module, "a.bin" and
	 * LIMIT give <external files dir>/data/limit/u1/default/a.bin.
	 */
	@Override
	public File getPath(String userId, String module, String fileName, STRATEGY strategy) throws IOException {
		try {
			checkExternalStorage();
			checkFreeSpace();
		} catch (NoFreeSpaceException e) {
			throw new IOException(e);
		} catch (ExternalStorageUnavailableException e) {
			throw new IOException(e);
		}
		String parentPath = getParentPathByStrategy(strategy);
		String userPath = getUserPath(userId);
		String modulePath = getModulePath(module);
		return new File(parentPath + userPath + "/" + modulePath + "/", fileName);
	}

	@Override
	public InputStream getInputStream(String module, @NonNull String fileName, @NonNull STRATEGY strategy) throws IOException {
		return getInputStream(null, module, fileName, strategy);
	}

	@Override
	public <T> T getObject(String module, @NonNull String fileName, @NonNull STRATEGY strategy, ClassLoader classLoader) throws IOException, ClassNotFoundException {
		return getObject(null, module, fileName, strategy, classLoader);
	}

	/**
	 * This throws from getPath when storage is unmounted or low on space, even though it only
	 * reads; the caller must close the returned stream.
	 */
	@Override
	public InputStream getInputStream(String userId, String module, @NonNull String fileName, @NonNull STRATEGY strategy) throws IOException {
		File cacheFile = getPath(userId, module, fileName, strategy);
		return new FileInputStream(cacheFile);
	}

	/**
	 * Deserializes with the given class loader, both streams close on return, and the unchecked
	 * cast means a wrong T surfaces as a ClassCastException at the caller.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T> T getObject(String userId, String module, @NonNull String fileName, @NonNull STRATEGY strategy, ClassLoader classLoader) throws IOException, ClassNotFoundException {
		File cacheFile = getPath(userId, module, fileName, strategy);
		try (FileInputStream fileInputStream = new FileInputStream(cacheFile);
			 ClassLoaderObjectInputStream objectInputStream = new ClassLoaderObjectInputStream(fileInputStream, classLoader)) {
			return (T) objectInputStream.readObject();
		}
	}

	@Override
	public void save(@NonNull InputStream inputStream, String module, @NonNull String fileName, @NonNull STRATEGY strategy) throws IOException {
		save(inputStream, null, module, fileName, strategy);
	}

	@Override
	public void save(@NonNull Object object, String module, @NonNull String fileName, @NonNull STRATEGY strategy) throws IOException {
		save(object, null, module, fileName, strategy);
	}

	/**
	 * Replaces any existing file and creates parent folders as needed. The passed inputStream is
	 * closed in finally whether or not the copy succeeds, so callers must not reuse it.
	 */
	@Override
	public void save(@NonNull InputStream inputStream, String userId, String module, @NonNull String fileName, @NonNull STRATEGY strategy) throws IOException {
		FileOutputStream fos = null;
		try {
			checkExternalStorage();
			File cacheFile = getPath(userId, module, fileName, strategy);
			checkFreeSpace();

			if (cacheFile.exists())
				cacheFile.delete();
			File dir = cacheFile.getParentFile();
			if (!dir.exists())
				dir.mkdirs();
			if (!cacheFile.exists())
				cacheFile.createNewFile();
			fos = new FileOutputStream(cacheFile);
			byte[] temp = new byte[BLOCK_SIZE];
			int n = inputStream.read(temp);
			while (n > -1) {
				fos.write(temp, 0, n);
				n = inputStream.read(temp);
			}
			fos.flush();
		} catch (ExternalStorageUnavailableException e) {
			throw new IOException(e);
		} catch (IOException e) {
			throw e;
		} catch (NoFreeSpaceException e) {
			throw new IOException(e);
		} finally {
			IOUtils.closeSilently(inputStream);
			IOUtils.closeSilently(fos);
		}
	}

	/**
	 * Uses the same replace-and-write steps as the stream overload, but with Java serialization; a
	 * non-Serializable object fails with NotSerializableException, which is an IOException.
	 */
	@Override
	public void save(@NonNull Object object, String userId, String module, @NonNull String fileName, @NonNull STRATEGY strategy) throws IOException {
		FileOutputStream fos = null;
		ObjectOutputStream oos = null;
		try {
			checkExternalStorage();
			File cacheFile = getPath(userId, module, fileName, strategy);
			checkFreeSpace();

			if (cacheFile.exists())
				cacheFile.delete();
			File dir = cacheFile.getParentFile();
			if (!dir.exists())
				dir.mkdirs();
			if (!cacheFile.exists())
				cacheFile.createNewFile();
			fos = new FileOutputStream(cacheFile);
			oos = new ObjectOutputStream(fos);
			oos.writeObject(object);
			oos.flush();
			fos.flush();
		} catch (ExternalStorageUnavailableException e) {
			throw new IOException(e);
		} catch (IOException e) {
			throw e;
		} catch (NoFreeSpaceException e) {
			throw new IOException(e);
		} finally {
			IOUtils.closeSilently(oos);
			IOUtils.closeSilently(fos);
		}
	}

	private String getExternalStoragePath() {
		return mContext.getExternalFilesDir(null).getPath();
	}

	@Override
	public void checkFreeSpace() throws NoFreeSpaceException {
		long size = mContext.getExternalFilesDir(null).getUsableSpace();
		if (size < MIN_USABLE_SIZE)
			throw new NoFreeSpaceException("The SD card usable space not enough! size:" + size);
	}

	@Override
	public void checkExternalStorage() throws ExternalStorageUnavailableException {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
			throw new ExternalStorageUnavailableException("SD Card not mounted!");
	}

	/**
	 * Passes the age- and size-based cleanup to ConcurrentManager's execute, so when it finishes
	 * depends on that executor, not on this call.
	 */
	@Override
	public void clearStorage() {
		ConcurrentManager.getInsance().execute(new Runnable() {
			@Override
			public void run() {
				clearStorageWithoutKeep();
			}
		});
	}

	/**
	 * Adds the app's external cache directory to the three strategy trees; if that directory is
	 * null, getDirSize counts it as 0.
	 */
	@Override
	public long getCacheSize() {
		long size = 0;
		String tempPath = getParentPathByStrategy(STRATEGY.TEMP);
		size += getDirSize(tempPath);
		String expiredPath = getParentPathByStrategy(STRATEGY.EXPIRED);
		size += getDirSize(expiredPath);
		String limitDir = getParentPathByStrategy(STRATEGY.LIMIT);
		size += getDirSize(limitDir);
		size += getDirSize(mContext.getExternalCacheDir());
		return size;
	}

	/**
	 * Runs the same cleanup as clearStorage with force set, so age and size are ignored.
	 */
	@Override
	public void clearCache() {
		ConcurrentManager.getInsance().execute(new Runnable() {
			@Override
			public void run() {
				clearStorageWithoutKeepForce();
			}
		});
	}

	private void clearStorageWithoutKeepForce() {
		clearTempStorage();
		clearExpiredStorage(true);
		clearLimitStorage(true);
	}

	private void clearStorageWithoutKeep() {
		clearTempStorage();
		clearExpiredStorage(false);
		clearLimitStorage(false);
	}

	/**
	 * Empties the temp tree, but the temp folder itself stays because traverseDir never calls back
	 * for its root.
	 */
	private void clearTempStorage() {
		String tempPath = getParentPathByStrategy(STRATEGY.TEMP);
		deleteDir(new File(tempPath));
	}

	/**
	 * A file changed eight days ago has an age of 691,200,000 ms, above 604,800,000, so it is
	 * deleted. Emptied folders reach the callback too and face the same age test.
	 */
	private void clearExpiredStorage(final boolean force) {
		String expiredPath = getParentPathByStrategy(STRATEGY.EXPIRED);
		traverseDir(new File(expiredPath), new TraverseCallBack() {
			@Override
			public void onTraverseFile(File file) {
				long time = System.currentTimeMillis() - file.lastModified();
				if (force || time > EXPIRED_TIME)
					file.delete();
			}
		});
	}

	/**
	 * All or nothing: a 310 MiB limit tree is emptied entirely, while a 290 MiB tree is left
	 * untouched.
	 */
	private void clearLimitStorage(final boolean force) {
		String limitDir = getParentPathByStrategy(STRATEGY.LIMIT);
		File file = new File(limitDir);
		long size = getDirSize(file);
		if (force || size > TOTAL_LIMIT) {
			deleteDir(file);
		}
	}

	public interface TraverseCallBack {
		void onTraverseFile(File file);
	}

	/**
	 * walks the writable entries below dir, calling back for each file and for each directory left empty.
	 *
	 * @return true if dir is empty afterwards
	 */
	private boolean traverseDir(File dir, TraverseCallBack callBack) {
		File list[] = dir.listFiles();
		if (list == null || list.length == 0)
			return true;

		for (File file : list) {
			// Skipped entries are neither reported nor deleted, and they keep their parent from
			// ever counting as empty.
			if (!file.exists() || !file.canWrite())
				continue;
			if (file.isDirectory()) {
				// A directory reaches the callback only after its children are processed and it
				// lists as empty, which lets deleteDir remove folders bottom-up.
				if (traverseDir(file, callBack)) {
					callBack.onTraverseFile(file);
				}
			} else {
				callBack.onTraverseFile(file);
			}
		}
		// The directory is listed again because the callbacks may have deleted entries.
		list = dir.listFiles();
		return list == null || list.length == 0;
	}

	private void deleteDir(File dir) {
		traverseDir(dir, new TraverseCallBack() {
			@Override
			public void onTraverseFile(File file) {
				file.delete();
			}
		});
	}

	private long getDirSize(String dirPath) {
		return getDirSize(new File(dirPath));
	}

	/**
	 * Null gives 0, and a non-directory gives File.length(), which is 0 for a missing path;
	 * directories sum their children recursively.
	 */
	private long getDirSize(File dir) {
		long size = 0;
		if (dir == null) {
			return 0L;
		}
		if (!dir.isDirectory()) {
			return dir.length();
		}
		if (!dir.exists()) {
			return 0L;
		}
		File list[] = dir.listFiles();
		if (list == null || list.length < 1) {
			return 0;
		}
		for (File f : list) {
			if (f.isFile()) {
				size += f.length();
			} else if (f.isDirectory()) {
				size += getDirSize(f);
			}
		}
		return size;
	}

	private String getAppPath() {
		return DATA_PATH;
	}
}
