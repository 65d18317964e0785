/*
 * Covers the links manager. Links sent by other apps reach IntentsActivity through the manifest
 * filters, get a name and go into the LinksDataSource queue. QueuerService later posts them to the
 * web interface on port 4080. Each send finishes both IntentsActivity and the main screen and
 * records a QueuerService start. submit() builds that service, and its worker thread ends by
 * stopping it, which waitForStop watches for. The tests cover a real core taking the links,
 * refused credentials, HTTP errors from a local fake server, and the file-creation progress on the
 * main screen.
 */
package com.priberen.linksmanager;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.priberen.amldonkey.AppCase;
import com.priberen.amldonkey.MainActivity;
import com.priberen.amldonkey.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LinksTest extends AppCase {
    /**
     * An ed2k link with a space in its name. Most tests send it with the space percent-encoded,
     * while queue() takes it raw.
     */
    static final String ED2K = "ed2k://|file|Some File.avi|3000000|0123456789abcdef0123456789abcdef|/";

    /** Sends a link as another app does, through the manifest's filters. */
    private void send(Intent view) {
        // Resolving the intent first shows that the manifest routes this link to IntentsActivity,
        // not only that the activity accepts it when built directly.
        assertEquals(IntentsActivity.class.getName(),
                app.getPackageManager().resolveActivity(view, 0).activityInfo.name);
        MainActivity main = mainScreen();
        IntentsActivity a = Robolectric.buildActivity(IntentsActivity.class, view).create().get();
        assertTrue(a.isFinishing() && main.isFinishing());
        assertEquals(QueuerService.class.getName(), nextService().getComponent().getClassName());
    }

    /** Sends a link; returns the name that IntentsActivity queued it with. */
    private String queuedName(Intent view) {
        send(view);
        List<String> names = new ArrayList<>();
        // Reads and then deletes every queued link, so the queue is empty for the next call.
        // Exactly one link must have been queued.
        for (Link l; (l = LinksDataSource.getNextQueuedLink(app)) != null; LinksDataSource.deleteLink(app, l.getId()))
            names.add(l.getName());
        assertEquals(1, names.size());
        assertEquals(app.getString(R.string.link_queued, names.get(0)), ShadowToast.getTextOfLatestToast());
        return names.get(0);
    }

    private static Intent view(String link) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
    }

    @Test
    public void linksOfEachKindAreQueuedWithTheirNames() {
        // The name comes from the link: the name field of ed2k and fha links, the File: field, or
        // the torrent file name without its extension. A NAME extra overrides the URL.
        assertEquals("Some File.avi", queuedName(view(ED2K.replace(" ", "%20"))));
        assertEquals("Other.iso", queuedName(view("fha://|file|Other.iso|100|ABCDEF|/")));
        assertEquals("Sig.mp3", queuedName(view("sig2dat://|File:Sig.mp3|Length:1234|UUHash:=abc=|/")));
        assertEquals("My.Show", queuedName(view("http://example.org/files/My.Show.torrent")));
        assertEquals("Local", queuedName(view("file:///sdcard/Download/Local.torrent")));
        assertEquals("Given", queuedName(view("https://example.org/x.torrent").putExtra("NAME", "Given")));
    }

    /** Creates the QueuerService whose start was recorded last, as Android would. */
    private QueuerService submit() {
        // Earlier starts are drained and dropped, so several sends lead to a single service build.
        Intent start = null;
        for (Intent i; (i = nextService()) != null; )
            if (i.getComponent().getClassName().equals(QueuerService.class.getName())) start = i;
        assertNotNull(start);
        return Robolectric.buildService(QueuerService.class, start).create().startCommand(0, 1).get();
    }

    private void queue(String link, String name) {
        LinksDataSource.queueLink(app, new Link(link, name));
        // Queues a link without going through IntentsActivity. QueuerService.start records a start
        // that submit() then builds.
        QueuerService.start(app);
    }

    private void waitForStop() {
        // Each poll consumes one recorded stop, so stops of other services are skipped over until
        // QueuerService's appears.
        waitUntil(() -> {
            Intent stop = shadowOf(app).getNextStoppedService();
            return stop != null && stop.getComponent().getClassName().equals(QueuerService.class.getName());
        }, 30000);
    }

    @Test
    public void queuedLinksWaitForMldonkeyThenGoToIt() throws Exception {
        mlDir.mkdirs();
        // The users file and the stored credentials carry the same name and password.
        Files.write(new File(mlDir, "users").toPath(), "me:secret\n".getBytes());
        setCredentials("me", "secret");
        String[] links = { ED2K.replace(" ", "%20"), "fha://|file|Other.iso|100|ABCDEF|/",
                "sig2dat://|File:Sig.mp3|Length:1234|UUHash:=abc=|/", "http://example.org/files/My.Show.torrent" };
        for (String link : links) send(view(link));
        // With no core running, the worker stops and leaves the links queued.
        submit();
        waitForStop();
        assertNotNull(LinksDataSource.getNextQueuedLink(app));

        // The service is made once the loader runs: a worker that looks before that leaves the links for the next start
        launchMldonkey();
        waitUntil(this::running, 5000);
        submit();
        waitForStop();
        assertNull(LinksDataSource.getNextQueuedLink(app));
        assertTrue(logHas("Added download Some File.avi from"));
        // The log is searched for the decoded form of each link, so the %20 in the ed2k link is
        // matched as a space.
        for (String link : links) assertTrue(link, logHas(" from " + java.net.URLDecoder.decode(link)));
        // A temp file named after the hash, with the size given in the link, shows the ed2k
        // download was created.
        assertEquals(3000000, new File(mlDir, "temp/urn_ed2k_0123456789ABCDEF0123456789ABCDEF").length());
    }

    @Test
    public void refusedCredentialsKeepTheLinkQueued() throws Exception {
        mlDir.mkdirs();
        Files.write(new File(mlDir, "users").toPath(), "admin:secret\n".getBytes());
        startMldonkey();
        // A wrong password makes the service toast that the user setting needs updating, and the
        // link stays queued.
        setCredentials("admin", "wrong");
        queue(ED2K, "Some File.avi");
        submit();
        waitForStop();
        assertEquals(app.getString(R.string.unautoriced_update_user), ShadowToast.getTextOfLatestToast());
        assertNotNull(LinksDataSource.getNextQueuedLink(app));
    }

    private static boolean workerRuns() {
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("QueuerServiceThread"));
    }

    @Test
    public void forbiddenKeepsTheLinkQueuedOtherErrorsDropIt() throws Exception {
        // The replaced core only sleeps, so running() holds while a plain HTTP server on 4080
        // answers with code[0]. The one-element array lets the handler see later changes, and
        // asked records each query string.
        replaceCore("exec sleep 60");
        int[] code = { 403 };
        List<String> asked = new CopyOnWriteArrayList<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 4080), 0);
        server.createContext("/", ex -> { asked.add(ex.getRequestURI().getQuery()); ex.sendResponseHeaders(code[0], -1); ex.close(); });
        server.start();
        try {
            launchMldonkey();
            waitUntil(this::running, 5000);
            queue(ED2K, "Some File.avi");
            submit();
            waitForStop();
            // 403 keeps the link and suggests adding localhost, while 500 below drops it with an
            // error toast.
            assertEquals(app.getString(R.string.forbidden_consider_add_localhost), ShadowToast.getTextOfLatestToast());
            assertNotNull(LinksDataSource.getNextQueuedLink(app));

            code[0] = 500;
            QueuerService.start(app);
            submit();
            waitForStop();
            assertEquals(app.getString(R.string.error_queuing, "Some File.avi"), ShadowToast.getTextOfLatestToast());
            assertNull(LinksDataSource.getNextQueuedLink(app));

            // A link queued as the worker ends, before its stop reaches the main thread, is still sent
            code[0] = 200;
            queue("fha://|file|A|1|A|/", "A");
            submit();
            while (workerRuns() || LinksDataSource.getNextQueuedLink(app) != null) Thread.sleep(50);
            queue("fha://|file|B|1|B|/", "B");
            submit();
            waitUntil(() -> asked.contains("q=dllink+fha://|file|B|1|B|/"), 10000);
        } finally {
            // Runs in the finally block so port 4080 is freed even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void mainScreenShowsTheFileBeingCreated() throws Exception {
        startMldonkey();
        MainActivity a = mainScreen();
        queue("ed2k://|file|Big.iso|100000000|fedcba9876543210fedcba9876543210|/", "Big.iso");
        submit();
        // The large size keeps creation going long enough for the progress layout to show with
        // progress above zero. The layout goes back to GONE once creation ends.
        waitUntil(() -> a.findViewById(R.id.creatinglayout).getVisibility() == View.VISIBLE
                && ((ProgressBar) a.findViewById(R.id.creatingprogress)).getProgress() > 0, 10000);
        assertTrue(((TextView) a.findViewById(R.id.creatingtext)).getText().toString().endsWith("\nBig.iso"));
        waitUntil(() -> a.findViewById(R.id.creatinglayout).getVisibility() == View.GONE, 10000);
        assertNull(LinksDataSource.getNextQueuedLink(app));
        // Deletes the large temp file so it does not stay behind.
        new File(mlDir, "temp/urn_ed2k_FEDCBA9876543210FEDCBA9876543210").delete();
    }
}
