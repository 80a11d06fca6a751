package net.caldetra.mea.interfaces;

/**
 * Convention state listeners.
 */
public interface ConventionListener {
    interface ConventionState {
    }
}
