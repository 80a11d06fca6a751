package net.caldetra.mea.model.refac.beacon

/** Body of the beacon tracking call: a region of [uuid] was entered or left by the user or device [token]. */
class BeaconTracking(val uuid: String, val type: Type) {

    var token: String? = null

    enum class Type {
        ENTER,
        LEAVE
    }
}
