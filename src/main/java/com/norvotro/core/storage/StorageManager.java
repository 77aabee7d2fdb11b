package com.norvotro.core.storage;

import android.support.annotation.NonNull;

import com.norvotro.core.storage.exception.ExternalStorageUnavailableException;
import com.norvotro.core.storage.exception.NoFreeSpaceException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface StorageManager {

	enum STRATEGY {
		TEMP(0),
		EXPIRED(1),
		LIMIT(2),
		KEEP(3);

		private int value;

		STRATEGY(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	/**
	 * get the cache file path by module,file and strategy.
	 * default parameter userId is null
	 */
	File getPath(String module, String fileName, STRATEGY strategy) throws IOException;

	/**
	 * get the cache file path by userId,module,file and strategy.
	 */
	File getPath(String userId, String module, String fileName, STRATEGY strategy) throws IOException;

	/**
	 * save the inputStream to local by module, file and strategy.
	 * default parameter userId is null
	 *
	 * @throws IOException
	 */
	void save(@NonNull InputStream inputStream, String module, @NonNull String fileName, @NonNull STRATEGY strategy) throws IOException;

	/**
	 * save the object to local by module, file and strategy.
	 * default parameter userId is null
	 *
	 * @throws IOException
	 */
	void save(@NonNull Object object, String module, @NonNull String fileName, @NonNull STRATEGY strategy) throws IOException;

	/**
	 * save the inputStream to local by userId, module, file and strategy.
	 *
	 * @throws IOException
	 */
	void save(@NonNull InputStream inputStream, String userId, String module, @NonNull String fileName, @NonNull STRATEGY strategy) throws IOException;

	/**
	 * save the object to local by userId, module, file and strategy.
	 *
	 * @throws IOException
	 */
	void save(@NonNull Object object, String userId, String module, @NonNull String fileName, @NonNull STRATEGY strategy) throws IOException;

	/**
	 * get the inputStream from local by module, file and strategy.
	 * default parameter userId is null
	 *
	 * @throws IOException
	 */
	InputStream getInputStream(String module, @NonNull String fileName, @NonNull STRATEGY strategy) throws IOException;

	/**
	 * read an object from local by module, file and strategy.
	 * default parameter userId is null
	 *
	 * @throws IOException
	 */
	<T> T getObject(String module, @NonNull String fileName, @NonNull STRATEGY strategy, ClassLoader classLoader) throws IOException, ClassNotFoundException;

	/**
	 * get the inputStream from local by userId, module, file and strategy.
	 *
	 * @throws IOException
	 */
	InputStream getInputStream(String userId, String module, @NonNull String fileName, @NonNull STRATEGY strategy) throws IOException;

	/**
	 * read an object from local by userId, module, file and strategy.
	 *
	 * @throws IOException
	 */
	<T> T getObject(String userId, String module, @NonNull String fileName, @NonNull STRATEGY strategy, ClassLoader classLoader) throws IOException, ClassNotFoundException;


	/**
	 * check the external storage is available
	 *
	 * @throws ExternalStorageUnavailableException if the sdcard can't be found
	 */
	void checkExternalStorage() throws ExternalStorageUnavailableException;

	/**
	 * check the external storage has enough space
	 *
	 * @throws NoFreeSpaceException if the sdcard has no free space
	 */
	void checkFreeSpace() throws NoFreeSpaceException;

	/**
	 * clear the temp cache, and the expired and limit caches whose update time or total size is out of limit.
	 * the STRATEGY.KEEP directory is not touched.
	 */
	void clearStorage();

	/**
	 * get the size of the cache. the files inside the STRATEGY.KEEP directory are not counted.
	 *
	 * @return the cache size of the app
	 */
	long getCacheSize();

	/**
	 * clear all the cache which is not inside the STRATEGY.KEEP directory, regardless of update time or size.
	 */
	void clearCache();
}
