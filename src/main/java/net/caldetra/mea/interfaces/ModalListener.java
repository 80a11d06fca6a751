package net.caldetra.mea.interfaces;

/**
 * Lifecycle of a screen shown as a modal.
 */
public interface ModalListener {
    void onModalIsReady();

    void onModalIsClosed();
}
