/* Stand-in for Baidu's location listener (device service, not served). */
package com.baidu.location;

public abstract class BDAbstractLocationListener {

    public abstract void onReceiveLocation(BDLocation location);
}
