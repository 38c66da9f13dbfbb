// Stand-in for the Baidu location SDK's LocationClient: reports the last position Android's own
// LocationManager knows, on the main thread, on start()/requestLocation() and every scanSpan ms
// while started. No address lookup, no bd09ll conversion.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started = false;

    private final Runnable once = new Runnable() {
        @Override
        public void run() {
            report();
        }
    };

    private final Runnable scan = new Runnable() {
        @Override
        public void run() {
            report();
            // Any positive span repeats here, while the Baidu SDK treats spans under 1000 ms as a
            // single fix.
            if (option.scanSpan > 0) handler.postDelayed(this, option.scanSpan);
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        if (started) return;
        started = true;
        handler.post(scan);
    }

    public void requestLocation() {
        handler.post(once);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(scan);
        handler.removeCallbacks(once);
    }

    void report() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location last = null;
        for (String provider : locationManager.getAllProviders()) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (last == null || location.getTime() > last.getTime())) last = location;
        }
        // No fix means no callback here, whereas the Baidu SDK still calls back with an error
        // location type.
        if (last == null) return;
        BDLocation bdLocation = new BDLocation(last.getLatitude(), last.getLongitude());
        for (BDLocationListener listener : listeners) listener.onReceiveLocation(bdLocation);
    }
}
