package net.caldetra.mea.util;

import android.text.Layout;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import net.caldetra.mea.controll.ViewController;

/**
 * Movement method for HTML text: a tapped link opens through ViewController, in the in-app web
 * view or, after openUrlExtern(true), in the browser.
 */
public class LinkToWebView extends LinkMovementMethod {

    private boolean mOpenUrlExtern;

    /**
     * The fragment change itself goes through ViewController, which holds the activity's fragment
     * manager.
     */
    public LinkToWebView(FragmentManager fragmentManager) {
        super();
    }

    public void openUrlExtern(boolean extern) {
        mOpenUrlExtern = extern;
    }

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            URLSpan[] links = buffer.getSpans(offset, offset, URLSpan.class);
            if (links.length > 0) {
                ViewController.getInstance().changeFragment(links[0].getURL(), mOpenUrlExtern, false, true);
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }
}
