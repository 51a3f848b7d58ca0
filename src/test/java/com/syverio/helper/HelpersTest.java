/*
 * Runs the helpers under Robolectric with the application context: barcode drawing, file reading
 * and zip extraction, each judged only by its output.
 */
package com.syverio.helper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void barcodeBecomesABlackAndWhiteBitmap() throws Exception {
        BarcodeEncoder encoder = new BarcodeEncoder(context);
        // Both formats encode the same text and must both draw bars.
        for (String format : new String[] {"PKBarcodeFormatQR", "PKBarcodeFormatPDF417"}) {
            Bitmap bitmap = encoder.encodeBarcode("YIP-1234", format);
            assertTrue(bitmap.getWidth() > 0 && bitmap.getHeight() > 0);
            boolean black = false;
            // Scans the middle row from the left and stops at the first black pixel. One pixel is
            // enough to show bars were drawn.
            for (int x = 0; x < bitmap.getWidth() && !black; x++) {
                black = bitmap.getPixel(x, bitmap.getHeight() / 2) == Color.BLACK;
            }
            assertTrue(format, black);
        }
    }

    @Test
    public void fileIsReadAsTextWithoutLineBreaksAndAsBytes() throws Exception {
        File file = File.createTempFile("yip", ".txt");
        // The é is two UTF-8 bytes, so readText must decode UTF-8 for the equality to hold. Both
        // newlines, including the trailing one, must be dropped.
        Files.write(file.toPath(), "h\u00e9llo\nworld\n".getBytes(StandardCharsets.UTF_8));
        assertEquals("h\u00e9lloworld", new FileUtils().readText(file));
        assertArrayEquals(Files.readAllBytes(file.toPath()), new FileUtils().readBytes(file));
    }

    @Test
    public void zipIsUnpackedIntoANewFolderAndEscapingEntriesAreSkipped() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("news.json"));
            zip.write("{\"a\":1}".getBytes(StandardCharsets.UTF_8));
            // The .. entry would land beside the new folder, in the cache dir itself. The check
            // below expects no such file.
            zip.putNextEntry(new ZipEntry("../evil.txt"));
            zip.write(1);
            // A bare directory entry is followed by a file two levels deep, so missing parent
            // folders must be made during extraction.
            zip.putNextEntry(new ZipEntry("pics/"));
            zip.putNextEntry(new ZipEntry("pics/day/one.txt"));
            zip.write("one".getBytes(StandardCharsets.UTF_8));
        }
        File dir = new ZipExtractor(context).extractZip(new ByteArrayInputStream(bytes.toByteArray()));
        // The returned folder sits directly inside the cache dir.
        assertEquals(context.getCacheDir(), dir.getParentFile());
        assertEquals("{\"a\":1}", new String(Files.readAllBytes(new File(dir, "news.json").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(context.getCacheDir(), "evil.txt").exists());
        assertEquals("one", new String(Files.readAllBytes(new File(dir, "pics/day/one.txt").toPath()), StandardCharsets.UTF_8));
    }
}
