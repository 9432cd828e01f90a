/*
 * Shared by the two PDF stand-ins (es.voghdev.pdfviewpager and com.github.barteksc.pdfviewer),
 * not a class of either library: checks that bytes are a PDF (a "%PDF-" header within the first
 * 1024 bytes) and counts its pages, from the /Count of the page tree or else the /Type /Page
 * objects, looking into Flate-compressed streams (object streams) as well.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public final class PdfPages {

    private static final Pattern STREAM = Pattern.compile("(?<!end)stream\\r?\\n");
    private static final Pattern PAGES_COUNT = Pattern.compile("/Type\\s*/Pages\\b[^>]*?/Count\\s+(\\d+)|/Count\\s+(\\d+)[^>]*?/Type\\s*/Pages\\b");
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![a-zA-Z])");

    private PdfPages() {
    }

    public static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Number of pages of the PDF in bytes; IOException when it is not a PDF or has no page. */
    public static int count(byte[] bytes) throws IOException {
        // Pages are counted by pattern matching alone here, so a damaged file with a header and a
        // page count passes, where the real viewers' PDF renderers would fail.
        String head = new String(bytes, 0, Math.min(bytes.length, 1024), StandardCharsets.ISO_8859_1);
        if (!head.contains("%PDF-")) {
            throw new IOException("not a PDF document");
        }
        String raw = new String(bytes, StandardCharsets.ISO_8859_1);
        StringBuilder text = new StringBuilder(raw);
        Matcher stream = STREAM.matcher(raw);
        while (stream.find()) {
            int end = raw.indexOf("endstream", stream.end());
            if (end < 0) break;
            text.append('\n').append(inflate(bytes, stream.end(), end));
        }
        int pages = 0;
        Matcher count = PAGES_COUNT.matcher(text);
        while (count.find()) {
            String value = count.group(1) != null ? count.group(1) : count.group(2);
            pages = Math.max(pages, Integer.parseInt(value));
        }
        if (pages == 0) {
            Matcher page = PAGE.matcher(text);
            while (page.find()) {
                pages++;
            }
        }
        if (pages == 0) {
            throw new IOException("PDF document has no pages");
        }
        return pages;
    }

    private static String inflate(byte[] bytes, int from, int to) {
        Inflater inflater = new Inflater();
        inflater.setInput(bytes, from, to - from);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buffer);
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) break;
                out.write(buffer, 0, n);
            }
        } catch (DataFormatException e) {
            return "";
        } finally {
            inflater.end();
        }
        return new String(out.toByteArray(), StandardCharsets.ISO_8859_1);
    }
}
