/*
 * Sets up, for each test, a temp dir, a PolicyServer on a free port and a ProtectedFileMaker
 * sharing that server's DocumentStore, so the files it writes are ones this server can answer for.
 * Static helpers then drive the app. open passes a VIEW intent through AcceptContentActivity into
 * the OpenItemActivity it starts. runUntil pumps the main looper while background work finishes,
 * and await, shown, title and lastUrl read what the screen holds. fetch replays a request over
 * HTTPS trusting only the test CA. An instance must be ended with stop, which drains the app's
 * history queue before it shuts the server.
 */
package fragment;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;

import com.obdetor.filesecure.android.lite.R;
import com.obdetor.filesecure.ui.activity.AcceptContentActivity;
import com.obdetor.filesecure.ui.activity.OpenItemActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import app.filemodel.FileItem;
import app.history.DocumentHistoryStore;
import app.history.TaskListener;
import stubserver.DocumentStore;
import stubserver.PolicyServer;
import stubserver.ProtectedFileMaker;
import stubserver.StubKeys;

/** Test helper: the policy-server stand-in on a free port, protected files for it, the app run from a VIEW intent, a viewer app and the recent list. */
public final class ViewerFlow {

    /**
     * Started in the constructor on a port the system picks, and stopped only by stop().
     */
    public final PolicyServer server;
    /**
     * Writes protected files that name this server's URL and id and share its store.
     */
    public final ProtectedFileMaker maker;
    /**
     * Temp dir holding the server's "store" subdir and the files tests write.
     */
    public final File dir;

    public ViewerFlow() throws Exception {
        dir = Files.createTempDirectory("viewerflow").toFile();
        // Static session and token caches outlive a test: each test gets a server id of its own.
        System.setProperty("stubs.psid", "Stand-in " + dir.getName());
        // ViewerFlowsTest sets this property in some tests; clearing it here keeps one test's
        // value from reaching the next, so a test that needs it sets it after building the flow.
        System.clearProperty("stubs.features");
        DocumentStore store = new DocumentStore(new File(dir, "store"));
        // Port 0 lets the system choose a free port; start() returns the server itself, so the
        // field holds it running.
        server = new PolicyServer(0, store).start();
        maker = new ProtectedFileMaker(server.getUrl(), server.getServerId(), store);
    }

    /**
     * The text is written as UTF-8, and rightsRequest is passed on to the maker unchanged; the
     * file goes directly under dir with the given name.
     */
    public File protect(String name, String text, boolean rightsRequest) throws Exception {
        File file = new File(dir, name);
        Files.write(file.toPath(), maker.protect(text.getBytes(StandardCharsets.UTF_8), name, rightsRequest));
        return file;
    }

    public static String fileIdOf(File protectedFile) throws Exception {
        String header = ProtectedFileMaker.readHeader(Files.readAllBytes(protectedFile.toPath()));
        return header.replaceAll("(?s).*<file-id>(.*)</file-id>.*", "$1");
    }

