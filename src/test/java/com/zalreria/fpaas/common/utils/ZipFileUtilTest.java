package com.zalreria.fpaas.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ZipFileUtilTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private File zip(String... namesAndTexts) throws Exception {
        File zip = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (int i = 0; i < namesAndTexts.length; i += 2) {
                out.putNextEntry(new ZipEntry(namesAndTexts[i]));
                out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.UTF_8));
            }
        }
        return zip;
    }

    @Test
    public void unpacksPackageIntoFolder() throws Exception {
        File dest = new File(tmp.getRoot(), "app/20000000");
        ZipFileUtil.unzipResourceDir(dest.getPath(), zip("www/index.html", "<html/>", "h5App.json", "{}"));
        assertEquals("<html/>", new String(Files.readAllBytes(new File(dest, "www/index.html").toPath()), StandardCharsets.UTF_8));
        assertTrue(new File(dest, "h5App.json").isFile());
    }

    @Test
    public void refusesEntryThatLeavesTheFolder() throws Exception {
        File dest = new File(tmp.getRoot(), "app/x");
        assertFalse(ZipFileUtil.uncompress(dest.getPath(), zip("../evil.js", "x").getPath()));
        assertFalse(new File(tmp.getRoot(), "app/evil.js").exists());
        // a sibling folder whose name starts like the target is outside it too
        assertFalse(ZipFileUtil.uncompress(dest.getPath(), zip("../x2/evil.js", "x").getPath()));
        assertFalse(new File(tmp.getRoot(), "app/x2/evil.js").exists());
    }
}
