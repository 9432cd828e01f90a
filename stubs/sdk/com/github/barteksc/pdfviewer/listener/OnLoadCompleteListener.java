/*
 * Stand-in for AndroidPdfViewer's OnLoadCompleteListener: told the page count of a loaded document.
 */
package com.github.barteksc.pdfviewer.listener;

public interface OnLoadCompleteListener {

    void loadComplete(int nbPages);
}
