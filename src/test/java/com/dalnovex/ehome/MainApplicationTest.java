package com.dalnovex.ehome;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.os.Environment;

import com.blankj.utilcode.util.FileIOUtils;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    /** A crash's trace goes to the app's own files, not to the shared Download folder. */
    @Test
    public void crashLogStaysInTheAppsOwnFiles() throws Exception {
        // what the crash handler writes (raising a crash would run every handler installed in this run)
        Method writeLog = MainApplication.class.getDeclaredMethod("writeLog", String.class);
        writeLog.setAccessible(true);
        writeLog.invoke(RuntimeEnvironment.getApplication(), "boom");
        assertEquals("boom", FileIOUtils.readFile2String(new File(RuntimeEnvironment.getApplication().getFilesDir(), "示例家园日志信息.txt")));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Download/示例家园日志信息.txt").exists());
    }
}
