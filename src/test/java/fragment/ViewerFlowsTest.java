/*
 * Each test gets a new ViewerFlow in @Before and stops it in @After. Files or link URIs are opened
 * through ViewerFlow.open, and the test waits for the fragment that route ends in. signIn plays
 * the WebView's part: it fetches the login page, posts its form with the page's session token, and
 * reports the redirect target to the login WebViewClient. viewerPage fetches what a viewer loaded,
 * sending the cookie the app stored. Tests that need server features set "stubs.features" after
 * the flow has cleared it and before the file is opened. The last test drives ProcessingFragment
 * with no activity at all.
 */
package fragment;

import static fragment.ViewerFlow.await;
import static fragment.ViewerFlow.fetch;
import static fragment.ViewerFlow.lastUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.TextView;

import com.obdetor.filesecure.android.lite.R;
import com.obdetor.filesecure.model.api.response.CheckStatusResponse;
import com.obdetor.filesecure.ui.activity.OpenItemActivity;
import com.obdetor.filesecure.ui.fragment.HTMLWebViewFragment;
import com.obdetor.filesecure.ui.fragment.LoginFragment;
import com.obdetor.filesecure.ui.fragment.PdfReaderFragment;
import com.obdetor.filesecure.ui.fragment.RARFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.time.Duration;

import app.asc.task.CheckStatusTask;
import app.asc.task.UploadFileTask;
import app.filemodel.FileItem;

/** Login page, HTML viewer, server conversion, RAR page, secure mail and link items, each from a VIEW intent. */
@RunWith(RobolectricTestRunner.class)
public class ViewerFlowsTest {

    private ViewerFlow flow;

    @Before
    public void setUp() throws Exception {
        flow = new ViewerFlow();
    }

    @After
    public void tearDown() {
        flow.stop();
    }

    /** Signs in on the login page the app shows (the host's part: the form post, then the page reaching its end URL). */
    private void signIn(OpenItemActivity activity) throws Exception {
        LoginFragment login = await(activity, LoginFragment.class);
        String loginUrl = lastUrl(login, R.id.webViewLogin);
        // The login URL carries the server session as a ;jsessionid= path parameter.
        assertTrue(loginUrl, loginUrl.startsWith(flow.server.getUrl() + "/AndroidRequestGateway.do;jsessionid="));
        String page = fetch(loginUrl, null, null)[1];
        // Greedy matching takes the last action attribute in the page; a page without one comes
        // back whole, and the post below would then fail.
        String action = page.replaceAll("(?s).*action=\"([^\"]*)\".*", "$1");
        String token = page.replaceAll("(?s).*name=\"psp_session_token\" value=\"([^\"]*)\".*", "$1");
        // The form fields are the page's session token plus the credentials; the user name
        // reappears later on the viewer page.
        String[] done = fetch(flow.server.getUrl() + action, "psp_request_type=2&psp_session_token=" + token
                + "&username=alice&password=password", null);
        // A successful post answers 303, and done[1] holds the Location, a path the server URL is
        // prefixed to below.
        assertEquals("303", done[0]);
        WebView webView = login.getView().findViewById(R.id.webViewLogin);
        // The WebView loads nothing under Robolectric, so the test reports the page end itself to
        // let the fragment continue.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, flow.server.getUrl() + done[1]);
    }

    /** The page a viewer fragment loaded, fetched with the cookie the app set for the server. */
    private String viewerPage(androidx.fragment.app.Fragment viewer, int webViewId) throws Exception {
        // Sends the cookie the app stored for the server, so the fetch belongs to the app's own
        // session.
        return fetch(lastUrl(viewer, webViewId), null, CookieManager.getInstance().getCookie(flow.server.getUrl()))[1];
    }

