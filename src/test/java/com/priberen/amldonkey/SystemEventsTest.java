/*
 * Checks how the app reacts to boot, connectivity changes and the wake lock. Robolectric records
 * which services get started, and the test then builds those services by hand so their work runs.
 * Broadcasts go to the application, and idle() lets the receivers run before any result is read.
 * The network rules are tested directly on AMLdonkeyManager.allowStayConnected. The change tests
 * then show that leaving an allowed network starts SafeKillService, which stops MLDonkey and kills
 * it if it outlives its wait.
 */
package com.priberen.amldonkey;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

public class SystemEventsTest extends AppCase {

    /**
     * Drains every recorded service start, so each call also clears the record for later checks.
     */
    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        for (Intent i; (i = nextService()) != null; ) names.add(i.getComponent().getClassName());
        return names;
    }

    /** Boots; the user is told MLDonkey is starting only when it is. */
    private void boot(boolean starting) {
        // The reset makes only toasts from this boot count.
        ShadowToast.reset();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(starting, ShadowToast.showedToast(app.getString(R.string.startingmldonkey)));
    }

    @Test
    public void bootStartsMldonkeyWhenAskedTo() {
        mlDir.mkdirs();
        setPref("mldonkey_dir", mlDir.getPath());
        setPref("startonboot", true);
        boot(true);
        assertEquals(List.of(StartService.class.getName()), startedServices());
        // Robolectric records the start but does not run the service. Building it with
        // startCommand runs the start, and the service must stop itself afterwards.
        ServiceController<StartService> s = Robolectric.buildService(StartService.class).create().startCommand(0, 1);
        waitUntil(() -> running() && logHas("listening"), 20000);
        assertTrue(shadowOf(s.get()).isStoppedBySelf());
    }

    @Test
    public void bootBranches() throws Exception {
        // Without startonboot, boot starts nothing and shows no toast.
        boot(false);
        assertEquals(List.of(), startedServices());

        setPref("startonboot", true);
        // With an uncreatable folder, boot still starts the service. The service then reports
        // unablestartmldonkeyonboot by toast, and nothing runs.
        setPref("mldonkey_dir", tmp.newFile("file").getPath() + "/mldonkey");
        boot(true);
        assertEquals(List.of(StartService.class.getName()), startedServices());
        Robolectric.buildService(StartService.class).create().startCommand(0, 1);
        waitUntil(() -> app.getString(R.string.unablestartmldonkeyonboot).equals(ShadowToast.getTextOfLatestToast()), 5000);
        assertFalse(running());

        setPref("mldonkey_dir", mlDir.getPath());
        // With startonboot still set, a mobile network that is not allowed keeps boot from even
        // starting the service.
        setNetwork(ConnectivityManager.TYPE_MOBILE, false);
        boot(false);
        assertEquals(List.of(), startedServices());
    }

    @Test
    public void networkRules() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The default network is allowed, and so is having no active network. Wifi with the second
        // argument true is refused, and mobile is refused until allowmobilenetwork is set. Roaming
        // is refused even then.
        assertTrue(AMLdonkeyManager.allowStayConnected(app));
        shadowOf(cm).setActiveNetworkInfo(null);
        assertTrue(AMLdonkeyManager.allowStayConnected(app));
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        assertFalse(AMLdonkeyManager.allowStayConnected(app));
        setNetwork(ConnectivityManager.TYPE_MOBILE, false);
        assertFalse(AMLdonkeyManager.allowStayConnected(app));
        setPref("allowmobilenetwork", true);
        assertTrue(AMLdonkeyManager.allowStayConnected(app));
        shadowOf(app.getSystemService(TelephonyManager.class)).setIsNetworkRoaming(true);
        assertFalse(AMLdonkeyManager.allowStayConnected(app));
    }

    private void changeNetwork(int type) {
        setNetwork(type, false);
        // Setting the network alone is not enough, since the receiver reacts to the
        // CONNECTIVITY_ACTION broadcast.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
    }

    @Test
    public void leavingAnAllowedNetworkStopsMldonkey() {
        startMldonkey();
        // Clears the starts caused by startMldonkey, so only those from the network change are
        // seen.
        startedServices();
        changeNetwork(ConnectivityManager.TYPE_WIFI);
        assertTrue(running());
        assertEquals(List.of(), startedServices());

        changeNetwork(ConnectivityManager.TYPE_MOBILE);
        assertEquals(app.getString(R.string.stopingtomldonkey), ShadowToast.getTextOfLatestToast());
        assertEquals(List.of(SafeKillService.class.getName()), startedServices());
        ServiceController<SafeKillService> s = Robolectric.buildService(SafeKillService.class).create().startCommand(0, 1);
        waitUntil(() -> !running() && shadowOf(s.get()).isStoppedBySelf(), 10000);
        assertTrue(logHas("Stopping"));
    }

    @Test
    public void safeKillKillsWhatOutlivesItsWait() throws Exception {
        // With an empty TERM handler the polite stop does not end this core. It is still running
        // after 2 seconds, and within 15 it is killed and the kill toast shows.
        replaceCoreIgnoringTerm("");
        launchMldonkey();
        waitCoreReady();
        changeNetwork(ConnectivityManager.TYPE_MOBILE);
        ServiceController<SafeKillService> s = Robolectric.buildService(SafeKillService.class).create().startCommand(0, 1);
        Thread.sleep(2000);
        assertTrue(running());
        waitUntil(() -> !running(), 15000);
        assertEquals(app.getString(R.string.killingtomldonkey), ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(s.get()).isStoppedBySelf());
    }

    @Test
    public void wakeLockIsHeldWhileMldonkeyRuns() {
        startMldonkey();
        assertTrue(startedServices().contains(WakeLockService.class.getName()));
        // The lock is tagged with the service class name and is held while the service lives.
        ServiceController<WakeLockService> s = Robolectric.buildService(WakeLockService.class).create().startCommand(0, 1);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertEquals(WakeLockService.class.getName(), shadowOf(lock).getTag());

        // Robolectric only records the stop of WakeLockService, so destroy() is called by hand to
        // see the lock released.
        AMLdonkeyManager.startStop(app, false, mlDir.getPath());
        assertEquals(WakeLockService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        s.destroy();
        assertFalse(lock.isHeld());
        waitUntil(() -> !running(), 10000);

        // With takewakelock off, starting MLDonkey starts no WakeLockService.
        setPref("takewakelock", false);
        startMldonkey();
        assertFalse(startedServices().contains(WakeLockService.class.getName()));
    }
}
