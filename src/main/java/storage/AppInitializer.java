/*
 * Serves as the app-wide entry point. A lazily created singleton forwards application and activity
 * creation to AppLifecycle, while separate instances from getInstance(dir) list a directory's
 * files. Static methods fix the viewer session types and the action for unprotected items, and
 * turn paths into SecureFile objects and write sinks through FileFactory and FileSink.
 */
package storage;

import android.app.Activity;
import android.app.Application;

import java.io.File;
import java.io.FileNotFoundException;

import fragment.ActionListener;
import fragment.AppLifecycle;
import fragment.SecureFile;
import fragment.SessionType;
import fragment.ViewAction;
import fragment.WritableSink;

/**
 * Start-up entry for the application (init) and the activity in front (register), both handed to
 * the lifecycle hook AppLifecycle, the viewer choices, the file lookup (null where no file is),
 * and the sink that writes a file. getInstance(dir) lists the files stored in a directory.
 */
public class AppInitializer {

	/**
	 * Created on first use with no directory, so getStoredFiles on the singleton always returns an
	 * empty array.
	 */
	private static AppInitializer instance;

	private static final PreInitializer preInitializer = new PreInitializer();

	private final File storedDir;

	private AppInitializer(File storedDir) {
		this.storedDir = storedDir;
	}

	/**
	 * Synchronized so that two threads calling for the first time cannot each create their own
	 * singleton.
	 */
	public static synchronized AppInitializer getInstance() {
		if (instance == null) {
			instance = new AppInitializer(null);
		}
		return instance;
	}

	/** A lister of the files stored in the given directory. */
	public static AppInitializer getInstance(String dir) {
		// Not cached: each call makes a new instance, separate from the singleton.
		return new AppInitializer(new File(dir));
	}

	public static PreInitializer getPreInitializer() {
		return preInitializer;
	}

	/** Called last in Application.onCreate. */
	public void init(Application application) {
		AppLifecycle.getInstance().onAppCreated(application);
	}

	/** Called by each activity as it is created. */
	public void register(Activity activity) {
		AppLifecycle.getInstance().onActivityReady(activity);
	}

	/** The files of the directory given to getInstance(dir); empty when it cannot be listed. */
	public File[] getStoredFiles() {
		File[] files = storedDir == null ? null : storedDir.listFiles();
		// listFiles gives null for a missing or non-directory path or an I/O error; that becomes
		// an empty array.
		return files == null ? new File[0] : files;
	}

	/** What happens to an item that is not protected: it is handed on to be opened elsewhere. */
	public static ActionListener getAuthHandler() {
		return new ViewAction();
	}

	/** Session that shows a document once it has been decrypted on the device. */
	public static SessionType getViewerType() {
		return SessionType.DOC_DISPLAY;
	}

	/** Viewer for web-connect files the server does not render as HTML: server conversion. */
	public static SessionType getFallbackViewerType() {
		return SessionType.VIEWER_WC_API;
	}

	/** Null for a null or empty path, or when no file is at the path. */
	public static SecureFile findFile(String path) {
		// A directory at the path also counts as no file, since isFile is false for it.
		if (path == null || path.isEmpty() || !new File(path).isFile()) {
			return null;
		}
		return FileFactory.fileAt(path);
	}

	// Streams on file objects.

	public static WritableSink openSink(SecureFile file) throws FileNotFoundException {
		return new FileSink(new File(file.getPath()));
	}

	/**
	 * Runs before the Application object is set up.
	 */
	public static class PreInitializer {

		public void start() {
			// Nothing to prepare before the Application object exists.
		}
	}
}
