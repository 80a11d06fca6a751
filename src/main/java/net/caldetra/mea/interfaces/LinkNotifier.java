package net.caldetra.mea.interfaces;

/**
 * Told when an external link cannot be opened.
 */
public interface LinkNotifier {
    void invalidLink(String link, Exception ex);
}
