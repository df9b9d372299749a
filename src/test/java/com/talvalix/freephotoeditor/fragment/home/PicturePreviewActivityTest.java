/*
 * Robolectric tests of saving a previewed picture: each test serves a PNG from a local HTTP
 * server, opens PicturePreviewActivity with the URL as the picUrl extra, clicks save, and then
 * checks the toast, the progress dialog and the MediaStore images table. A path the server answers
 * should end with the toast and one PNG row in the gallery. A path answered with 404 should only
 * close the dialog, with no row and no toast.
 */
package com.talvalix.freephotoeditor.fragment.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.sun.net.httpserver.HttpServer;
import com.talvalix.freephotoeditor.LCAppcation;
import com.talvalix.freephotoeditor.R;
import com.talvalix.freephotoeditor.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturePreviewActivityTest {

    /** Serves a PNG at /pic.png on this machine and 404 for anything else. */
    private static String serve() throws IOException {
        byte[] png = Files.readAllBytes(TestSupport.pngFile(0xFF8800).toPath());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = exchange.getRequestURI().getPath().equals("/pic.png");
            // A length of -1 tells HttpServer there is no body, so a 404 writes nothing; close()
            // then ends the exchange for both answers.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? png.length : -1);
            if (found) {
                exchange.getResponseBody().write(png);
            }
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private PicturePreviewActivity save(String url) {
        Intent intent = new Intent(LCAppcation.getInstance(), PicturePreviewActivity.class).putExtra("picUrl", url);
        // setup() takes the activity through create, start and resume, so the save button exists
        // before it is clicked.
        PicturePreviewActivity activity = Robolectric.buildActivity(PicturePreviewActivity.class, intent).setup().get();
        activity.findViewById(R.id.tv_save).performClick();
        return activity;
    }

    /** The gallery's images as their MIME types. */
    private static List<String> gallery(PicturePreviewActivity activity) {
        List<String> types = new ArrayList<>();
        try (Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.MIME_TYPE}, null, null, null)) {
            while (cursor.moveToNext()) {
                types.add(cursor.getString(0));
            }
        }
        return types;
    }

    @Test
    public void savingAServedImageInsertsAPngIntoTheGallery() throws Exception {
        PicturePreviewActivity activity = save(serve() + "/pic.png");
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("image/png"), gallery(activity));
        Uri row = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1);
        try (InputStream in = activity.getContentResolver().openInputStream(row)) {
            // Byte 1 of a PNG file's signature is 'P', so this checks that the stored bytes are a
            // PNG; the test expects the saved image at row id 1.
            assertEquals('P', in.readAllBytes()[1]);
        }
    }

    @Test
    public void aMissingImageOnlyDismissesTheDialog() throws Exception {
        PicturePreviewActivity activity = save(serve() + "/gone.png");
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // After the dialog closes, the pause and a main-looper idle give any late toast or insert
        // time to run, so the checks below would catch it.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, gallery(activity).size());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
