/*
 * Covers two helpers: NetWorkUtil's classification of the active network, and PBOCUtil.enumTag's
 * listing of the tags in a hex-encoded TLV string. The network case fakes a connected mobile LTE
 * link through Robolectric's shadows of ConnectivityManager and TelephonyManager.
 */
package com.zalreria.fpaas.common.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class NetWorkAndPBOCUtilTest {

  @Test
  public void anLteLinkIsFast() {
    Application app = RuntimeEnvironment.getApplication();
    NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE,
        TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
    // newInstance takes no type name, so the name is set by reflection for any code that reads
    // getTypeName.
    ReflectionHelpers.setField(info, "mTypeName", "MOBILE");
    shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    // The NetworkInfo subtype and the TelephonyManager type both report LTE, so the result holds
    // whichever source NetWorkUtil reads.
    shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
    // An LTE link is expected to land in the combined 3G/4G bucket.
    assertEquals(NetWorkUtil.NETWORK_TYPE_3G_4G, NetWorkUtil.getNetworkTypeName(app));
  }

  // a constructed tag 70 holding 9F02 (6 bytes) and 5A (1 byte), then 9F10 with a long-form length
  @Test
  public void enumTagSkipsValuesAndListsNestedTags() {
    // Tags come back in the order they appear, with the constructed tag first and its nested tags
    // after it; value bytes are skipped and never read as tags.
    assertEquals(List.of("70", "9F02", "5A", "9F10"), new PBOCUtil().enumTag("700C9F02060000000001005A01129F108101AA"));
  }
}
