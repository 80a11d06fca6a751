/*
 * Keeps a page id in its arguments under "pageId"; the empty constructor stores none.
 */
package net.caldetra.mea.view.fragments;

/**
 * CMS custom page.
 */
public class GenericCustomPageFragment extends ScreenFragment {

    public GenericCustomPageFragment() {
    }

    public GenericCustomPageFragment(String pageId) {
        arguments().putString("pageId", pageId);
    }
}
