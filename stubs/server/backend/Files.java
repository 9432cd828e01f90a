/*
 * Stand-in for the app's backend server (not part of the app): the files it serves. It makes
 * plain placeholders itself: PNG images of the size named in the file name ("-750x4200"), MP4
 * stubs for videos (a container header only, not playable), and real PDF documents with one
 * page per 36 lines of text. It also reads multipart uploads.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Files {

    private static final int LINES_PER_PAGE = 36;
    private static final Pattern SIZE = Pattern.compile("-(\\d{1,4})x(\\d{1,4})$");

    private Files() {
    }

    /** A PNG of the size at the end of the name ("intro-90-750x4200"), 200x200 otherwise. */
    static byte[] png(String name) {
        int width = 200;
        int height = 200;
        Matcher m = SIZE.matcher(name);
        if (m.find()) {
            width = Math.max(1, Integer.parseInt(m.group(1)));
            height = Math.max(1, Integer.parseInt(m.group(2)));
        }
        // Light bands 200 px high, so slices of a long image can be told apart.
        int tint = Math.abs(name.hashCode());
        byte[] row = new byte[1 + width * 3];
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(pixels)) {
            for (int y = 0; y < height; y++) {
                boolean dark = (y / 200) % 2 == 1;
                for (int x = 0; x < width; x++) {
                    row[1 + x * 3] = (byte) (dark ? 200 : 235);
                    row[2 + x * 3] = (byte) (dark ? 215 : 240 - tint % 20);
                    row[3 + x * 3] = (byte) (dark ? 235 : 250);
                }
                out.write(row);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] header = new byte[13];
        putInt(header, 0, width);
        putInt(header, 4, height);
        header[8] = 8; // bit depth
        header[9] = 2; // RGB
        chunk(png, "IHDR", header);
        chunk(png, "IDAT", pixels.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] length = new byte[4];
        putInt(length, 0, data.length);
        out.writeBytes(length);
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        out.writeBytes(typeBytes);
        out.writeBytes(data);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        byte[] sum = new byte[4];
        putInt(sum, 0, (int) crc.getValue());
        out.writeBytes(sum);
    }

    private static void putInt(byte[] b, int at, int v) {
        b[at] = (byte) (v >>> 24);
        b[at + 1] = (byte) (v >>> 16);
        b[at + 2] = (byte) (v >>> 8);
        b[at + 3] = (byte) v;
    }

    /** An MP4 container header ("ftyp") with a "free" box naming the video; no media. */
    static byte[] mp4(String name) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] size = new byte[4];
        putInt(size, 0, 24);
        out.writeBytes(size);
        out.writeBytes("ftypisom".getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(new byte[]{0, 0, 2, 0});
        out.writeBytes("isommp41".getBytes(StandardCharsets.US_ASCII));
        byte[] text = name.getBytes(StandardCharsets.UTF_8);
        putInt(size, 0, 8 + text.length);
        out.writeBytes(size);
        out.writeBytes("free".getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(text);
        return out.toByteArray();
    }

    /**
     * A PDF of the title and the lines, LINES_PER_PAGE lines a page (at least one page), in the
     * standard Chinese font STSong-Light, so Chinese text shows in any reader.
     */
    static byte[] pdf(String title, List<String> lines) {
        List<List<String>> pages = new ArrayList<>();
        for (int i = 0; i < lines.size() || pages.isEmpty(); i += LINES_PER_PAGE) {
            pages.add(lines.subList(i, Math.min(lines.size(), i + LINES_PER_PAGE)));
        }
        int n = pages.size();
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < n; i++) kids.append(5 + 2 * i).append(" 0 R ");
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + n + " >>");
        objects.add("<< /Type /Font /Subtype /Type0 /BaseFont /STSong-Light /Encoding /UniGB-UCS2-H"
                + " /DescendantFonts [4 0 R] >>");
        objects.add("<< /Type /Font /Subtype /CIDFontType0 /BaseFont /STSong-Light"
                + " /CIDSystemInfo << /Registry (Adobe) /Ordering (GB1) /Supplement 2 >>"
                + " /FontDescriptor << /Type /FontDescriptor /FontName /STSong-Light /Flags 6"
                + " /FontBBox [-25 -254 1000 880] /ItalicAngle 0 /Ascent 880 /Descent -120"
                + " /CapHeight 880 /StemV 93 >> >>");
        for (int i = 0; i < n; i++) {
            StringBuilder text = new StringBuilder("BT /F1 16 Tf 50 790 Td ");
            text.append(hex(title)).append(" Tj /F1 11 Tf 0 -28 Td 16 TL ");
            for (String line : pages.get(i)) text.append(hex(line)).append(" Tj T* ");
            text.append("ET BT /F1 9 Tf 50 40 Td ")
                    .append(hex((i + 1) + " / " + n)).append(" Tj ET");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842]"
                    + " /Resources << /Font << /F1 3 0 R >> >> /Contents " + (6 + 2 * i) + " 0 R >>");
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "\nendstream");
        }
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> offsets = new ArrayList<>();
        for (int i = 0; i < objects.size(); i++) {
            offsets.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) pdf.append(String.format("%010d 00000 n \n", offset));
        pdf.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        // Every character above is ASCII (text goes as hex), so the offsets are byte offsets.
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** Pads the lines so that what is added next starts a new page. */
    static void newPage(List<String> lines) {
        while (lines.size() % LINES_PER_PAGE != 0) lines.add("");
    }

    private static String hex(String text) {
        StringBuilder sb = new StringBuilder("<");
        for (char c : text.toCharArray()) sb.append(String.format("%04X", (int) c));
        return sb.append('>').toString();
    }

    /** One part of a multipart/form-data body. */
    static final class Part {
        String name = "";
        String fileName = "";
        String contentType = "application/octet-stream";
        byte[] bytes;
    }

    /** The part with that name of a multipart/form-data body, or null. */
    static Part multipart(String contentType, byte[] body, String partName) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType == null ? "" : contentType);
        if (!m.find()) return null;
        byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(body, delimiter, 0);
        while (at >= 0) {
            int headerStart = at + delimiter.length + 2; // past the delimiter's CRLF
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, delimiter, headerStart);
            if (headerEnd < 0 || next < 0) return null;
            Part part = new Part();
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            for (String line : headers.split("\r\n")) {
                String lower = line.toLowerCase();
                if (lower.startsWith("content-disposition:")) {
                    Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(line);
                    if (name.find()) part.name = name.group(1);
                    Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(line);
                    if (file.find()) part.fileName = file.group(1);
                } else if (lower.startsWith("content-type:")) {
                    part.contentType = line.substring("content-type:".length()).trim();
                }
            }
            if (part.name.equals(partName)) {
                int from = headerEnd + 4;
                int to = next - 2; // the CRLF before the next delimiter
                part.bytes = java.util.Arrays.copyOfRange(body, from, Math.max(from, to));
                return part;
            }
            at = next;
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
