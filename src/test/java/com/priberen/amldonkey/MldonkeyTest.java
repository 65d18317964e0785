/*
 * Runs the MLDonkey core through the main screen and through broadcasts, and checks its lifecycle
 * end to end. Because the core is a separate process, each check polls with waitUntil. The first
 * test starts the core, follows both log views, opens the web interface on port 4080 and stops it,
 * and the second shows what blocks a start. The kill test swaps in a core whose TERM handling only
 * appends a line to a terms file, so it can count how many stop requests really reached the
 * process. The last test starts and stops the core purely through AMLBroadcastReceiver's actions.
 */
package com.priberen.amldonkey;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class MldonkeyTest extends AppCase {

    /** The drawable resource that a button of the main screen shows. */
    private static int shown(MainActivity a, int id) {
        // getCreatedFromResId is known only for drawables loaded from a resource, which lets the
        // icon state be compared with R.drawable ids.
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private String logText(MainActivity a) {
        return ((TextView) a.findViewById(R.id.log)).getText().toString();
    }

    @Test
    public void startShowLogsOpenAndStop() throws Exception {
        setPref("mldonkey_dir", mlDir.getPath());
        MainActivity a = mainScreen();
        a.findViewById(R.id.start_stop).performClick();
        // The test takes an enabled open button as the sign that the core has come up. The 20
        // second limit leaves room for a slow first start.
        waitUntil(() -> a.findViewById(R.id.open).isEnabled(), 20000);
        // Starting also writes resolv.conf into the app's files folder.
        assertTrue(new File(app.getFilesDir(), "resolv.conf").exists());
        assertEquals(R.drawable.stop, shown(a, R.id.start_stop));

        // The log view tails amldonkey.log, the full log button switches to mlnet.log and back
        waitUntil(() -> logText(a).contains("listening"), 20000);
        // The log view must show real content, not the "empty file" placeholder.
        assertFalse(logText(a).contains("empty file"));
        // The first press switches to the full log, and the button then shows the plain log icon.
        // The second press returns and restores the fulllog icon.
        a.findViewById(R.id.fulllog).performClick();
        assertEquals(R.drawable.log, shown(a, R.id.fulllog));
        waitUntil(() -> logText(a).contains("listening"), 5000);
        a.findViewById(R.id.fulllog).performClick();
        assertEquals(R.drawable.fulllog, shown(a, R.id.fulllog));

        // Open sends the browser to the web interface, where MLDonkey answers
        a.findViewById(R.id.open).performClick();
        assertEquals("http://127.0.0.1:4080/", shadowOf(a).getNextStartedActivity().getDataString());
        // Besides checking the browser intent, a real HTTP request checks that the core answers
        // 200 on that port.
        HttpURLConnection conn = (HttpURLConnection) new URL("http://127.0.0.1:4080/").openConnection();
        assertEquals(200, conn.getResponseCode());

        a.findViewById(R.id.start_stop).performClick();
        // Stopping must end the process and disable open again, after which the log contains
        // "Stopping".
        waitUntil(() -> !running() && !a.findViewById(R.id.open).isEnabled(), 10000);
        assertEquals(R.drawable.start, shown(a, R.id.start_stop));
        assertTrue(logHas("Stopping"));
    }

    @Test
    public void startNeedsAUsableFolderAndAnAllowedNetwork() throws Exception {
        MainActivity a = mainScreen();
        a.findViewById(R.id.start_stop).performClick();
        // With no folder configured, start opens Preferences instead of starting the core.
        assertEquals(Preferences.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        File notAFolder = tmp.newFile("file");
        // A folder under a regular file cannot be created, so start reports that path through
        // unablecreatedir.
        setPref("mldonkey_dir", notAFolder.getPath() + "/mldonkey");
        a.findViewById(R.id.start_stop).performClick();
        assertEquals(app.getString(R.string.unablecreatedir, notAFolder.getPath() + "/mldonkey"), ShadowToast.getTextOfLatestToast());

        setPref("mldonkey_dir", mlDir.getPath());
        setNetwork(ConnectivityManager.TYPE_MOBILE, false);
        a.findViewById(R.id.start_stop).performClick();
        assertEquals(app.getString(R.string.notallowconectcheckconfig), ShadowToast.getTextOfLatestToast());
        // The pause gives a wrongly started core time to appear. On a network that is not allowed,
        // neither a process nor mlnet.log may show up.
        Thread.sleep(1500);
        assertFalse(running());
        assertFalse(new File(mlDir, "mlnet.log").exists());
    }

    /**
     * Counts the lines that the replaced core appends to the terms file on each SIGTERM. A missing
     * file counts as zero, so polling can begin before any signal arrives.
     */
    private int terms() {
        try {
            return java.nio.file.Files.readAllLines(new File(mlDir, "terms").toPath()).size();
        } catch (Exception e) {
            return 0;
        }
    }

    /** Presses stop again while MLDonkey, which only counts its SIGTERMs, still runs: the kill dialog opens. */
    private android.app.Dialog stopAgain(MainActivity a) {
        // ShadowDialog keeps returning old dialogs, so the previous one is remembered to tell a
        // newly opened dialog apart from a stale one.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.start_stop).performClick();
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d != before && d.isShowing());
        return d;
    }

    @Test
    public void stopPressedAgainOffersTheKill() throws Exception {
        replaceCoreIgnoringTerm("echo TERM >> \"$MLDONKEY_DIR/terms\"");
        setPref("mldonkey_dir", mlDir.getPath());
        MainActivity a = mainScreen();
        a.findViewById(R.id.start_stop).performClick();
        waitUntil(() -> a.findViewById(R.id.open).isEnabled(), 10000);
        waitCoreReady();
        // The first stop press sends one SIGTERM and opens no dialog.
        a.findViewById(R.id.start_stop).performClick();
        waitUntil(() -> terms() == 1, 5000);
        assertNull(ShadowDialog.getLatestDialog());

        android.app.Dialog d = stopAgain(a);
        // Dismissing with button2 sends no signal.
        d.findViewById(android.R.id.button2).performClick();
        assertFalse(d.isShowing());
        d = stopAgain(a);
        // The neutral button sends a second SIGTERM and closes the dialog.
        d.findViewById(android.R.id.button3).performClick();
        waitUntil(() -> terms() == 2, 5000);
        assertFalse(d.isShowing());

        d = stopAgain(a);
        Button kill = d.findViewById(android.R.id.button1);
        assertEquals(app.getString(R.string.kill), kill.getText().toString());
        // Kill is disabled at first. It becomes enabled within 15 seconds while the core is still
        // alive.
        assertFalse(kill.isEnabled());
        waitUntil(kill::isEnabled, 15000);
        assertTrue(running());
        kill.performClick();
        waitUntil(() -> !running(), 5000);
        // Only the first press and the dialog's Stop sent SIGTERM
        assertEquals(2, terms());
    }

    @Test
    public void broadcastsStartAndStop() {
        mlDir.mkdirs();
        setPref("mldonkey_dir", mlDir.getPath());
        // Start, then stop. After idle() lets the receiver run, the loop waits until running()
        // matches the action, and after a start also until the log shows "listening".
        for (String action : new String[] { AMLBroadcastReceiver.ACTION_MLDONKEY_START, AMLBroadcastReceiver.ACTION_MLDONKEY_STOP }) {
            app.sendBroadcast(new Intent(action));
            idle();
            final boolean started = action.equals(AMLBroadcastReceiver.ACTION_MLDONKEY_START);
            waitUntil(() -> running() == started && (!started || logHas("listening")), 20000);
        }
    }
}
