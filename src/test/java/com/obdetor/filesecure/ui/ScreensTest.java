package com.obdetor.filesecure.ui;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.filemodel.FileItem;
import app.filemodel.ProtectedDocument;

import fragment.SessionCache;

import com.obdetor.filesecure.android.lite.R;
import com.obdetor.filesecure.model.api.response.WatermarkConfig;
import com.obdetor.filesecure.ui.activity.MainActivity;
import com.obdetor.filesecure.ui.activity.OpenItemActivity;
import com.obdetor.filesecure.ui.fragment.PdfReaderFragment;

import java.io.File;
import java.nio.file.Files;

import mapper.JsonMapper;
import mapper.XmlSerializerFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.DocumentStore;
import stubserver.ProtectedFileMaker;
import stubserver.SimplePdf;

/** Each screen opens under Robolectric and shows its views. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private static void show(AppCompatActivity host, int container, Fragment fragment) {
        host.getSupportFragmentManager().beginTransaction().add(container, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openItemOnAnIntentItCannotOpenShowsItsErrorDialog() throws Exception {
        // a folder is no document
        Uri folder = Uri.fromFile(Files.createTempDirectory("folder").toFile());
        OpenItemActivity activity = Robolectric.buildActivity(OpenItemActivity.class, new Intent(Intent.ACTION_VIEW, folder)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((android.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();   // OK closes the screen
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pdfReaderShowsASmallPdf() throws Exception {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        File file = new File(Files.createTempDirectory("reader").toFile(), "small.pdf");
        Files.write(file.toPath(), new ProtectedFileMaker("https://localhost:1", "PS Reader", new DocumentStore(file.getParentFile()))
                .protect(SimplePdf.make("page one"), "small.pdf", false));
        FileItem item = new FileItem(Uri.fromFile(file), "application/pdf");
        ProtectedDocument session = new ProtectedDocument();   // what PING left in the cache
        session.setMimeType("S1");
        session.setFileName("https://localhost:1");
        SessionCache.getInstance().putFile("PS Reader", session);
        item.setKey(SimplePdf.make("page one"));   // the decrypted content, as DecryptTask leaves it
        JsonMapper mapper = XmlSerializerFactory.create();   // the watermark as OPEN's reply carries it
        new WatermarkConfig().registerAliases(mapper);
        item.setWatermark((WatermarkConfig) mapper.deserialize("<watermark><template-id>1</template-id><font-face>sans-serif</font-face>"
                + "<lines><line1>alice</line1><line2>small.pdf</line2></lines></watermark>", WatermarkConfig.class));
        PdfReaderFragment reader = new PdfReaderFragment();
        reader.setSession(() -> item);
        show(host, android.R.id.content, reader);
        TextView pdf = host.findViewById(R.id.pdf_view1);
        assertTrue(String.valueOf(pdf.getText()), pdf.getText().toString().contains("1 page"));
    }

    @Test
    public void homeScreenAndItsMenuScreens() {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNotNull(home.findViewById(R.id.recentlyViewedDocumentsListView));
        // (Settings: SettingsFragmentTest)
        shadowOf(home).clickMenuItem(R.id.privacy);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(home.findViewById(R.id.webView));
        // (FileInfo: MainActivityTest)
    }
}
