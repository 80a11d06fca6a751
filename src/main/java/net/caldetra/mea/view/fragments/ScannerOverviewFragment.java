package net.caldetra.mea.view.fragments;

/**
 * Lead and favourite QR scanner.
 */
public class ScannerOverviewFragment extends ScreenFragment {
}
