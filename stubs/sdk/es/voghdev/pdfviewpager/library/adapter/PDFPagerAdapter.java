/*
 * Stand-in for PdfViewPager's PDFPagerAdapter (a renderer; served by no registry): one page view
 * per page counted in the PDF file (an absolute path, or a file name in the app's cache directory,
 * where RemotePDFViewPager saves). The page views are plain placeholders showing the page number;
 * a file that can't be read as a PDF gives no pages.
 */
package es.voghdev.pdfviewpager.library.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import standin.PdfPages;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class PDFPagerAdapter extends PagerAdapter {

    private final Context context;
    private final int pageCount;

    public PDFPagerAdapter(Context context, String pdfPath) {
        this.context = context;
        this.pageCount = countPages(context, pdfPath);
    }

    private static int countPages(Context context, String pdfPath) {
        if (pdfPath == null) return 0;
        File file = new File(pdfPath);
        if (!file.isFile()) {
            file = new File(context.getCacheDir(), pdfPath);
        }
        try (InputStream in = new FileInputStream(file)) {
            return PdfPages.count(PdfPages.readAll(in));
        } catch (IOException e) {
            return 0;
        }
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    /**
     * Shows only the page number as text, whereas PdfViewPager's adapter renders each page as an
     * image.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        TextView page = new TextView(context);
        page.setGravity(Gravity.CENTER);
        page.setBackgroundColor(Color.WHITE);
        page.setText((position + 1) + " / " + pageCount);
        container.addView(page, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
