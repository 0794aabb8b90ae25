/* Stand-in for the Baidu location SDK (not served by any registry): the callback a LocationClient
   calls on the main looper with each fix. */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);

    void onReceivePoi(BDLocation location);
}
