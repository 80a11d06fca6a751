package net.caldetra.mea.view.fragments;

/**
 * Product list with beacon proximity.
 */
public class ProductsFragment extends ScreenFragment {

    public interface RangingCallback {
        void callback(boolean near);
    }
}
