/*
 * Base screen that keeps its inputs in the fragment arguments and renders them as a plain
 * key-value text list. Subclass constructors and factories write through arguments(), which
 * creates the bundle on first use, and setArguments merges later bundles into it. On each start
 * the title is set from getName.
 */
package net.caldetra.mea.view.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.caldetra.mea.util.Utils;

import java.util.Arrays;

/**
 * A screen that keeps what it was opened with in its arguments, shows them, and shows its name as
 * title (its class name when it has none).
 */
public abstract class ScreenFragment extends MeaFragment {

    private String mName;

    @Override
    public String getName() {
        // A null or empty name falls back to the class name with "Fragment" removed:
        // NewsDetailsFragment gives NewsDetails.
        if (mName == null || mName.isEmpty()) {
            return getClass().getSimpleName().replace("Fragment", "");
        }
        return mName;
    }

    @Override
    public void setName(String name) {
        mName = name;
    }

    /**
     * Arguments set after construction are added to those the constructor stored.
     */
    @Override
    public void setArguments(Bundle arguments) {
        Bundle current = getArguments();
        // New keys overwrite equal keys in the current bundle; a null argument, or no current
        // bundle, goes to the superclass, so null clears them.
        if (current != null && arguments != null && current != arguments) {
            current.putAll(arguments);
        } else {
            super.setArguments(arguments);
        }
    }

    protected Bundle arguments() {
        if (getArguments() == null) {
            setArguments(new Bundle());
        }
        return getArguments();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(requireContext());
        int padding = (int) Utils.convertDpToPixel(16f);
        text.setPadding(padding, padding, padding, padding);
        text.setBackgroundColor(mColors.getBackgroundColor());
        text.setTextColor(mColors.getFontColor());
        StringBuilder content = new StringBuilder();
        Bundle arguments = getArguments();
        if (arguments != null) {
            // String arrays are spelled out, e.g. categories: [a, b]; any other value, null
            // included, goes through String.valueOf.
            for (String key : arguments.keySet()) {
                Object value = arguments.get(key);
                content.append(key).append(": ")
                        .append(value instanceof String[] ? Arrays.toString((String[]) value) : String.valueOf(value))
                        .append('\n');
            }
        }
        text.setText(content);
        return text;
    }

    @Override
    public void onStart() {
        super.onStart();
        setTitle(getName());
    }
}
