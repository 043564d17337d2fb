/*
 * Checks the open-in cache housekeeping in two steps: removeExpiredEntries drops metadata entries
 * by age, then cleanOrphanedFiles deletes cache folders that no remaining entry points into.
 * cached creates empty files in named subfolders of the app's cache directory, so both steps have
 * something to act on.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.obdetor.filesecure.model.OpenInDocumentMetadata;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import fragment.ViewerFlow;
import app.files.FileUtils;
import app.files.OpenInCacheManager;

/** The open-in cache: expired entries are dropped, cache folders no entry names are deleted. */
@RunWith(RobolectricTestRunner.class)
public class OpenInFileManagerTest {

    private static File cached(String dir, String name) throws Exception {
        File file = new File(FileUtils.getCacheDirectory(RuntimeEnvironment.getApplication()), dir + "/" + name);
        // Parent folders are created first, since createNewFile does not make them.
        file.getParentFile().mkdirs();
        file.createNewFile();
        return file;
    }

    @Test
    public void expiredEntriesAndOrphanedFoldersRemoved() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File kept = cached("a1", "kept.pdf");
        File orphan = cached("b2", "orphan.pdf");
        File unwrapped = cached("UnWrapped", "x.pdf");
        OpenInCacheManager.putEntry(context, kept.getPath(), new OpenInDocumentMetadata());
        // The timestamp is 25 hours back (90,000,000 ms), old enough to count as expired, while
        // the fresh entry for kept survives.
        OpenInCacheManager.putEntry(context, "/old", new OpenInDocumentMetadata(1, System.currentTimeMillis() - 25 * 3600 * 1000L));

        OpenInCacheManager.removeExpiredEntries(context);
        assertEquals(1, OpenInCacheManager.getAllEntries(context).size());

        OpenInFileManager.getInstance().cleanOrphanedFiles();
        // The result is not checked at once; the test waits for the b2 folder to disappear.
        ViewerFlow.runUntil(() -> !orphan.getParentFile().exists());
        assertTrue(kept.exists());
        // UnWrapped survives even though no entry names it.
        assertTrue(unwrapped.exists());
        assertFalse(orphan.exists());
    }
}
