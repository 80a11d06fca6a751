package net.caldetra.mea.network.core

/**
 * How a running call is shown: NOTIFICATION loads in the background and leaves the screen usable,
 * VIEW covers the screen with the loading screen until the call is answered.
 */
enum class eLoadingType {
    NOTIFICATION,
    VIEW
}
