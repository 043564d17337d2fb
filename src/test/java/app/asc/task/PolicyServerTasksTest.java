/*
 * Drives the server tasks through their listener and checks which FileError code each one reports.
 * Each test stands up its own loopback HTTPS server with answering, or a ViewerFlow. It then
 * builds a protected temp PDF naming that server with item, seeds SessionCache with cache where a
 * session is needed, and hands the task to run, which starts it and blocks until a callback
 * arrives. code turns the result into an error code; a success result there fails the test with a
 * ClassCastException.
 */
package app.asc.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.net.Uri;

import fragment.ViewerFlow;
import app.filemodel.FileError;
import app.files.FileSecureHelper;
import app.filemodel.FileItem;
import app.filemodel.NamePair;
import app.filemodel.ObdetorResponse;
import app.filemodel.ProtectedDocument;
import fragment.SessionCache;

import com.obdetor.filesecure.model.api.response.PingServerResponse;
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

/** Server tasks against a server that answers with an HTTP error status or an incomplete reply, or with no session; the session id a ping takes from its cookie. */
@RunWith(RobolectricTestRunner.class)
public class PolicyServerTasksTest {

    /**
     * Filled by whichever listener callback fires; null means no answer yet, which is what run
     * waits on.
     */
    private Object[] outcome;   // {task, response or FileError}

    private Object run(TaskBase task, Runnable... afterStart) throws InterruptedException {
        // Reset so that a result left by the previous task cannot end the wait early.
        outcome = null;
        task.setListener(new TaskBase.TaskListener() {
            public void onSuccess(TaskBase t, ObdetorResponse data) { outcome = new Object[] {t, data}; }
            public void onFailure(TaskBase t, FileError error) { outcome = new Object[] {t, error}; }
        });
        task.start();
        // These run after start, so they act while the task is in flight; the failover test uses
        // this to drop the session before the verify answer arrives.
        for (Runnable r : afterStart) {
            r.run();
        }
        ViewerFlow.runUntil(() -> outcome != null);
        // The listener must report the very task it was set on.
        assertSame(task, outcome[0]);
        return outcome[1];
    }

