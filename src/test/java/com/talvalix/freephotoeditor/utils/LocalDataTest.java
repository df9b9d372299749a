/*
 * Robolectric tests of the LocalData singleton: fixed option lists, history lists and the user
 * read back from SPUtils keys, and an image at a URI turned into Base64 PNG.
 */
package com.talvalix.freephotoeditor.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.hfd.common.util.SPUtils;
import com.talvalix.freephotoeditor.LCAppcation;
import com.talvalix.freephotoeditor.TestSupport;
import com.talvalix.freephotoeditor.bean.PicBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.function.Supplier;

@RunWith(RobolectricTestRunner.class)
public class LocalDataTest {
    private final LocalData data = LocalData.getInstance();

    @Test
    public void optionListsGiveTheSameEntriesOnEveryCall() {
        List<Supplier<List<String>>> lists = Arrays.asList(data::getZFLXList, data::getGRSDSList, data::getZXDKList,
                data::getFWTYPEList, data::getMFTYPEList, data::getXINGZIList, data::getMFJTIList, data::getFCZNXList);
        int[] sizes = {2, 12, 5, 3, 3, 2, 2, 2};
        for (int i = 0; i < sizes.length; i++) {
            // The first call's result is dropped, so the size check on the second call would catch
            // a list that added its entries again on every call, such as 24 instead of 12.
            lists.get(i).get();
            assertEquals(sizes[i], lists.get(i).get().size());
        }
        assertEquals(Arrays.asList("住房", "非住房"), data.getZFLXList());
        assertEquals("12", data.getGRSDSList().get(11));
    }

    @Test
    public void savedHistoriesAreNullUntilStoredThenTheStoredList() {
        List<Supplier<List<PicBean>>> getters = Arrays.asList(data::getZPXFList, data::getZPSSList, data::getRXKTList, data::getSPKTList);
        String[] keys = {"myzpxf", "myzpss", "myrxkt", "myspkt"};
        for (int i = 0; i < keys.length; i++) {
            assertNull(getters.get(i).get());
            SPUtils.setParam(keys[i], "[{\"url\":\"http://a/" + i + ".png\",\"time\":\"t\"}]");
            assertEquals("http://a/" + i + ".png", getters.get(i).get().get(0).getUrl());
        }
    }

    @Test
    public void theUserIsNullUntilStored() {
        assertNull(data.getUser());
        // An empty JSON object is already enough for a non-null user.
        SPUtils.setParam("RLUserInfo", "{}");
        assertNotNull(data.getUser());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void anImageGivesItsPngAsBase64AndAnUnreadableOrNonImageUriNull() throws Exception {
        Uri image = Uri.fromFile(TestSupport.pngFile(0x10A050));
        byte[] png = Base64.getDecoder().decode(data.getImageAsBase64FromUri(LCAppcation.getInstance(), image));
        // Byte 1 of the PNG signature is 'P'; the bitmap is then checked for an 8-pixel width and
        // for the colour given to pngFile with full alpha.
        assertEquals('P', png[1]);
        Bitmap decoded = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(8, decoded.getWidth());
        assertEquals(0xFF10A050, decoded.getPixel(3, 3));
        assertNull(data.getImageAsBase64FromUri(LCAppcation.getInstance(), Uri.fromFile(new File("/no/such.png"))));
        // A file named .png that holds text also gives null, so the content decides, not the
        // file's extension.
        File text = File.createTempFile("note", ".png");
        Files.write(text.toPath(), "no image".getBytes());
        assertNull(data.getImageAsBase64FromUri(LCAppcation.getInstance(), Uri.fromFile(text)));
    }
}
