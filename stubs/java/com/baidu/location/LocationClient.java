/* Stand-in for Baidu's location SDK (device, not served): reports Android's network fix as it is, with no address. */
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
    private final LocationListener reporter = this::report;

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
        // Unlike Baidu's client, which locates once when the span is 0, this asks Android's
        // network provider for repeated updates at that interval.
        manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, option.scanSpan, 0, reporter, Looper.getMainLooper());
    }

    public void stop() {
        manager.removeUpdates(reporter);
    }

    private void report(Location location) {
        for (BDAbstractLocationListener listener : listeners) {
            listener.onReceiveLocation(new BDLocation(location));
        }
    }
}
