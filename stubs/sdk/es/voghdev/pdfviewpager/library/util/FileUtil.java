/*
 * Stand-in for PdfViewPager's FileUtil (es.voghdev.pdfviewpager:library, served by no registry):
 * only the file name a remote PDF is saved under, the URL's part after its last '/'.
 */
package es.voghdev.pdfviewpager.library.util;

public class FileUtil {

    public static String extractFileNameFromURL(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
