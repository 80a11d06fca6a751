package net.caldetra.mea.view.fragments.geofencing.navigation

import android.os.Parcel
import android.os.Parcelable
import net.caldetra.mea.model.greenDao.Geofences

data class GeoItem(
        val latitude: Double,
        val longitude: Double
) : Parcelable {
    /**
     * Write order must match the read order in createFromParcel: latitude first, then longitude.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.apply {
            writeDouble(latitude)
            writeDouble(longitude)
        }
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<GeoItem> {
            override fun createFromParcel(parcel: Parcel): GeoItem {
                return GeoItem(parcel.readDouble(), parcel.readDouble())
            }

            override fun newArray(size: Int): Array<GeoItem?> {
                return arrayOfNulls(size)
            }
        }

        /**
         * Keeps the input order; an empty list gives an empty ArrayList, the type Bundle
         * parcelable-list APIs take.
         */
        fun from(geofences: List<Geofences>): ArrayList<GeoItem> {
            return ArrayList(geofences.map(::from))
        }

        fun from(geofence: Geofences): GeoItem {
            return GeoItem(geofence.latitude, geofence.longitude)
        }
    }
}
