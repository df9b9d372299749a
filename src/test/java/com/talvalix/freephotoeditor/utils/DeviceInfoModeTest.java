/*
 * Robolectric tests of DeviceInfoMode's checks. Each test reads a check, changes the matching
 * system state through Robolectric shadows or Settings.Global, and reads the check again.
 */
package com.talvalix.freephotoeditor.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.talvalix.freephotoeditor.LCAppcation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoModeTest {
    private final Context context = LCAppcation.getInstance();
    private final DeviceInfoMode mode = new DeviceInfoMode(context);

    @Test
    public void aVpnNetworkIsSeen() {
        assertFalse(mode.isVpnMode());
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        // The VPN transport is set on the capabilities of the current active network, the network
        // the check is expected to look at.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), vpn);
        assertTrue(mode.isVpnMode());
    }

    @Test
    public void developerModeAndUsbDebuggingFollowTheirSettings() {
        assertFalse(mode.isDeveloperMode());
        assertFalse(mode.isDeveloperUsbMode());
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.DEVELOPMENT_SETTINGS_ENABLED, 1);
        assertTrue(mode.isDeveloperMode());
        // Developer options alone leave the USB check false; only ADB_ENABLED turns it on.
        assertFalse(mode.isDeveloperUsbMode());
        Settings.Global.putInt(context.getContentResolver(), Settings.Global.ADB_ENABLED, 1);
        assertTrue(mode.isDeveloperUsbMode());
    }

    @Test
    public void anAbsentSimCardIsReported() {
        TelephonyManager telephony = context.getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        // isHaveSIM is true for an absent SIM and false for a ready one, so true means the card is
        // missing.
        assertFalse(mode.isHaveSIM());
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertTrue(mode.isHaveSIM());
    }
}
