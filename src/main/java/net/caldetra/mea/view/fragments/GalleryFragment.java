/*
 * The empty constructor is for system re-creation; the other one stores its string under "data".
 */
package net.caldetra.mea.view.fragments;

/**
 * Photo gallery.
 */
public class GalleryFragment extends ScreenFragment {

    public GalleryFragment() {
    }

    public GalleryFragment(String data) {
        arguments().putString("data", data);
    }
}
