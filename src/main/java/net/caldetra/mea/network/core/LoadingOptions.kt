package net.caldetra.mea.network.core

/**
 * What NetworkListener.onLoading is asked to show; `LoadingOptions()` is the blocking loading screen.
 */
class LoadingOptions(val loadingType: eLoadingType = eLoadingType.VIEW)
