/*
 * An ObjectInputStream that resolves serialized class names through a supplied ClassLoader, and
 * falls back to default resolution when none is given.
 */
package com.norvotro.core.storage.impl;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

public class ClassLoaderObjectInputStream extends ObjectInputStream {

	private ClassLoader mClassLoader;

	public ClassLoaderObjectInputStream(InputStream inputStream) throws IOException {
		super(inputStream);
	}

	public ClassLoaderObjectInputStream(InputStream in, ClassLoader classLoader) throws IOException {
		super(in);
		mClassLoader = classLoader;
	}

	/**
	 * Passing false to Class.forName loads the class without running its static initializers.
	 */
	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		if (mClassLoader != null)
			return Class.forName(desc.getName(), false, mClassLoader);
		return super.resolveClass(desc);
	}
}
