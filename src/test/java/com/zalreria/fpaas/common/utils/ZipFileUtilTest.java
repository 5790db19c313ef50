/*
 * Checks that ZipFileUtil.uncompress refuses archives whose entry names resolve outside the
 * destination folder: it must return false and write nothing there. zip() builds each archive in a
 * temporary folder with a single one-byte entry under the given name.
 */
package com.zalreria.fpaas.common.utils;

import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;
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

    /**
     * The zip is written to a new temporary file; try-with-resources closes the stream, so the
     * archive is complete before uncompress reads it.
     */
    private File zip(String name) throws Exception {
        File zip = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(name));
            out.write('x');
        }
        return zip;
    }

    @Test
    public void refusesEntryThatLeavesTheFolder() throws Exception {
        // The destination is app/x under the temp root, so "../evil.js" would resolve to
        // app/evil.js beside it.
        File dest = new File(tmp.getRoot(), "app/x");
        assertFalse(ZipFileUtil.uncompress(dest.getPath(), zip("../evil.js").getPath()));
        assertFalse(new File(tmp.getRoot(), "app/evil.js").exists());
        // a sibling folder whose name starts like the target is outside it too
        assertFalse(ZipFileUtil.uncompress(dest.getPath(), zip("../x2/evil.js").getPath()));
        // This is where "../x2/evil.js" would land. A bare string-prefix test against "app/x"
        // would let it through, so only a comparison by whole path parts refuses it.
        assertFalse(new File(tmp.getRoot(), "app/x2/evil.js").exists());
    }
}
