/*
 * Wraps the phone's WifiManager in one shared instance that holds the application context.
 * setContext must run before any method that reads mContext: register, isWifiEnable, enableWIfi,
 * setOpenWIfi, getCurrentWifiSSID, getWifiList and connectWifi. Otherwise getWifiManager
 * dereferences null. register and unregister manage one broadcast receiver, which reacts only to
 * the disabled state. The SSID, scan and connect helpers call the system service each time and
 * keep no state of their own.
 */
package com.pridadex.dashcam.Manager;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton over the phone's WifiManager. While registered, Wi-Fi being switched off posts
 * BUS_WIFI_DISCNN_TIP.
 */
public class WIFIManager {
    /**
     * Created on first use; getInstance is synchronized, so concurrent first calls still create a
     * single object.
     */
    private static WIFIManager mManager;
    private Context mContext;
    /**
     * The context the receiver is registered on, or null while unregistered; unregister uses it
     * even if setContext has since replaced mContext.
     */
    private Context mRegContext;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as WIFI_STATE_UNKNOWN; that state, like enabling, enabled and
            // disabling, posts nothing.
            int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            if (state == WifiManager.WIFI_STATE_DISABLED) {
                EventBusManager.getInstance().postMessage(EventBusManager.BUS_WIFI_DISCNN_TIP);
            }
        }
    };

    public static synchronized WIFIManager getInstance() {
        if (null == mManager) {
            mManager = new WIFIManager();
        }
        return mManager;
    }

    public WIFIManager setContext(Context context) {
        // Only the application context is stored, so an activity passed in is not kept alive by
        // this singleton.
        mContext = context.getApplicationContext();
        return this;
    }

    public void register() {
        // Unregistering first means a second register call leaves one registration rather than
        // two.
        unregister();
        mRegContext = mContext;
        mRegContext.registerReceiver(mReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
    }

    public void unregister() {
        if (mRegContext != null) {
            // unregisterReceiver throws for a receiver that is not registered; clearing
            // mRegContext makes a repeated unregister do nothing.
            mRegContext.unregisterReceiver(mReceiver);
            mRegContext = null;
        }
    }

    public void setOpenWIfi() {
        if (!isWifiEnable()) {
            enableWIfi(true);
        }
    }

    public boolean isWifiEnable() {
        return getWifiManager(mContext).isWifiEnabled();
    }

    public void enableWIfi(boolean enable) {
        getWifiManager(mContext).setWifiEnabled(enable);
    }

    /**
     * The connected SSID without its quotes, or "" when there is none.
     */
    public String getSSID(Context context) {
        WifiInfo info = getWifiManager(context).getConnectionInfo();
        String ssid = (info == null) ? null : info.getSSID();
        // A null or empty SSID and the "<unknown ssid>" placeholder all become "".
        if (TextUtils.isEmpty(ssid) || "<unknown ssid>".equals(ssid)) return "";
        // The length check keeps a lone quote character, which both starts and ends the string,
        // from reaching substring(1, 0). Example: a quoted CAM becomes CAM.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public String getCurrentWifiSSID() {
        return getSSID(mContext);
    }

    public List<ScanResult> getWifiList() {
        WifiManager wifiManager = getWifiManager(mContext);
        // startScan only requests a scan, so getScanResults may return the results of an earlier
        // scan.
        wifiManager.startScan();
        List<ScanResult> list = wifiManager.getScanResults();
        return (list == null) ? new ArrayList<ScanResult>() : list;
    }

    /**
     * An empty password connects to an open network, otherwise WPA/WPA2-PSK.
     */
    public void connectWifi(String ssid, String pwd) {
        WifiManager wifiManager = getWifiManager(mContext);
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration takes text SSIDs and keys wrapped in double quotes, e.g. CAM becomes
        // "CAM".
        config.SSID = "\"" + ssid + "\"";
        if (TextUtils.isEmpty(pwd)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            config.preSharedKey = "\"" + pwd + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        int netId = wifiManager.addNetwork(config);
        // addNetwork returns -1 on failure; the method then logs and returns without enabling or
        // reconnecting.
        if (netId == -1) {
            Log.e("wifi", "addNetwork failed: " + ssid);
            return;
        }
        // Passing true asks the system to disable the other configured networks, so the phone
        // moves to this one.
        wifiManager.enableNetwork(netId, true);
        wifiManager.reconnect();
    }

    private static WifiManager getWifiManager(Context context) {
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }
}
