/*
 * Implements PdfDocument's methods under Robolectric with bitmaps. startPage makes a white ARGB
 * bitmap and a Page whose Canvas draws into it, finishPage records that bitmap, and writeTo
 * publishes the bitmaps to pages and writes a PDF 1.4 file. In that file, object 1 is the catalog
 * and object 2 the page tree. Page i uses objects 3 + 3i, 4 + 3i and 5 + 3i: the page, its
 * deflated RGB image, and a content stream that paints the image over the page.
 */
package com.prilevio.guitarpro.testsupport;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * A PdfDocument whose pages are drawn into white bitmaps; writeTo writes them as a PDF of one
 * image a page. The pages of the last document written are kept in {@link #pages}.
 */
@Implements(PdfDocument.class)
public class ShadowBitmapPdfDocument {

    /**
     * Static so a test can read the pages after the code under test has released its document;
     * every writeTo of any document clears and refills it.
     */
    public static final List<Bitmap> pages = new ArrayList<>();
    /**
     * Bitmaps in the order finishPage was called.
     */
    private final List<Bitmap> finished = new ArrayList<>();
    /**
     * Bitmap of the page started most recently; it stays set after finishPage.
     */
    private Bitmap current;

    /**
     * The platform constructor body does not run, so no native document state is created.
     */
    @Implementation
    protected void __constructor__() {
    }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        // One PDF point becomes one pixel, so a 595 by 842 page gets a 595 by 842 bitmap.
        current = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
        current.eraseColor(Color.WHITE);
        // The Page is built by reflection around a Canvas on the new bitmap, so whatever the
        // caller draws on the page's canvas ends up in current.
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new Canvas(current)),
                ClassParameter.from(PdfDocument.PageInfo.class, info));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        // The page argument is not used; the latest started bitmap is recorded, so the order is
        // correct only when each page is finished before the next one starts.
        finished.add(current);
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        // A page that was started but not finished is still written, as the last page.
        if (current != null && !finished.contains(current)) {
            finished.add(current);
        }
        pages.clear();
        pages.addAll(finished);
        List<byte[]> objects = new ArrayList<>();
        int n = finished.size();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < n; i++) {
            // Kids lists the page objects 3, 6, 9 and so on; with n = 2 it reads "3 0 R 6 0 R ".
            kids.append(3 + 3 * i).append(" 0 R ");
        }
        objects.add(text("<< /Type /Catalog /Pages 2 0 R >>"));
        objects.add(text("<< /Type /Pages /Count " + n + " /Kids [" + kids + "] >>"));
        for (int i = 0; i < n; i++) {
            Bitmap page = finished.get(i);
            int w = page.getWidth();
            int h = page.getHeight();
            // For i = 1: the page is object 6, its image 7 and its content stream 8.
            int pageObject = 3 + 3 * i;
            objects.add(text("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "] /Resources << /XObject << /Im "
                    + (pageObject + 1) + " 0 R >> >> /Contents " + (pageObject + 2) + " 0 R >>"));
            // Pixels go row by row from the top, 3 bytes each (red, green, blue) with alpha
            // dropped, deflated to match /FlateDecode; a 2 by 1 page yields 6 bytes before
            // compression.
            ByteArrayOutputStream rgb = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(rgb)) {
                for (int y = 0; y < h; y++) {
                    for (int x = 0; x < w; x++) {
                        int c = page.getPixel(x, y);
                        z.write(Color.red(c));
                        z.write(Color.green(c));
                        z.write(Color.blue(c));
                    }
                }
            }
            objects.add(stream("/Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode", rgb.toByteArray()));
            // cm scales the unit image square to w by h at the origin and Do paints it; q and Q
            // save and restore the graphics state around them.
            objects.add(stream("", text("q " + w + " 0 0 " + h + " 0 0 cm /Im Do Q")));
        }
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        pdf.write(text("%PDF-1.4\n"));
        // The table has one entry more than there are objects, for the free object 0.
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            // Each object's offset is the output size just before the object is written, padded to
            // ten digits.
            xref.append(String.format("%010d 00000 n \n", pdf.size()));
            // Objects are numbered from 1 in list order, matching the numbers used in Kids,
            // /Parent and the page's references.
            pdf.write(text((i + 1) + " 0 obj\n"));
            pdf.write(objects.get(i));
            pdf.write(text("\nendobj\n"));
        }
        // startxref must hold the byte offset where the xref table begins.
        int start = pdf.size();
        pdf.write(text(xref + "trailer\n<< /Size " + (objects.size() + 1) + " /Root 1 0 R >>\nstartxref\n" + start + "\n%%EOF\n"));
        pdf.writeTo(out);
    }

    @Implementation
    protected void close() {
    }

    /**
     * ISO-8859-1 writes each char as one byte, so for this ASCII text byte counts and offsets
     * equal character counts.
     */
    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    /**
     * /Length is the exact byte count of data, which a reader uses to find endstream.
     */
    private static byte[] stream(String dictionary, byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(text("<< " + dictionary + " /Length " + data.length + " >>\nstream\n"));
        out.write(data);
        out.write(text("\nendstream"));
        return out.toByteArray();
    }
}
