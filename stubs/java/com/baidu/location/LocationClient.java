/*
 * Stand-in for Baidu's location SDK (a device service, not served): takes its fix from Android's
 * LocationManager (network provider, as in Battery_Saving mode) and reports it to the listeners.
 * The coordinates are passed on as Android gives them; no address lookup is made.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final LocationManager manager;
    private final List<BDAbstractLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private final LocationListener report = this::report;

    public LocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDAbstractLocationListener listener) {
        listeners.add(listener);
    }

    @SuppressWarnings("MissingPermission")
    public void start() {
        String provider = LocationManager.NETWORK_PROVIDER;
        manager.requestLocationUpdates(provider, option.scanSpan, 0, report, Looper.getMainLooper());
        Location last = manager.getLastKnownLocation(provider);
        if (last != null) {
            report(last);
        }
    }

    private void report(Location location) {
        for (BDAbstractLocationListener listener : listeners) {
            listener.onReceiveLocation(new BDLocation(location));
        }
    }
}
