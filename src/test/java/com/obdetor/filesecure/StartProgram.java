/*
 * Runs the app under Robolectric with native graphics, driven by system properties. start opens
 * MainActivity, then builds a VIEW intent for AcceptContentActivity for each comma-separated
 * start.file target. Every activity goes through runUntilIdle, which follows the app's own
 * activity starts and returns whichever activity is current. When start.login is set and a WebView
 * shows a password form, signIn posts the form through ViewerFlow.fetch and reports the final page
 * to the app. Finally print dumps the view tree, and save writes a PNG of the showing dialog or
 * else of the activity.
 */
package com.obdetor.filesecure;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.obdetor.filesecure.ui.activity.AcceptContentActivity;
import com.obdetor.filesecure.ui.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fragment.MailAttachmentTest;
import fragment.ViewerFlow;

/**
 * Starts the program on this host as a user would (the README's start command): the home screen, or, with
 * -Dstart.file=PATH (a file), attachment:PATH (the file as a mail app's content URI) or URL (a link), a VIEW intent
 * handed to AcceptContentActivity; several,
 * separated by commas, are opened one after the other as a user would. It plays the host's part only: it starts the
 * activities the app asks for, runs the app until it is idle, prints what the screen shows and saves a screenshot
 * (-Dstart.png, default target/screen.png). With -Dstart.login=USER:PASSWORD it is also the user at a sign-in page a
 * WebView shows: it fills in and sends the page's form (trusting the stand-in's CA) and tells the
 * app's WebViewClient the page it ends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        Activity activity = runUntilIdle(Robolectric.buildActivity(MainActivity.class).setup().get());
        // An empty start.file splits to a single empty string, which the check below skips, so
        // only the home screen is shown.
        for (String target : System.getProperty("start.file", "").split(",")) {
            if (target.isEmpty()) {
                continue;
            }
            // Targets containing :// are links; anything else, including attachment:PATH, first
            // becomes an absolute file URI.
            Uri uri = target.contains("://") ? Uri.parse(target) : Uri.fromFile(new File(target).getAbsoluteFile());
            if (target.startsWith("attachment:")) {
                // the mail app's part: it serves the file under a content URI of its own
                MailAttachmentTest.MailProvider.file = new File(target.substring("attachment:".length()));
                MailAttachmentTest.MailProvider.displayName = MailAttachmentTest.MailProvider.file.getName();
                Robolectric.setupContentProvider(MailAttachmentTest.MailProvider.class, "mail.test");
                // Replaces the file URI from above, so the app only sees a content URI.
                uri = Uri.parse("content://mail.test/attachments/1");
            }
            Intent view = new Intent(Intent.ACTION_VIEW);
            // Links get no type; for files and attachments the type is guessed from the name's
            // extension and is null when the extension is unknown.
            view.setDataAndType(uri, target.contains("://") ? null : URLConnection.guessContentTypeFromName(target));
            activity = runUntilIdle(Robolectric.buildActivity(AcceptContentActivity.class, view).setup().get());
            WebView page = signInPage(activity.getWindow().getDecorView());
            // Sign-in runs only when a password page is showing and start.login is set; afterwards
            // the app runs again to handle the finished page.
            if (page != null && !System.getProperty("start.login", "").isEmpty()) {
                signIn(page, System.getProperty("start.login"));
                activity = runUntilIdle(activity);
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that is still showing covers the activity, so it becomes the screenshot target;
        // otherwise the activity's window is used.
        View screen = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : activity.getWindow().getDecorView();
        System.out.println("== Screen: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
        if (screen != activity.getWindow().getDecorView()) {
            System.out.println("== Dialog");
            print(screen);
        }
        save(screen, System.getProperty("start.png", "target/screen.png"));
    }

    /** Starts each activity the app starts, and runs the main looper and the app's background work until nothing changes. */
    private static Activity runUntilIdle(Activity activity) throws InterruptedException {
        // quietSince restarts whenever something happens; the loop stops after 3000 ms without
        // change or after 60000 ms in all.
        long quietSince = System.currentTimeMillis();
        long end = quietSince + 60000;
        while (System.currentTimeMillis() < end && System.currentTimeMillis() - quietSince < 3000) {
            shadowOf(Looper.getMainLooper()).idle();
            // Only the current activity's starts are followed, and only into the app's own
            // package; intents for other apps, such as a browser, are left unstarted.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(activity.getPackageName())) {
                // The new activity becomes current, so its own starts are followed next.
                activity = Robolectric.buildActivity(loadClass(next.getComponent().getClassName()), next).setup().get();
                quietSince = System.currentTimeMillis();
            } else if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                quietSince = System.currentTimeMillis();
            }
            // The pause lets background threads post results between passes.
            Thread.sleep(100);
        }
        return activity;
    }

    /** A WebView showing a page with a password field, or null. */
    private static WebView signInPage(View view) throws Exception {
        // Fetches the page the WebView last loaded and looks for a password input in its HTML;
        // views are searched depth-first, and the first match wins.
        if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null
                && ViewerFlow.fetch(shadowOf((WebView) view).getLastLoadedUrl(), null)[1].contains("type=\"password\"")) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = signInPage(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The user's part at the sign-in page: the form sent with the user name and password, redirects followed. */
    private static void signIn(WebView webView, String login) throws Exception {
        URL url = new URL(shadowOf(webView).getLastLoadedUrl());
        String page = ViewerFlow.fetch(url.toString(), null)[1];
        StringBuilder form = new StringBuilder();
        // Hidden inputs are copied in page order with their values URL-encoded, each followed by
        // an ampersand.
        Matcher hidden = Pattern.compile("<input type=\"hidden\" name=\"([^\"]*)\" value=\"([^\"]*)\"").matcher(page);
        while (hidden.find()) {
            form.append(hidden.group(1)).append('=').append(URLEncoder.encode(hidden.group(2), "UTF-8")).append('&');
        }
        // Matches the first input whose first attribute is name, which skips the hidden and
        // password inputs whose markup starts with type.
        Matcher user = Pattern.compile("<input name=\"([^\"]*)\"").matcher(page);
        Matcher password = Pattern.compile("<input type=\"password\" name=\"([^\"]*)\"").matcher(page);
        if (user.find() && password.find()) {
            // The login splits at its first colon: u:pa:ss gives user u and password pa:ss.
            form.append(user.group(1)).append('=').append(URLEncoder.encode(login.substring(0, login.indexOf(':')), "UTF-8"))
                    .append('&').append(password.group(1)).append('=')
                    .append(URLEncoder.encode(login.substring(login.indexOf(':') + 1), "UTF-8"));
        }
        // The greedy pattern picks the last action attribute in the page, resolved against the
        // page URL, and the filled form is sent as the request body.
        String[] answer = ViewerFlow.fetch(new URL(url, page.replaceAll("(?s).*action=\"([^\"]*)\".*", "$1")).toString(), form.toString());
        // While the status starts with 3, the second element is taken as the redirect target,
        // resolved against the current URL and fetched without a body.
        while (answer[0].startsWith("3")) {
            url = new URL(url, answer[1]);
            answer = ViewerFlow.fetch(url.toString(), null);
        }
        // The app's WebViewClient learns the final URL as if the WebView had loaded it; with no
        // redirect, this is the sign-in page's own URL.
        shadowOf(webView).getWebViewClient().onPageFinished(webView, url.toString());
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> loadClass(String name) {
        try {
            // The intent names the class only as a string, so it is loaded here; a missing class
            // stops the run.
            return (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view) {
        // An invisible view hides its whole subtree, so nothing below it prints.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof WebView) {
            System.out.println("  WebView: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        } else if (!(view instanceof ViewGroup) && view.getClass().getName().startsWith("com.")) {
            System.out.println("  " + view.getClass().getSimpleName());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void save(View view, String path) throws Exception {
        // A view that was never laid out has a width or height of 0, so 480 by 800 is used
        // instead.
        int width = view.getWidth() > 0 ? view.getWidth() : 480;
        int height = view.getHeight() > 0 ? view.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + new File(path).getAbsolutePath());
    }
}
