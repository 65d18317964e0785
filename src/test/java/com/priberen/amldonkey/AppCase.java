package com.priberen.amldonkey;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;

import com.priberen.amldonkey.utils.Commands;
import com.priberen.amldonkey.utils.Extractor;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Each test gets a new files folder, so what MainApp does at start is done again for it: the
 * unpacking flag is static and would otherwise stay set from an earlier test. Every test that
 * started MLDonkey has it killed afterwards (port 4080 is shared).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    protected Application app;
    protected File mlDir;
    private final List<ActivityController<MainActivity>> screens = new ArrayList<>();

    @Before
    public void unpack() throws Exception {
        app = RuntimeEnvironment.getApplication();
        forgetUnpacking();
        Extractor.extract(app);
        Extractor.waitExtraction();
        mlDir = new File(tmp.getRoot(), "mldonkey");
        setNetwork(ConnectivityManager.TYPE_WIFI, false);
    }

    static void forgetUnpacking() throws Exception {
        Field extracted = Extractor.class.getDeclaredField("extracted");
        extracted.setAccessible(true);
        extracted.set(null, false);
    }

    /** Opens the main screen; it is closed after the test, which ends its threads. */
    protected MainActivity mainScreen() {
        screens.add(Robolectric.buildActivity(MainActivity.class).setup());
        return screens.get(screens.size() - 1).get();
    }

    @After
    public void killMldonkey() {
        for (ActivityController<MainActivity> c : screens) c.pause().stop().destroy();
        long pid = Extractor.getMldonkeyPid(app);
        if (pid > 0) Commands.kill(pid, 9);
        waitUntil(() -> !running(), 5000);
    }

    protected boolean running() {
        return Extractor.getMldonkeyPid(app) > 0;
    }

    protected void setPref(String key, Object value) {
        if (value instanceof Boolean)
            PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(key, (Boolean) value).commit();
        else
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString(key, (String) value).commit();
    }

    protected void setNetwork(int type, boolean roaming) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        info.setRoaming(roaming);
        shadowOf((ConnectivityManager) app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    /** Types the user and password into Settings, as a user does. */
    @SuppressWarnings("deprecation")
    protected void setCredentials(String user, String pass) {
        Preferences p = Robolectric.buildActivity(Preferences.class).setup().get();
        ((EditTextPreference) p.findPreference("mldonkeyuser")).setText(user);
        ((EditTextPreference) p.findPreference("mldonkeypass")).setText(pass);
        p.finish();
    }

    /** The app's own start command, as the start button gives it. */
    protected void launchMldonkey() {
        mlDir.mkdirs();
        setPref("mldonkey_dir", mlDir.getPath());
        AMLdonkeyManager.startStop(app, true, mlDir.getPath());
    }

    /** Launches MLDonkey and waits until its web interface listens. */
    protected void startMldonkey() {
        // The log of an earlier run would pass for this one's
        new File(mlDir, "mlnet.log").delete();
        launchMldonkey();
        waitUntil(() -> new File(mlDir, "mlnet.log").length() > 0 && logHas("listening"), 20000);
    }

    /** Replaces the core's stand-in with a script, which the loader runs in its place. */
    protected void replaceCore(String script) throws Exception {
        File core = new File(app.getFilesDir(), "mlnet");
        Files.write(core.toPath(), ("#!/bin/sh\n" + script + "\n").getBytes());
        core.setExecutable(true);
    }

    /** A core that stays on SIGTERM, doing onTerm instead; waitCoreReady waits until it is set. */
    protected void replaceCoreIgnoringTerm(String onTerm) throws Exception {
        replaceCore("trap '" + onTerm + "' TERM\ntouch \"$MLDONKEY_DIR/ready\"\nwhile :; do sleep 1; done");
    }

    protected void waitCoreReady() {
        waitUntil(() -> new File(mlDir, "ready").exists(), 10000);
    }

    protected boolean logHas(String text) {
        try {
            return new String(Files.readAllBytes(new File(mlDir, "mlnet.log").toPath())).contains(text);
        } catch (Exception e) {
            return false;
        }
    }

    /** Lets an app of this package answer the intents that the filter matches. */
    protected void handle(String name, IntentFilter filter) {
        ComponentName c = new ComponentName("org.example." + name, "org.example." + name + ".Main");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(c);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(c, filter);
    }

    protected Intent nextService() {
        return shadowOf(app).getNextStartedService();
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, as Android would, until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            assertTrue("timed out", System.currentTimeMillis() < end);
            try { Thread.sleep(50); } catch (InterruptedException e) { }
        }
    }
}
