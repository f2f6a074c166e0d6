/*
 * Checks that each compat wrapper returns the real framework result under Robolectric, and falls
 * back to its failure value on null or missing input instead of throwing. HostUserManager is
 * installed as the UserManager shadow so that user creation works. Each test covers one wrapper,
 * with a success case first and the fallback cases after it.
 */
package com.calvofen.compat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Parcel;
import android.os.UserManager;

import com.android.internal.widget.ILockSettings;
import com.calvofen.compat.content.res.ResourcesNative;
import com.calvofen.compat.internal.widget.LockPatternUtilsNative;
import com.calvofen.compat.net.VpnConfigNative;
import com.calvofen.compat.net.wifi.WifiManagerNative;
import com.calvofen.compat.os.FileUtilsNative;
import com.calvofen.compat.os.ParcelNative;
import com.calvofen.compat.os.ServiceManagerNative;
import com.calvofen.compat.os.UserManagerNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowServiceManager;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostUserManager.class)
public class CompatLibraryTest {
    /**
     * The Robolectric application, used for the files directory, system services and package
     * lookups.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void fileUtilsCopiesAndFallsBackOnMissingFile() throws Exception {
        File src = new File(context.getFilesDir(), "src.txt");
        Files.writeString(src.toPath(), "hello");
        File dest = new File(context.getFilesDir(), "dest.txt");
        // The copy must reproduce the source content exactly before the permissions are set on the
        // destination.
        assertTrue(FileUtilsNative.copyFile(src, dest));
        assertEquals("hello", Files.readString(dest.toPath()));
        // setPermissions returns 0 on success; -1 for uid and gid leaves the owner and group
        // unchanged, following the framework FileUtils convention.
        assertEquals(0, FileUtilsNative.setPermissions(dest, 0600, -1, -1));

        // A missing source makes copyFile return false rather than throw.
        assertFalse(FileUtilsNative.copyFile(new File(context.getFilesDir(), "missing"), dest));
        FileUtilsNative.copyFileOrThrow(new File(context.getFilesDir(), "missing"), dest);
        // A null file gives -1 instead of an exception.
        assertEquals(-1, FileUtilsNative.setPermissions((File) null, 0600, -1, -1));
    }

    @Test
    public void parcelRoundTripsStrings() {
        Parcel parcel = Parcel.obtain();
        // A non-ASCII string and a null are written back to back; reading from position 0 must
        // return them in the same order.
        ParcelNative.writeStringNoHelper(parcel, "héllo");
        ParcelNative.writeStringNoHelper(parcel, null);
        parcel.setDataPosition(0);
        assertEquals("héllo", ParcelNative.readStringNoHelper(parcel));
        assertNull(ParcelNative.readStringNoHelper(parcel));
        // A null parcel reads as null.
        assertNull(ParcelNative.readStringNoHelper(null));
    }

    @Test
    public void serviceManagerFindsSystemServicesOnly() {
        // The window service is registered in Robolectric's service manager, so getService finds
        // it.
        assertNotNull(ServiceManagerNative.getService(Context.WINDOW_SERVICE));
        // An unknown name makes checkService return null.
        assertNull(ServiceManagerNative.checkService("no.such.service"));
    }

    @Test
    public void userManagerListsChecksAndCreatesUsers() {
        // The shadow starts with only user 0, so the list has one entry and id 10 does not exist
        // yet.
        assertEquals(1, UserManagerNative.getUsers(context).size());
        assertTrue(UserManagerNative.isUserIDExist(context, 0));
        assertFalse(UserManagerNative.isUserIDExist(context, 10));

        // HostUserManager gives the new user the first free id from 10 upward, so it becomes user
        // 10 and the list grows to two.
        assertNotNull(UserManagerNative.createUser(context.getSystemService(UserManager.class), "guest", 0));
        assertTrue(UserManagerNative.isUserIDExist(context, 10));
        assertEquals(2, UserManagerNative.getUsers(context).size());
        // A null manager or a null context returns null rather than throwing.
        assertNull(UserManagerNative.createUser(null, "guest", 0));
        assertNull(UserManagerNative.getUsers(null));
    }

    @Test
    public void resourcesReadCompatScale() {
        // An unscaled app reports a scale of 1.0, and null resources give -1.
        assertEquals(1.0f, ResourcesNative.getCompatApplicationScale(context.getResources()), 0);
        assertEquals(-1f, ResourcesNative.getCompatApplicationScale(null), 0);
    }

    /**
     * The host's lock settings service: user 0 has no credential, every other user a PIN, and the
     * lock screen is disabled for all.
     */
    @Test
    public void lockPatternUtilsReadsLockScreenState() {
        // A dynamic proxy implementing ILockSettings: only getCredentialType and getBoolean
        // answer, and every other method returns null.
        InvocationHandler lockSettings = (proxy, method, args) -> {
            switch (method.getName()) {
                case "getCredentialType":
                    return (int) args[0] == 0 ? -1 : 3;
                case "getBoolean":
                    // Returns true for the lockscreen.disabled key whatever the default, and the
                    // caller's default for every other key.
                    return "lockscreen.disabled".equals(args[0]) || (boolean) args[1];
                default:
                    return null;
            }
        };
        // Registered under lock_settings before the wrapper is called, so the wrapper finds this
        // binder when it looks the service up.
        ShadowServiceManager.addBinderService("lock_settings", ILockSettings.class,
                (ILockSettings) Proxy.newProxyInstance(ILockSettings.class.getClassLoader(),
                        new Class<?>[] {ILockSettings.class}, lockSettings));
        // Disabled is expected only where the flag is set and the user has no credential: true for
        // user 0, false for user 10 with its PIN, and false for a null context.
        assertTrue(LockPatternUtilsNative.isLockScreenDisabled(context, 0));
        assertFalse(LockPatternUtilsNative.isLockScreenDisabled(context, 10));
        assertFalse(LockPatternUtilsNative.isLockScreenDisabled(null, 0));
    }

    @Test
    public void wifiManagerReadsHotspotConfigAndState() {
        WifiManager wifiManager = context.getSystemService(WifiManager.class);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "panel-hotspot";
        // The configuration is set through the platform manager first, so the wrapper must read
        // the same SSID back.
        wifiManager.setWifiApConfiguration(config);
        assertEquals("panel-hotspot", WifiManagerNative.getWifiApConfiguration(wifiManager).SSID);
        // Any non-negative state is accepted, because the test does not fix which hotspot state
        // Robolectric reports; a null manager gives -1.
        assertTrue(WifiManagerNative.getWifiApState(wifiManager) >= 0);
        assertNull(WifiManagerNative.getWifiApConfiguration(null));
        assertEquals(-1, WifiManagerNative.getWifiApState(null));
    }

    @Test
    public void vpnConfigLabelsPackages() {
        // The label comes from this app's manifest label, and an unknown package yields null.
        assertEquals("Smart Panel", VpnConfigNative.getVpnLabel(context, context.getPackageName()).toString());
        assertNull(VpnConfigNative.getVpnLabel(context, "no.such.package"));
        // A config built from 0 is expected to have no user and not to be legacy.
        VpnConfigNative noConfig = new VpnConfigNative(0);
        assertNull(noConfig.getUser());
        assertFalse(noConfig.getLegacy());
    }
}
