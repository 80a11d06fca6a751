package net.caldetra.mea.view.fragments;

/**
 * A single gallery picture; a link must name the picture.
 */
public class PictureFragment extends ScreenFragment {

    @Override
    public boolean initDeepLinkParams(String deepLink) {
        super.initDeepLinkParams(deepLink);
        return deepLink.matches(".*/\\d+");
    }
}
