/*
 * A factory that puts a document id and a file name into the screen's argument bundle, under the
 * keys "documentId" and "fileName".
 */
package net.caldetra.mea.view.fragments;

/**
 * Cached PDF document viewer.
 */
public class CachedPdfFragment extends ScreenFragment {

    public static CachedPdfFragment newInstance(long documentId, String fileName) {
        CachedPdfFragment fragment = new CachedPdfFragment();
        fragment.arguments().putLong("documentId", documentId);
        fragment.arguments().putString("fileName", fileName);
        return fragment;
    }
}
