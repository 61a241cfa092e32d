package com.ralvibex.digitalis.pdf;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Deflater;

/**
 * Writes a PDF document page by page: text in the standard Type1 fonts and bitmaps as RGB image
 * objects. The writer opens with one page; newPage() starts another and later calls draw on it.
 * asString() gives the whole file as a String of one char per byte (0-255), to be written out as
 * ISO-8859-1.
 */
public class PDFWriter {

    private final int pageWidth;
    private final int pageHeight;
    private final List<StringBuilder> pages = new ArrayList<StringBuilder>();
    /** "subtype/basefont" to resource name (F1, F2, ...), in order of first use. */
    private final Map<String, String> fonts = new LinkedHashMap<String, String>();
    /** The same bitmap drawn again reuses its image object. */
    private final Map<Bitmap, String> imageNames = new IdentityHashMap<Bitmap, String>();
    private final List<Bitmap> images = new ArrayList<Bitmap>();
    private String currentFont;

    public PDFWriter(int width, int height) {
        this.pageWidth = width;
        this.pageHeight = height;
        newPage();
    }

    public void newPage() {
        pages.add(new StringBuilder());
    }

    private StringBuilder page() {
        return pages.get(pages.size() - 1);
    }

    /** Font of the text added from now on, e.g. ("Type1", "Times-Roman"). */
    public void setFont(String subType, String baseFont) {
        String key = subType + "/" + baseFont;
        String name = fonts.get(key);
        if (name == null) {
            name = "F" + (fonts.size() + 1);
            fonts.put(key, name);
        }
        currentFont = name;
    }

    /** One line of text with its baseline starting at (left, bottom), in points. */
    public void addText(int left, int bottom, int size, String text) {
        if (text == null) {
            return;
        }
        if (currentFont == null) {
            setFont("Type1", "Helvetica");
        }
        page().append("BT\n/").append(currentFont).append(' ').append(size).append(" Tf\n")
                .append(left).append(' ').append(bottom).append(" Td\n(")
                .append(escape(text)).append(") Tj\nET\n");
    }

    /** Draws the bitmap as large as fits in the box, keeping its ratio, centred in the box. */
    public void addImageKeepRatio(int left, int bottom, int width, int height, Bitmap bitmap) {
        if (bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
            return;
        }
        String name = imageNames.get(bitmap);
        if (name == null) {
            name = "Im" + (images.size() + 1);
            imageNames.put(bitmap, name);
            images.add(bitmap);
        }
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        float x = left + (width - w) / 2;
        float y = bottom + (height - h) / 2;
        page().append("q\n").append(num(w)).append(" 0 0 ").append(num(h)).append(' ')
                .append(num(x)).append(' ').append(num(y)).append(" cm\n/")
                .append(name).append(" Do\nQ\n");
    }

    public String asString() {
        // Object numbers: 1 catalog, 2 page tree, 3 shared resources, then fonts, images, and a
        // page object followed by its content stream for each page.
        int firstFont = 4;
        int firstImage = firstFont + fonts.size();
        int firstPage = firstImage + images.size();
        int objectCount = firstPage + 2 * pages.size() - 1;

        StringBuilder out = new StringBuilder();
        int[] offsets = new int[objectCount + 1];
        out.append("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");

        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(i == 0 ? "" : " ").append(firstPage + 2 * i).append(" 0 R");
        }
        startObject(out, offsets, 1).append("<< /Type /Catalog /Pages 2 0 R >>\nendobj\n");
        startObject(out, offsets, 2).append("<< /Type /Pages /Kids [").append(kids)
                .append("] /Count ").append(pages.size()).append(" >>\nendobj\n");

        StringBuilder res = new StringBuilder("<< /ProcSet [/PDF /Text /ImageC] /Font <<");
        int n = firstFont;
        for (String name : fonts.values()) {
            res.append(" /").append(name).append(' ').append(n++).append(" 0 R");
        }
        res.append(" >> /XObject <<");
        for (int i = 0; i < images.size(); i++) {
            res.append(" /").append(imageNames.get(images.get(i))).append(' ')
                    .append(firstImage + i).append(" 0 R");
        }
        res.append(" >> >>");
        startObject(out, offsets, 3).append(res).append("\nendobj\n");

        n = firstFont;
        for (String key : fonts.keySet()) {
            int slash = key.indexOf('/');
            startObject(out, offsets, n++).append("<< /Type /Font /Subtype /")
                    .append(key.substring(0, slash)).append(" /BaseFont /")
                    .append(key.substring(slash + 1)).append(" /Encoding /WinAnsiEncoding >>\nendobj\n");
        }

        for (int i = 0; i < images.size(); i++) {
            Bitmap bitmap = images.get(i);
            String data = deflate(rgb(bitmap));
            startObject(out, offsets, firstImage + i)
                    .append("<< /Type /XObject /Subtype /Image /Width ").append(bitmap.getWidth())
                    .append(" /Height ").append(bitmap.getHeight())
                    .append(" /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode /Length ")
                    .append(data.length()).append(" >>\nstream\n").append(data)
                    .append("\nendstream\nendobj\n");
        }

        for (int i = 0; i < pages.size(); i++) {
            int pageObject = firstPage + 2 * i;
            startObject(out, offsets, pageObject)
                    .append("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 ").append(pageWidth)
                    .append(' ').append(pageHeight).append("] /Resources 3 0 R /Contents ")
                    .append(pageObject + 1).append(" 0 R >>\nendobj\n");
            String content = pages.get(i).toString();
            startObject(out, offsets, pageObject + 1).append("<< /Length ")
                    .append(content.length()).append(" >>\nstream\n").append(content)
                    .append("\nendstream\nendobj\n");
        }

        int xref = out.length();
        out.append("xref\n0 ").append(objectCount + 1).append("\n0000000000 65535 f \n");
        for (int i = 1; i <= objectCount; i++) {
            out.append(String.format("%010d 00000 n \n", offsets[i]));
        }
        out.append("trailer\n<< /Size ").append(objectCount + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return out.toString();
    }

    private static StringBuilder startObject(StringBuilder out, int[] offsets, int number) {
        offsets[number] = out.length();
        return out.append(number).append(" 0 obj\n");
    }

    /** Literal string body: backslash and parentheses escaped; chars past Latin-1 become '?'. */
    private static String escape(String text) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\\' || c == '(' || c == ')') {
                sb.append('\\').append(c);
            } else if (c == '\n') {
                sb.append("\\n");
            } else if (c == '\r') {
                sb.append("\\r");
            } else if (c > 255) {
                sb.append('?');
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    private static String num(float f) {
        return String.format(java.util.Locale.US, "%.2f", f);
    }

    /** The bitmap's pixels as RGB bytes, row by row from the top, blended onto white. */
    private static byte[] rgb(Bitmap bitmap) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] bytes = new byte[w * h * 3];
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int a = (p >>> 24) & 0xFF;
            for (int c = 0; c < 3; c++) {
                int v = (p >> (16 - 8 * c)) & 0xFF;
                bytes[i * 3 + c] = (byte) ((v * a + 255 * (255 - a)) / 255);
            }
        }
        return bytes;
    }

    private static String deflate(byte[] input) {
        Deflater deflater = new Deflater();
        deflater.setInput(input);
        deflater.finish();
        StringBuilder sb = new StringBuilder();
        byte[] buffer = new byte[4096];
        while (!deflater.finished()) {
            int len = deflater.deflate(buffer);
            for (int i = 0; i < len; i++) {
                sb.append((char) (buffer[i] & 0xFF));
            }
        }
        deflater.end();
        return sb.toString();
    }
}
