package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.util.Size;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for pdfium-android's PdfiumCore (the served class loads the native pdfium libraries, built
 * for Android only). The rest of the served package (PdfDocument, Size, the PDF view) is used as is.
 * Pages and their sizes are read by parsing the file's page objects ("/Type /Page" with its /MediaBox or
 * the one of "/Type /Pages", else Letter); pages inside compressed object streams are not found. Pages
 * render as plain white. Only the members the PDF view calls are here.
 */
public class PdfiumCore {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final Pattern PAGES = Pattern.compile("/Type\\s*/Pages(?![A-Za-z])");
    private static final Pattern MEDIA_BOX = Pattern.compile(
            "/MediaBox\\s*\\[\\s*([-+.\\d]+)\\s+([-+.\\d]+)\\s+([-+.\\d]+)\\s+([-+.\\d]+)\\s*\\]");

    private final int mCurrentDpi;
    private final Map<PdfDocument, List<float[]>> pageSizes = new HashMap<>();

    public PdfiumCore(Context ctx) {
        mCurrentDpi = ctx.getResources().getDisplayMetrics().densityDpi;
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd, String password) throws IOException {
        InputStream in = new FileInputStream(fd.getFileDescriptor());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        String text = new String(out.toByteArray(), StandardCharsets.ISO_8859_1);

        Matcher pages = PAGES.matcher(text);
        float[] inherited = pages.find() ? mediaBox(text, pages.start(), null) : null;
        if (inherited == null) {
            inherited = new float[]{612, 792};
        }
        List<float[]> sizes = new ArrayList<>();
        Matcher page = PAGE.matcher(text);
        while (page.find()) {
            sizes.add(mediaBox(text, page.start(), inherited));
        }
        if (!text.startsWith("%PDF-") || sizes.isEmpty()) {
            throw new IOException("not a PDF file with readable page objects");
        }
        PdfDocument document = new PdfDocument();
        document.parcelFileDescriptor = fd;
        pageSizes.put(document, sizes);
        return document;
    }

    /** Width and height in points of the /MediaBox in the object around position at. */
    private static float[] mediaBox(String text, int at, float[] fallback) {
        int start = Math.max(0, text.lastIndexOf(" obj", at));
        int end = text.indexOf("endobj", at);
        Matcher m = MEDIA_BOX.matcher(text).region(start, end < 0 ? text.length() : end);
        if (!m.find()) {
            return fallback;
        }
        return new float[]{Math.abs(Float.parseFloat(m.group(3)) - Float.parseFloat(m.group(1))),
                Math.abs(Float.parseFloat(m.group(4)) - Float.parseFloat(m.group(2)))};
    }

    public int getPageCount(PdfDocument doc) {
        return pageSizes.get(doc).size();
    }

    /** Page size in pixels at the screen's density, as pdfium gives it. */
    public Size getPageSize(PdfDocument doc, int index) {
        float[] points = pageSizes.get(doc).get(index);
        return new Size((int) (points[0] * mCurrentDpi / 72), (int) (points[1] * mCurrentDpi / 72));
    }

    public long openPage(PdfDocument doc, int pageIndex) {
        doc.mNativePagesPtr.put(pageIndex, (long) pageIndex);
        return pageIndex;
    }

    public void renderPageBitmap(PdfDocument doc, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY, boolean renderAnnot) {
        Canvas canvas = new Canvas(bitmap);
        canvas.clipRect(startX, startY, startX + drawSizeX, startY + drawSizeY);
        canvas.drawColor(Color.WHITE);
    }

    /** The stand-in reads no links. */
    public List<PdfDocument.Link> getPageLinks(PdfDocument doc, int pageIndex) {
        return Collections.emptyList();
    }

    public void closeDocument(PdfDocument doc) {
        pageSizes.remove(doc);
        doc.mNativePagesPtr.clear();
        try {
            doc.parcelFileDescriptor.close();
        } catch (IOException ignored) {
        }
        doc.parcelFileDescriptor = null;
    }
}
