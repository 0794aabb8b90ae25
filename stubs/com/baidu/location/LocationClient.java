/* Stand-in for the Baidu location SDK (not served by any registry): the device's location client.
   start() and requestLocation() each deliver one fix to the registered listeners on the main looper,
   as long as the client is still started when it runs. The fix is read from the System properties
   location.latitude, location.longitude, location.radius (metres), location.city and
   location.address, defaulting to 39.9087, 116.3975, 0, 北京市 and the city. */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private LocationClientOption option;
    private boolean started;

    public LocationClient(Context context) {
        this.context = context;
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
        postFix();
    }

    public void stop() {
        started = false;
        handler.removeCallbacksAndMessages(null);
    }

    public void requestLocation() {
        if (started) {
            postFix();
        }
    }

    private void postFix() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation location = currentFix();
                for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                    if (started) {
                        listener.onReceiveLocation(location);
                    }
                }
            }
        });
    }

    private static BDLocation currentFix() {
        String city = System.getProperty("location.city", "北京市");
        return new BDLocation(
                Double.parseDouble(System.getProperty("location.latitude", "39.9087")),
                Double.parseDouble(System.getProperty("location.longitude", "116.3975")),
                Float.parseFloat(System.getProperty("location.radius", "0")),
                city,
                System.getProperty("location.address", city));
    }
}
