/*
 * Stand-in for PdfViewPager's FileUtil (served by no registry): only the file name of a URL, the
 * name RemotePDFViewPager saves a download under, which PDFPagerAdapter then opens.
 */
package es.voghdev.pdfviewpager.library.util;

public class FileUtil {

    /** Everything after the URL's last '/'. */
    public static String extractFileNameFromURL(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