    /** Hands a VIEW intent to AcceptContentActivity as another app would, and starts the OpenItemActivity it asks for. */
    public static OpenItemActivity open(Uri uri, String type) {
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, type);
        // setup() runs the activity through create, start and resume, which is where it is
        // expected to start the next activity.
        Activity accept = Robolectric.buildActivity(AcceptContentActivity.class, view).setup().get();
        // Takes, and removes from the shadow's record, the intent AcceptContentActivity started;
        // it becomes the intent OpenItemActivity is built with.
        Intent next = shadowOf(accept).getNextStartedActivity();
        return Robolectric.buildActivity(OpenItemActivity.class, next).setup().get();
    }

    /** Makes an app with a VIEW activity for PDFs under this URI scheme known to the package manager. */
    public static ComponentName viewerApp(String pkg, String scheme) throws IntentFilter.MalformedMimeTypeException {
        ComponentName cn = new ComponentName(pkg, pkg + ".View");
        // The activity must be known to the package manager before a filter can be added for it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(cn);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        // Implicit intents sent with startActivity match only activities whose filter has the
        // DEFAULT category, so without it the viewer would not be found.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        filter.addDataType("application/pdf");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(cn, filter);
        return cn;
    }

    /** The recent list as the home screen reads it. */
    public static List<FileItem> recentDocuments() throws InterruptedException {
        // A list serves as a holder the anonymous listener can add to; it stays empty until
        // onResult runs.
        List<List<FileItem>> result = new ArrayList<>();
        DocumentHistoryStore.getInstance().getRecentDocuments(new TaskListener<ArrayList<FileItem>>() {
            @Override public void onStart() { }
            @Override public void onResult(ArrayList<FileItem> items) { result.add(items); }
        }, 0);
        runUntil(() -> !result.isEmpty());
        // Only the first answer is used.
        return result.get(0);
    }

    /** Runs the main looper and waits for the app's background work until the condition holds (30 s at most). */
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        // 30000 ms gives 30 seconds before the wait fails.
        long end = System.currentTimeMillis() + 30000;
        // The condition is checked before any looper run, so one that already holds returns at
        // once.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            // idle() runs every task now due on the main looper; the 20 ms sleep gives the app's
            // background threads time to post their results.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static Fragment shown(OpenItemActivity activity) {
        // The fragment in the OpenItemActivity container, or null while none is shown.
        return activity.getSupportFragmentManager().findFragmentById(R.id.layoutOpenItem);
    }

    /** Waits until the activity shows a fragment of this class and returns it. */
    static <T extends Fragment> T await(OpenItemActivity activity, Class<T> type) throws InterruptedException {
        // Both a fragment of the type and its created view are needed, since callers read views
        // from it at once; shown() is read again each time because the fragment can be replaced
        // between checks.
        runUntil(() -> type.isInstance(shown(activity)) && shown(activity).getView() != null);
        return type.cast(shown(activity));
    }

    static String title(OpenItemActivity activity) {
        return ((android.widget.TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.actionbar_textview))
                .getText().toString();
    }

    static String lastUrl(Fragment fragment, int webViewId) {
        // The shadow records the last URL passed to loadUrl; no page is really loaded, so this is
        // what the fragment asked for.
        return shadowOf((WebView) fragment.getView().findViewById(webViewId)).getLastLoadedUrl();
    }

    /** Fetches a page the way the WebView would (GET, or POST of a form body), not following redirects; returns status and body/location. */
    public static String[] fetch(String url, String form) throws Exception {
        return fetch(url, form, null);
    }

    static String[] fetch(String url, String form, String cookie) throws Exception {
        // The cast means only https URLs work here; an http URL fails with a ClassCastException.
        HttpsURLConnection c = (HttpsURLConnection) new URL(url).openConnection();
        c.setSSLSocketFactory(trust().getSocketFactory());
        // Redirects are not followed, so signIn can see the 303 and its Location itself.
        c.setInstanceFollowRedirects(false);
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        if (form != null) {
            // Enabling output and writing a body turns the request into a POST; without a form it
            // stays a GET.
            c.setDoOutput(true);
            c.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        int status = c.getResponseCode();
        // Any 3xx answer returns its Location instead of a body, e.g. {"303", "/path"}.
        if (status / 100 == 3) {
            return new String[] {String.valueOf(status), c.getHeaderField("Location")};
        }
        // For a status of 400 or more, getInputStream throws an IOException, so error answers end
        // the test rather than come back as strings.
        try (InputStream in = c.getInputStream()) {
            return new String[] {String.valueOf(status), new String(in.readAllBytes(), StandardCharsets.UTF_8)};
        }
    }

    private static SSLContext trust() throws Exception {
        // An empty keystore holding only the CA from StubKeys.dir() means only certificates issued
        // under that CA are accepted, and only on connections given this factory.
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        store.load(null, null);
        try (InputStream in = new FileInputStream(new File(StubKeys.dir(), "ca.crt"))) {
            store.setCertificateEntry("ca", CertificateFactory.getInstance("X.509").generateCertificate(in));
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(store);
        SSLContext context = SSLContext.getInstance("TLS");
        // No key managers are given, so no client certificate is offered.
        context.init(null, tmf.getTrustManagers(), null);
        return context;
    }

    /**
     * Lets the app's database queue run dry, then stops the server. A queued task ends on the main
     * looper, and one left there would hold the queue, which outlives the test, for the next tests.
     */
    public void stop() {
        try {
            recentDocuments();   // queued behind whatever the test left, so its answer means the queue is empty
        } catch (InterruptedException e) {
            // stop() is called from @After methods that declare no checked exceptions, so an
            // interrupt is rethrown unchecked.
            throw new IllegalStateException(e);
        }
        server.stop();
    }
}
