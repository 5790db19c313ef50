// Stand-in for the Baidu Location SDK's com.baidu.location.BDAbstractLocationListener (not served):
// receives each fix a LocationClient gets.
package com.baidu.location;

public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
