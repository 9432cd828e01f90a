/*
 * Stand-in for AndroidPdfViewer's PDFView (a renderer: the served fork
 * com.github.mhiew:android-pdf-viewer needs the native pdfium engine, which can't load on the
 * JVM). fromStream gives a Configurator that keeps the settings the app gives it; load() reads
 * the stream on a background thread, checks that it is a PDF, counts its pages and answers on the
 * main thread through onLoad(nbPages) or onError(throwable). Pages are drawn as plain white
 * placeholders, one below the other.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;

import standin.PdfPages;

import java.io.IOException;
import java.io.InputStream;

/**
 * Of the Configurator's settings, only spacing, night mode and the two listeners take effect here;
 * swipe, double tap, default page, annotations, password, antialiasing, auto spacing, fit policy,
 * fit-each-page, snap and fling are stored and then ignored, unlike the library, which applies
 * them when it renders.
 */
public class PDFView extends RelativeLayout {

    private final Paint pagePaint = new Paint();
    private int pageCount;
    private int spacingPx;
    private boolean nightMode;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    /** Pages of the document loaded last; 0 before a load and after a failed one. */
    public int getPageCount() {
        return pageCount;
    }

    public Configurator fromStream(InputStream stream) {
        return new Configurator(stream);
    }

    private void loaded(Configurator configurator, int pages) {
        pageCount = pages;
        spacingPx = (int) (configurator.spacing * getResources().getDisplayMetrics().density);
        nightMode = configurator.nightMode;
        invalidate();
        if (configurator.onLoadCompleteListener != null) {
            configurator.onLoadCompleteListener.loadComplete(pages);
        }
    }

    private void failed(Configurator configurator, Throwable t) {
        pageCount = 0;
        invalidate();
        if (configurator.onErrorListener != null) {
            configurator.onErrorListener.onError(t);
        } else {
            Log.e("PDFView", "load pdf error", t);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(nightMode ? Color.BLACK : Color.LTGRAY);
        if (pageCount == 0 || getWidth() == 0) return;
        pagePaint.setColor(nightMode ? Color.DKGRAY : Color.WHITE);
        // Unlike the library, which sizes each page from the document's own page sizes and lets
        // the user scroll, every page here is the view's width times 1.414 (1080 px wide gives
        // 1527 px tall), drawn from the top, and nothing scrolls, so pages below the view's height
        // never show.
        float pageHeight = getWidth() * 1.414f;
        for (int i = 0; i < pageCount; i++) {
            float top = i * (pageHeight + spacingPx);
            if (top > getHeight()) break;
            canvas.drawRect(0, top, getWidth(), top + pageHeight, pagePaint);
        }
    }

    public class Configurator {

        private final InputStream stream;
        private boolean enableSwipe = true;
        private boolean swipeHorizontal;
        private boolean enableDoubletap = true;
        private int defaultPage;
        private boolean enableAnnotationRendering;
        private String password;
        private boolean enableAntialiasing = true;
        private int spacing;
        private boolean autoSpacing;
        private FitPolicy pageFitPolicy = FitPolicy.WIDTH;
        private boolean fitEachPage;
        private boolean pageSnap;
        private boolean pageFling;
        private boolean nightMode;
        private OnErrorListener onErrorListener;
        private OnLoadCompleteListener onLoadCompleteListener;

        private Configurator(InputStream stream) {
            this.stream = stream;
        }

        public Configurator enableSwipe(boolean enableSwipe) {
            this.enableSwipe = enableSwipe;
            return this;
        }

        public Configurator swipeHorizontal(boolean swipeHorizontal) {
            this.swipeHorizontal = swipeHorizontal;
            return this;
        }

        public Configurator enableDoubletap(boolean enableDoubletap) {
            this.enableDoubletap = enableDoubletap;
            return this;
        }

        public Configurator defaultPage(int defaultPage) {
            this.defaultPage = defaultPage;
            return this;
        }

        public Configurator enableAnnotationRendering(boolean annotationRendering) {
            this.enableAnnotationRendering = annotationRendering;
            return this;
        }

        public Configurator password(String password) {
            this.password = password;
            return this;
        }

        public Configurator enableAntialiasing(boolean antialiasing) {
            this.enableAntialiasing = antialiasing;
            return this;
        }

        public Configurator spacing(int spacing) {
            this.spacing = spacing;
            return this;
        }

        public Configurator autoSpacing(boolean autoSpacing) {
            this.autoSpacing = autoSpacing;
            return this;
        }

        public Configurator pageFitPolicy(FitPolicy pageFitPolicy) {
            this.pageFitPolicy = pageFitPolicy;
            return this;
        }

        public Configurator fitEachPage(boolean fitEachPage) {
            this.fitEachPage = fitEachPage;
            return this;
        }

        public Configurator pageSnap(boolean pageSnap) {
            this.pageSnap = pageSnap;
            return this;
        }

        public Configurator pageFling(boolean pageFling) {
            this.pageFling = pageFling;
            return this;
        }

        public Configurator nightMode(boolean nightMode) {
            this.nightMode = nightMode;
            return this;
        }

        public Configurator onError(OnErrorListener onErrorListener) {
            this.onErrorListener = onErrorListener;
            return this;
        }

        public Configurator onLoad(OnLoadCompleteListener onLoadCompleteListener) {
            this.onLoadCompleteListener = onLoadCompleteListener;
            return this;
        }

        /**
         * The stream is read at once, even before the view has a size, and an earlier load is not
         * cancelled, so its answer can arrive after this one's; the library instead waits for the
         * view's size and recycles the previous document first.
         */
        public void load() {
            Handler main = new Handler(Looper.getMainLooper());
            new Thread(() -> {
                try (InputStream in = stream) {
                    int pages = PdfPages.count(PdfPages.readAll(in));
                    main.post(() -> loaded(this, pages));
                } catch (IOException | RuntimeException e) {
                    main.post(() -> failed(this, e));
                }
            }, "PDFView-load").start();
        }
    }
}
