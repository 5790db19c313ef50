package com.dalnovex.ehome.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.widget.ImageView;

import com.dalnovex.ehome.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ClipImageActivityTest {

    @Test
    public void cropsTheImageAtTheRatioAndReturnsItWithResultOk() throws Exception {
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(source)) {
            Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // a file Uri's ParcelFileDescriptor streams can't be closed in this JVM (no --add-opens java.base/java.io)
        File result = new File(RuntimeEnvironment.getApplication().getCacheDir(), "cropped_clipimage.jpg");
        ShadowContentResolver resolver = shadowOf(RuntimeEnvironment.getApplication().getContentResolver());
        resolver.registerInputStream(Uri.fromFile(source), new FileInputStream(source));
        resolver.registerOutputStream(Uri.fromFile(result), new FileOutputStream(result));
        Intent intent = new Intent().setData(Uri.fromFile(source)).putExtra("width", 2).putExtra("height", 1);
        ClipImageActivity activity = Robolectric.buildActivity(ClipImageActivity.class, intent).setup().get();
        ImageView crop = activity.findViewById(R.id.cropImageView);
        for (int i = 0; i < 300 && crop.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        activity.findViewById(R.id.bottom).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(Uri.fromFile(result), shadowOf(activity).getResultIntent().getData());
        Bitmap cropped = BitmapFactory.decodeStream(new FileInputStream(result));
        assertEquals("200x100", cropped.getWidth() + "x" + cropped.getHeight());
    }
}
