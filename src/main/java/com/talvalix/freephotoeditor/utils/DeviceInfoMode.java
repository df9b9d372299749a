/*
 * Reports device state: whether any network is a VPN, whether developer options or USB debugging
 * are on in the global settings, and the SIM state. Each check reads through the context given at
 * construction and passes its result to LogUtil.info before returning it.
 */
package com.talvalix.freephotoeditor.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.provider.Settings;
import android.telephony.TelephonyManager;

public class DeviceInfoMode {

    /**
     * Supplies the system services and content resolver for every check, and is held for the
     * object's lifetime.
     */
    Context context;

    //判断设备信息
    public DeviceInfoMode(Context context) {
        this.context = context;
    }

    //判断是否开启VPN
    public boolean isVpnMode() {
        // A null manager skips the loop, so the method then returns false.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean vpnBoolean = false;
        if (connectivityManager != null) {
            Network[] networkList = connectivityManager.getAllNetworks();
            for (int i = 0; i < networkList.length; i++) {
                Network network = networkList[i];
                // A network whose capabilities come back null counts as non-VPN. The loop stops at
                // the first VPN transport, so one VPN among several networks gives true.
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                boolean isVpn = networkCapabilities != null && networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN);
                if (isVpn) {
                    vpnBoolean = true;
                    break;
                }
            }
        }
        LogUtil.info("vpnBoolean = " + vpnBoolean);
        return vpnBoolean;
    }

    //判断是否打开开发者模式
    public boolean isDeveloperMode() {
        ContentResolver cv = context.getContentResolver();
        boolean developerBoolean = false;
        // Default 0 makes a missing setting read as off; only the exact value 1 counts as enabled.
        if (Settings.Global.getInt(cv, Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 0) == 1) {
            developerBoolean = true;
        }
        LogUtil.info("developerBoolean = " + developerBoolean);
        return developerBoolean;
    }

    //判断是否打开开发者USB调试模式
    public boolean isDeveloperUsbMode() {
        ContentResolver cv = context.getContentResolver();
        boolean developerUsbBoolean = false;
        // Same rule as developer mode: the ADB setting must equal 1, and an absent setting reads
        // as 0.
        if (Settings.Global.getInt(cv, Settings.Global.ADB_ENABLED, 0) == 1) {
            developerUsbBoolean = true;
        }
        LogUtil.info("developerUsbBoolean = " + developerUsbBoolean);
        return developerUsbBoolean;
    }

    //判断SIM卡状态
    public boolean isHaveSIM() {
        TelephonyManager mTelephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // True means the state is SIM_STATE_ABSENT, that is, no SIM card is present; any other
        // state, including unknown or locked, gives false.
        boolean simStateBoolean = (mTelephonyManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT);
        LogUtil.info("simStateBoolean = " + simStateBoolean);
        return simStateBoolean;
    }

}
