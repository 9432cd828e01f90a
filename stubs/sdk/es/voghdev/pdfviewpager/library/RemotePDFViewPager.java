/*
 * Stand-in for PdfViewPager's RemotePDFViewPager (es.voghdev.pdfviewpager:library, served by no
 * registry): a ViewPager that downloads the PDF at the URL, on a background thread, into the app's
 * cache directory under the URL's last path segment, and reports to its listener on the main
 * thread: progress while bytes arrive, then success with the file's path, or failure.
 */
package es.voghdev.pdfviewpager.library;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import es.voghdev.pdfviewpager.library.remote.DownloadFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

public class RemotePDFViewPager extends ViewPager {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public RemotePDFViewPager(Context context, String pdfUrl, DownloadFile.Listener listener) {
        super(context);
        new Thread(() -> download(context, pdfUrl, listener), "RemotePDFViewPager").start();
    }

    private void download(Context context, String pdfUrl, DownloadFile.Listener listener) {
        try {
            String name = Uri.parse(pdfUrl).getLastPathSegment();
            if (name == null || name.isEmpty()) {
                throw new IOException("no file name in URL: " + pdfUrl);
            }
            File destination = new File(context.getCacheDir(), name);
            URLConnection connection = new URL(pdfUrl).openConnection();
            int total = connection.getContentLength();
            try (InputStream in = connection.getInputStream();
                 OutputStream out = new FileOutputStream(destination)) {
                byte[] buffer = new byte[8192];
                int done = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    final int progress = done;
                    mainHandler.post(() -> listener.onProgressUpdate(progress, total));
                }
            }
            mainHandler.post(() -> listener.onSuccess(pdfUrl, destination.getAbsolutePath()));
        } catch (Exception e) {
            mainHandler.post(() -> listener.onFailure(e));
        }
    }
}
