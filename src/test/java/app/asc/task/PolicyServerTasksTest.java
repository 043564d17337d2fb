package app.asc.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.net.Uri;

import fragment.ViewerFlow;
import app.filemodel.FileError;
import app.filemodel.FileItem;
import app.filemodel.ObdetorResponse;
import app.filemodel.ProtectedDocument;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.DocumentStore;
import stubserver.ProtectedFileMaker;
import stubserver.SimplePdf;
import stubserver.StubKeys;

/** An XML-API task against a server that answers with an HTTP error status. */
@RunWith(RobolectricTestRunner.class)
public class PolicyServerTasksTest {

    private Object[] outcome;   // {task, response or FileError}

    private Object run(TaskBase task) throws InterruptedException {
        outcome = null;
        task.setListener(new TaskBase.TaskListener() {
            public void onSuccess(TaskBase t, ObdetorResponse data) { outcome = new Object[] {t, data}; }
            public void onFailure(TaskBase t, FileError error) { outcome = new Object[] {t, error}; }
        });
        task.start();
        ViewerFlow.runUntil(() -> outcome != null);
        assertSame(task, outcome[0]);
        return outcome[1];
    }

    @Test
    public void nonOkAnswerIsAnHttpError() throws Exception {
        HttpsServer down = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        down.setHttpsConfigurator(new HttpsConfigurator(StubKeys.serverSslContext()));
        down.createContext("/", ex -> { ex.sendResponseHeaders(503, -1); ex.close(); });
        down.start();
        try {
            ProtectedDocument session = new ProtectedDocument();
            session.setFileName("https://localhost:" + down.getAddress().getPort());
            PingTask ping = new PingTask(session);
            File file = File.createTempFile("doc", ".pdf");
            file.deleteOnExit();
            java.nio.file.Files.write(file.toPath(), new ProtectedFileMaker(session.getFileName(), "PS (x)", new DocumentStore(java.nio.file.Files.createTempDirectory("store").toFile()))
                    .protect(SimplePdf.make("x"), "doc.pdf", false));
            FileItem item = new FileItem(Uri.fromFile(file), "application/pdf");
            ping.setDataSource(() -> item);
            FileError error = (FileError) run(ping);
            assertEquals(new FileError(FileError.ErrorCode.HTTP_5XX).getCode(), error.getCode());
        } finally {
            down.stop(0);
        }
    }

    /** Request times are on the 24-hour clock, so an afternoon is not sent as the morning. */
    @Test
    public void requestTimeTellsAfternoonFromMorning() {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(app.filemodel.DateFormatPattern.API_FORMAT.getPattern());
        assertEquals("2024:05:06:15:04:05", format.format(new java.util.GregorianCalendar(2024, 4, 6, 15, 4, 5).getTime()));
    }
}
