/*
 * Wraps a path as a java.io.File that also implements SecureFile; the three constructors only pass
 * their arguments to File's matching constructors.
 */
package storage;

import java.io.File;

import fragment.SecureFile;

/**
 * The app's file object: a java.io.File (so call sites can compare it with a File) that carries
 * out the SecureFile operations on the local file system.
 */
public class LocalFile extends File implements SecureFile {

	public LocalFile(String path) {
		super(path);
	}

	public LocalFile(String parent, String name) {
		super(parent, name);
	}

	public LocalFile(File parent, String name) {
		super(parent, name);
	}
}
