/*
 * Document list screen built through newInstance, which stores the display mode as its enum
 * constant name.
 */
package net.caldetra.mea.view.fragments.documents;

import net.caldetra.mea.model.refac.documents.EDocumentDisplay;
import net.caldetra.mea.view.fragments.ScreenFragment;

/**
 * Document list.
 */
public class DocumentsFragment extends ScreenFragment {

    public static DocumentsFragment newInstance(EDocumentDisplay display) {
        DocumentsFragment fragment = new DocumentsFragment();
        // A null display throws here, as name() is called on it.
        fragment.arguments().putString("display", display.name());
        return fragment;
    }
}
