package com.dalnovex.ehome.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import android.app.Application;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileToolTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** A failed asset copy leaves no empty file that a later call would take for the copy. */
    @Test
    public void failedAssetCopyLeavesNoFile() {
        String dir = app.getCacheDir().getPath();
        assertThrows(IOException.class, () -> FileTool.copyFileFromAsset(app, "none.json", dir));
        assertFalse(new File(dir, "none.json").exists());
    }

    /** The size in MB, under a locale whose decimal separator is a comma. */
    @Test
    public void fileSizeUnderACommaLocale() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            File file = new File(app.getCacheDir(), "size.bin");
            Files.write(file.toPath(), new byte[1572864]);
            assertEquals(1.5, FileSizeUtil.getFileOrFilesSize(file.getPath()), 0);
        } finally {
            Locale.setDefault(locale);
        }
    }
}
