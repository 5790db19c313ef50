/*
 * Robolectric tests of the PDF reader and the video player screens. The PDF tests write a two-page
 * file to the cache folder and open OpenPdfActivity on it. The page count is checked through the
 * toast the screen shows, and the agree button through its countdown. One PDF test grants storage
 * read beforehand; the other answers the permission request by hand. The video test checks the
 * path played, playback restarting on completion, the orientation toggle, and stopping on back.
 */
package com.dalnovex.ehome.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.VideoView;
import com.dalnovex.ehome.R;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class PdfAndVideoTest {
  private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;

  private Intent pdfIntent() throws Exception {
    File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "two.pdf");
    // A minimal PDF whose page tree holds two pages. ISO_8859_1 writes each character as one byte.
    Files.write(pdf.toPath(), ("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n"
        + "2 0 obj << /Type /Pages /Kids [3 0 R 4 0 R] /Count 2 /MediaBox [0 0 612 792] >> endobj\n"
        + "3 0 obj << /Type /Page /Parent 2 0 R >> endobj\n"
        + "4 0 obj << /Type /Page /Parent 2 0 R /MediaBox [0 0 300 400] >> endobj\n"
        + "trailer << /Root 1 0 R >>\n%%EOF\n").getBytes(StandardCharsets.ISO_8859_1));
    return new Intent(RuntimeEnvironment.getApplication(), OpenPdfActivity.class)
        .putExtra("saveFilePath", pdf.getPath()).putExtra("title", "协议").putExtra("countdown", "0");
  }

  private static String awaitToast() throws InterruptedException {
    // Idles the main looper and sleeps 10 ms per round, giving work off the looper real time,
    // until a toast exists or about 5 s pass. It returns null if none appears.
    for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    return ShadowToast.getTextOfLatestToast();
  }

  @Test
  public void pdfShowsItsPageCountAndTheAgreeButtonAfterTheCountdown() throws Exception {
    // Granted before the activity is created, so it opens the file without asking.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
    Activity pdf = Robolectric.buildActivity(OpenPdfActivity.class, pdfIntent()).setup().get();
    Button agree = pdf.findViewById(R.id.button);
    assertNull(pdf.getActionBar()); // its own title row is at the top
    assertEquals(View.VISIBLE, agree.getVisibility());
    // The toast text is the page count of the two-page file.
    assertEquals("2", awaitToast());
    assertEquals("5秒后阅读完", agree.getText().toString());
    assertFalse(agree.isEnabled());

    // Six seconds of looper time runs the countdown shown on the button to its end.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    assertTrue(agree.isEnabled());
    assertEquals("我已阅读完并同意", agree.getText().toString());
    agree.performClick();
    assertEquals(0, shadowOf(pdf).getResultCode());
    assertTrue(pdf.isFinishing());
  }

  @Test
  public void pdfWaitsForReadPermissionWithoutBlocking() throws Exception {
    Activity pdf = Robolectric.buildActivity(OpenPdfActivity.class, pdfIntent()).setup().get();
    // Without the grant, the screen first asks for storage read.
    assertEquals(READ, shadowOf(pdf).getLastRequestedPermission().requestedPermissions[0]);
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(READ);
    // The answer is delivered by hand with request code 1 and 0 (PERMISSION_GRANTED). The toast
    // then shows the file is opened after the answer.
    pdf.onRequestPermissionsResult(1, new String[] {READ}, new int[] {0});
    assertEquals("2", awaitToast());
  }

  @Test
  public void videoPlaysLoopsAndRotates() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewActivity.class).putExtra("path", "/sdcard/a.mp4");
    Activity video = Robolectric.buildActivity(VideoViewActivity.class, intent).setup().get();
    ShadowVideoView view = shadowOf((VideoView) video.findViewById(R.id.video_view));
    assertEquals("/sdcard/a.mp4", view.getVideoPath());
    assertNull(video.getActionBar());
    assertEquals(ShadowVideoView.START, view.getCurrentVideoState());

    ((VideoView) video.findViewById(R.id.video_view)).pause();
    // Completion after a pause puts the state back to START, so playback loops.
    view.getOnCompletionListener().onCompletion(null);
    assertEquals(ShadowVideoView.START, view.getCurrentVideoState());

    View screen = video.findViewById(R.id.screen);
    // Each click on the screen toggles between landscape and portrait.
    screen.performClick();
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, video.getRequestedOrientation());
    screen.performClick();
    assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, video.getRequestedOrientation());
    video.findViewById(R.id.back).performClick();
    // Back stops playback before the screen finishes.
    assertEquals(ShadowVideoView.STOP, view.getCurrentVideoState());
    assertTrue(video.isFinishing());
  }
}
