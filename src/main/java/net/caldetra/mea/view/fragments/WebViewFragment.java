/*
 * Browser screen; the url and whether to show navigation are stored as the arguments "url" and
 * "showNavigation".
 */
package net.caldetra.mea.view.fragments;

/**
 * In-app browser.
 */
public class WebViewFragment extends ScreenFragment {

    public WebViewFragment() {
    }

    public WebViewFragment(String url, boolean showNavigation) {
        arguments().putString("url", url);
        arguments().putBoolean("showNavigation", showNavigation);
    }
}