    @Test
    public void loginPageSslErrorIsReportedAndRefreshReloads() throws Exception {
        OpenItemActivity activity = ViewerFlow.open(Uri.fromFile(flow.protect("report.docx", "figures", false)), null);
        LoginFragment login = await(activity, LoginFragment.class);
        WebView webView = login.getView().findViewById(R.id.webViewLogin);
        String loginUrl = shadowOf(webView).getLastLoadedUrl();
        // Loading a blank page first means the assertion below holds only if the refresh loaded
        // the login URL again.
        webView.loadUrl("about:blank");
        login.onOptionsItemSelected(new RoboMenuItem(R.id.actionRefresh));
        assertEquals(loginUrl, shadowOf(webView).getLastLoadedUrl());
        boolean[] cancelled = {false};
        // The handler records only cancel; the SslError itself is passed as null.
        shadowOf(webView).getWebViewClient().onReceivedSslError(webView, new SslErrorHandler() {
            @Override
            public void cancel() {
                cancelled[0] = true;
            }
        }, null);
        // The client must cancel the load rather than proceed.
        assertTrue(cancelled[0]);
        // The alert shown for the SSL failure must carry this error code in parentheses.
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("(-2200007)"));
    }

    @Test
    public void nonPdfFileShowsServerHtmlViewer() throws Exception {
        File docx = flow.protect("report.docx", "figures", false);
        OpenItemActivity activity = ViewerFlow.open(Uri.fromFile(docx), null);
        signIn(activity);
        HTMLWebViewFragment viewer = await(activity, HTMLWebViewFragment.class);
        String cookie = CookieManager.getInstance().getCookie(flow.server.getUrl());
        // With a cookie "JSESSIONID=abc", the viewer URL must contain ";jsessionid=abc?", which
        // ties the viewer to the same session the cookie names.
        assertTrue(cookie, lastUrl(viewer, R.id.webViewHTML).contains(";jsessionid=" + cookie.replace("JSESSIONID=", "") + "?"));
        String page = viewerPage(viewer, R.id.webViewHTML);
        // The page must show the file name as its heading and the signed-in user.
        assertTrue(page, page.contains("<h1>report.docx</h1>") && page.contains("alice"));
        // Signed in, the file opens again without the login page.
        await(ViewerFlow.open(Uri.fromFile(docx), null), HTMLWebViewFragment.class);
    }

    @Test
    public void nonPdfFileConvertedOnServerOpensInPdfReader() throws Exception {
        // Set after the flow cleared it and before the file is opened, so it is in force for this
        // test's server requests.
        System.setProperty("stubs.features", "13,39,77,7");
        File docx = flow.protect("report.docx", "figures", false);
        OpenItemActivity activity = ViewerFlow.open(Uri.fromFile(docx), null);
        signIn(activity);
        TextView reader = await(activity, PdfReaderFragment.class).getView().findViewById(R.id.pdf_view1);
        // One page is expected for the converted document.
        assertEquals("PDF document: 1 page(s)", reader.getText().toString());
        // The path the converted file was downloaded to; the comparison after reopening relies on
        // a fresh download getting a new path.
        String download = ((FileItem) activity.getItem()).getServerInfo().getFirst();
        // Reopened unchanged, the earlier download is decrypted again (a new download gets a new path).
        OpenItemActivity again = ViewerFlow.open(Uri.fromFile(docx), null);
        await(again, PdfReaderFragment.class);
        assertEquals(download, ((FileItem) again.getItem()).getServerInfo().getFirst());
    }

    @Test
    public void openRefusedForRightsShowsRarPage() throws Exception {
        System.setProperty("stubs.features", "13,39,77,7");
        // The file is protected with a rights request, which this test expects to end in
        // RARFragment after sign-in.
        OpenItemActivity activity = ViewerFlow.open(Uri.fromFile(flow.protect("plan.docx", "plan", true)), null);
        signIn(activity);
        String page = viewerPage(await(activity, RARFragment.class), R.id.webViewRAR);
        // The RAR page names the refused file in bold.
        assertTrue(page, page.contains("You need permission to open <b>plan.docx</b>"));
    }

    @Test
    public void secureMailShowsHtmlViewer() throws Exception {
        // A secure mail file reaches the HTML viewer with no login step.
        OpenItemActivity activity = ViewerFlow.open(Uri.fromFile(flow.protect("note.smail", "hello", false)), null);
        String url = lastUrl(await(activity, HTMLWebViewFragment.class), R.id.webViewHTML);
        assertTrue(url, url.contains("psp_request_type=15"));
        assertEquals("Secure Email", ViewerFlow.title(activity));
    }

    @Test
    public void linkItemShowsHtmlViewer() throws Exception {
        String fileId = ViewerFlow.fileIdOf(flow.protect("report.docx", "figures", false));
        // The link names the file id read from the protected file's header and a ".html" display
        // name; the server id is URL-encoded because it contains a space.
        Uri link = Uri.parse(flow.server.getUrl() + "/PSMobileWebRequestHandler.do?psp_selected_file_id=" + fileId
                + "&psp_selected_file_name=report.docx.html&psp_server_id=" + Uri.encode(flow.server.getServerId()));
        OpenItemActivity activity = ViewerFlow.open(link, null);
        HTMLWebViewFragment viewer = await(activity, HTMLWebViewFragment.class);
        String url = lastUrl(viewer, R.id.webViewHTML);
        assertTrue(url, url.contains("psp_selected_file_id=" + fileId));
        // The title drops the ".html" that the link's file name carries.
        assertEquals("report.docx", ViewerFlow.title(activity));
        // Unprotect on a link shows the viewer anew; the menu still holds one item.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.unprotectopen));
        // Waits for a different fragment instance than the first viewer, with its view created.
        ViewerFlow.runUntil(() -> ViewerFlow.shown(activity) != viewer && ViewerFlow.shown(activity).getView() != null);
        // A fresh menu is filled through onCreatePanelMenu, so its size counts exactly what the
        // activity builds now.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        assertEquals(1, menu.size());
    }

    /** Closing the screen while a status check waits its turn drops that check. */
    @Test
    public void cleanUpDropsQueuedStatusCheck() {
        // The fragment is never attached to an activity; only its callbacks and cleanUp are
        // driven.
        ProcessingFragment session = new ProcessingFragment();
        // An upload success followed by a status-check success leaves a check waiting on the main
        // looper.
        session.onSuccess(new UploadFileTask(), null);
        session.onSuccess(new CheckStatusTask(), new CheckStatusResponse());
        session.cleanUp();
        // idleFor advances the paused looper's clock by three seconds, running every task due in
        // that span, including any check still queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The connection field is read directly; it must be null once the dropped check has had
        // its chance to run.
        assertNull(session.connection);
    }
}