    /** A server on a free port that answers every request with this status and body. */
    private static HttpsServer answering(int status, String body) throws Exception {
        // Port 0 lets the system pick a free port, read back later through getAddress; binding to
        // loopback keeps the server local.
        HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(StubKeys.serverSslContext()));
        server.createContext("/", ex -> {
            byte[] bytes = body.getBytes("UTF-8");
            // For an empty body the length is -1, which tells the server no body follows, whereas
            // 0 would announce a chunked body. For example, answering(503, "") sends a bare 503.
            ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
            ex.getResponseBody().write(bytes);
            ex.close();
        });
        server.start();
        return server;
    }

    /** A protected file naming this server. */
    private static FileItem item(String url, String serverId) throws Exception {
        File file = File.createTempFile("doc", ".pdf");
        file.deleteOnExit();
        // The protected bytes carry the server URL and id, so the tasks find the server from the
        // file itself; each call uses a fresh store directory.
        java.nio.file.Files.write(file.toPath(), new ProtectedFileMaker(url, serverId, new DocumentStore(java.nio.file.Files.createTempDirectory("store").toFile()))
                .protect(SimplePdf.make("x"), "doc.pdf", false));
        return new FileItem(Uri.fromFile(file), "application/pdf");
    }

    /** A session with this server URL cached as a ping leaves it. */
    private static void cache(String url, String serverId) {
        // Stored under the raw serverId; the failover test later removes it through normalizeKey.
        ProtectedDocument session = new ProtectedDocument();
        session.setServerUrl(url);
        session.setSessionId("s1");
        SessionCache.getInstance().putFile(serverId, session);
    }

    private static int code(Object error) {
        return ((FileError) error).getCode();
    }

    @Test
    public void sessionIdFromCookieInAnyCaseOrLast() {
        // The cookie name is matched regardless of case, and the value stops at the semicolon that
        // starts the attributes.
        assertEquals("abc", FileSecureHelper.extractSessionId("jsessionid=abc; Path=/"));
        assertEquals("abc", FileSecureHelper.extractSessionId("JSESSIONID=abc"));
    }

    @Test
    public void nonOkAnswerIsAnHttpError() throws Exception {
        // An empty 503 reply, so only the status can decide the error.
        HttpsServer down = answering(503, "");
        try {
            ProtectedDocument session = new ProtectedDocument();
            session.setServerUrl("https://localhost:" + down.getAddress().getPort());
            // The session is passed straight to the task, so nothing needs to be cached for this
            // test.
            PingTask ping = new PingTask(session);
            FileItem item = item(session.getServerUrl(), "PS (x)");
            ping.setDataSource(() -> item);
            assertEquals(new FileError(FileError.ErrorCode.HTTP_5XX).getCode(), code(run(ping)));
        } finally {
            down.stop(0);
        }
    }

    @Test
    public void statusReplyWithoutAProcessStatusIsAFailure() throws Exception {
        // A status element holding only a code: the reply parses but lacks the process status the
        // task needs.
        HttpsServer server = answering(200, "<fs-android-response><status><code>0</code></status></fs-android-response>");
        try {
            String url = "https://localhost:" + server.getAddress().getPort();
            FileItem item = item(url, "PS (status)");
            // Caching a session for this URL gets the task past the session check, so the reply
            // itself is what fails.
            cache(url, "PS (status)");
            item.setServerInfo(new NamePair(null, "hash"));
            CheckStatusTask check = new CheckStatusTask();
            check.setDataSource(() -> item);
            assertEquals(new FileError(FileError.ErrorCode.API_RESPONSE_ERR).getCode(), code(run(check)));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void tasksWithoutASessionReportAFailure() throws Exception {
        // No session is cached under this server id, so each of the three tasks must fail with
        // SESSION_EXP_ERR.
        FileItem item = item("https://localhost:1", "PS (none)");
        VerifyAuthTask verify = new VerifyAuthTask();
        verify.setDataSource(() -> item);
        GetSessionKeyTask key = new GetSessionKeyTask(null);
        key.setDataSource(() -> item);
        OpenFileTask open = new OpenFileTask();
        open.setDataSource(() -> item);
        int expired = new FileError(FileError.ErrorCode.SESSION_EXP_ERR).getCode();
        assertEquals(expired, code(run(verify)));
        assertEquals(expired, code(run(key)));
        assertEquals(expired, code(run(open)));
    }

    @Test
    public void pingFailoverAndASessionGoneBeforeTheVerifyAnswer() throws Exception {
        ViewerFlow flow = new ViewerFlow();
        try {
            // Names under .invalid never resolve, so every request to this URL fails.
            String dead = "https://unreachable.invalid";
            FileItem item = item(flow.server.getUrl(), flow.server.getServerId());
            // The cached session's URL fails and is also the first of the file's URLs: the next one answers.
            cache(dead, flow.server.getServerId());
            item.getUrls().getUrl().add(0, dead);
            PingTask ping = new PingTask();
            ping.setDataSource(() -> item);
            // Success means the ping moved on to the next URL, which is the running flow server.
            assertTrue(run(ping) instanceof PingServerResponse);

            VerifyAuthTask verify = new VerifyAuthTask();
            verify.setDataSource(() -> item);
            SessionCache cache = SessionCache.getInstance();
            // The removal runs right after verify starts, so the session is gone by the time the
            // answer is handled.
            Object result = run(verify, () -> cache.removeFile(cache.normalizeKey(flow.server.getServerId())));
            assertEquals(new FileError(FileError.ErrorCode.SESSION_EXP_ERR).getCode(), code(result));
        } finally {
            flow.stop();
        }
    }

    /** Request times are on the 24-hour clock, so an afternoon is not sent as the morning. */
    @Test
    public void requestTimeTellsAfternoonFromMorning() {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat(app.filemodel.DateFormatPattern.API_FORMAT.getPattern());
        // GregorianCalendar months count from 0, so 4 is May; hour 15 must print as 15, where a
        // 12-hour pattern would print 03.
        assertEquals("2024:05:06:15:04:05", format.format(new java.util.GregorianCalendar(2024, 4, 6, 15, 4, 5).getTime()));
    }
}
