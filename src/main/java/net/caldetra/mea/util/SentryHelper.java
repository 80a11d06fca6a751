package net.caldetra.mea.util;

/**
 * Helpers for crash-report breadcrumbs.
 */
public class SentryHelper {

    /**
     * Collects the steps of one operation and joins them, one per line, into a single breadcrumb
     * message.
     */
    public static class BreadCrumbBuilder {

        private final StringBuilder mLines = new StringBuilder();

        public void add(String line) {
            if (mLines.length() > 0) {
                mLines.append('\n');
            }
            mLines.append(line);
        }

        public String build() {
            return mLines.toString();
        }
    }
}
