package net.caldetra.mea.interfaces;

import org.altbeacon.beacon.Region;

/**
 * Told when a monitored beacon region is entered or left.
 */
public interface BeaconRegionListener {
    void onEnter(Region region);

    void onExit(Region region);

    void onInvalidRegion(Region region);
}
