package com.priberen.amldonkey;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.priberen.amldonkey.utils.Commands;
import com.priberen.amldonkey.utils.Extractor;
import com.priberen.amldonkey.utils.Misc;
import com.priberen.linksmanager.QueuerService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;

import os.priberen.widgets.dialogs.floatingDialog;

public class AMLdonkeyManager {
    private static String RESOLV_CONF = "resolv.conf";

    private static String LOG_TAG = AMLdonkeyManager.class.getName();

    /**
     * Used to control kill/destroy state when stoping
     */
    private static boolean killSent = false;

    /**
     * Returns the files file directory
     */
    public static String getFilesFilePath(Context ctx){
        return ctx.getFileStreamPath("").getAbsolutePath() + "/";
    }
    /**
     * Returns the file on the files sistem that corresponds to the file
     */
    public static File getFilesFile(Context ctx, String file){
        return ctx.getFileStreamPath(file);
    }

    /**
     * Returns the dns file name
     */
    private static File getDnsFullFileName(Context ctx){
        return getFilesFile(ctx, RESOLV_CONF);
    }

    /**
     * Returns the abs log file
     */
    public static String getLogFile(Context ctx){
        return Preferences.getMLDonkeyDir(ctx) + "/amldonkey.log";
    }

    /**
     * Returns the abs log file
     */
    public static String getFullLogFile(Context ctx){
        return Preferences.getMLDonkeyDir(ctx) + "/mlnet.log";
    }

    /**
     * Starts or stops deppending on the start parameter
     * @param ctx contex
     * @param start if true starts, otherwise stops
     */
    public static void startStop(Context ctx, boolean start, String mlDir){

        // Is extracting, wait
        Extractor.waitExtraction();

        if(start){ // Start

            try {
                // First check if we can stay connected
                if(allowStayConnected(ctx)){
                    // Reset it
                    synchronized (AMLdonkeyManager.class){
                        killSent = false;
                    }

                    Process p = Runtime.getRuntime().exec("sh");
                    OutputStream o = p.getOutputStream();

                    String PATH = getFilesFilePath(ctx);

                    // Make dns file
                    createDnsFile(ctx);

                    // Get log files
                    String logFile = getLogFile(ctx);
                    String logFileFull = getFullLogFile(ctx);

                    // Truncate the full log file
                    o.write((">" + logFileFull + "\n").getBytes());

                    // Set UTF-8 locale
                    o.write("export LANG=en_US.utf8\n".getBytes());
                    o.write("export LANGUAGE=en_US.utf8\n".getBytes());


                    // Set mldonkney dir
                    o.write(("export MLDONKEY_DIR=" + mlDir + "\n").getBytes());

                    // Set the dns resolver file
                    o.write(("export MI_RESOLV_CONF=" + getDnsFullFileName(ctx)+ "\n").getBytes());

                    // Setup permitions
                    o.write(("umask 002\n").getBytes());
                    o.write(("cd "+ PATH + "\n").getBytes());

                    // Start the process
                    String CMD = "./mldonkey " +
                            "--library-path "+ PATH +" " +
                            "./mlnet -log_file " + logFileFull +
                            " >" + logFile + " 2>&1 &\n";

                    o.write(CMD.getBytes());
                    o.write("exit\n".getBytes());
                    o.flush();
                    // Nothing more is written to the shell or read from it
                    o.close();
                    p.getInputStream().close();
                    p.getErrorStream().close();

                    QueuerService.start(ctx);

                    // Keep a wake lock in background if configured
                    if(Preferences.takeWakeLock(ctx)){
                        ctx.startService(new Intent(ctx, WakeLockService.class));
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        } else { // Stop

            // Get PID
            long pid = Extractor.getMldonkeyPid(ctx);

            if (pid <= 0){
                Toast.makeText(ctx, "Aredy stoped", Toast.LENGTH_LONG).show();
            }else{
                // Send termination signal, not making hard kill
                synchronized (AMLdonkeyManager.class){
                    // SIGTERM, only on the first request
                    if (!killSent)
                        Commands.kill(pid, 15);
                    if(killSent && ctx instanceof Activity){
                        // Stop already requested: offer to force the kill
                        new KillerDialog((Activity) ctx).show();
                    }
                    killSent = true;
                }

                // Disable beckground wakelocks
                ctx.stopService(new Intent(ctx, WakeLockService.class));
            }
        }
    }

    /**
     * Forces a kill of mldonkey
     * @param ctx
     */
    public static void safeKill(Context ctx){
        startStop(ctx, false, null);
        ctx.startService(new Intent(ctx, SafeKillService.class));
        Toast.makeText(ctx, R.string.stopingtomldonkey, Toast.LENGTH_LONG).show();
    }

    /**
     * Tells if it's allowed to stay connected to the network,
     * deppending on the active config
     * @param ctx
     * @return
     */
    public static boolean allowStayConnected(final Context ctx){
        boolean ret = allowStayConnectedReal(ctx);

        if (!ret){
            if(Looper.getMainLooper().getThread().equals(Thread.currentThread())){
                Toast.makeText(ctx, R.string.notallowconectcheckconfig, Toast.LENGTH_LONG).show();
            }else{
                Handler mainThread = new Handler(Looper.getMainLooper());
                mainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ctx, R.string.notallowconectcheckconfig, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }

        return ret;
    }

    /**
     * Tells if it's allowed to stay connected to the network,
     * deppending on the active config
     * @param ctx
     * @return
     */
    private static boolean allowStayConnectedReal(Context ctx){
        boolean ret = false;

        ConnectivityManager mConnectivity =  (ConnectivityManager)
                ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = mConnectivity.getActiveNetworkInfo();

        if (info == null){
            ret = true;
        } else {
            // Get active state
            int type = info.getType();
            if (Misc.isMobileType(type) &&
                    ! (Preferences.allowMobileNetwork(ctx) &&
                        ! ((TelephonyManager)
                                ctx.getSystemService(Context.TELEPHONY_SERVICE)).isNetworkRoaming()))
            {
                // Mobile network not allowed, or roaming
                ret = false;
            }else if(info.isRoaming()){
                // Don't connect in case of roaming
                ret = false;
            }else{
                // Allow the rest
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Creates, or recreates the dns
     * resolution file
     */
    private static void createDnsFile(Context ctx){

        // Add the dns servers
        ArrayList<String> servers = new ArrayList<String>();


        try {
            Class<?> SystemProperties = Class.forName("android.os.SystemProperties");
            Method method = SystemProperties.getMethod("get", new Class[] { String.class });
            for (String name : new String[] { "net.dns1", "net.dns2", "net.dns3", "net.dns4",}) {
                String value = (String)method.invoke(null, name);
                if (value != null && !"".equals(value) && ! servers.contains(value)){
                    servers.add(value);
                }
            }
        } catch (Exception e) {
            // Add google default servers
            servers.add("8.8.8.8");
            servers.add("8.8.4.4");
            e.printStackTrace();
        }

        // Write the servers in the file
        FileOutputStream o;
        try {
            o = ctx.openFileOutput(RESOLV_CONF, Context.MODE_PRIVATE);
            for(String s: servers){
                o.write(("nameserver " + s + "\n").getBytes());
            }
            o.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Dialog that counts down and then allows forcing the kill,
     * closing itself once the process is gone
     */
    static class KillerDialog extends floatingDialog{
        private static int WAIT_SECONDS = 10;

        private final Activity ac;
        private volatile int countDown;
        // Used to unblock the busy waiting
        private volatile boolean detached = false;

        public KillerDialog(Activity ac){
            super(ac);
            this.ac = ac;

            setTitle(R.string.killmldonkey);

            // Set countdown
            countDown = WAIT_SECONDS;

            // Set default mesage
            setMessage(ac.getString(R.string.killmldonkeyisunsafe,
                    countDown));

            // Listeners
            DialogInterface.OnClickListener listener =
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Get PID
                            long pid = Extractor.getMldonkeyPid(ac);

                            if (pid <= 0){
                                Toast.makeText(ac, "Aredy stoped", Toast.LENGTH_LONG).show();
                            }else{
                                switch(which){
                                    case DialogInterface.BUTTON_NEUTRAL:
                                        // SIGTERM
                                        Commands.kill(pid, 15);
                                        break;
                                    case DialogInterface.BUTTON_POSITIVE:
                                        // SIGKILL
                                        Commands.kill(pid, 9);
                                        break;
                                }
                            }
                        }
                    };
            // Set botons
            setNegativeButton(android.R.string.cancel, null);
            setPositiveButton(R.string.kill, listener);
            setNeutralButton(R.string.stop, listener);

            // Disable until count down finishes
            setButtonEnabled(DialogInterface.BUTTON_POSITIVE, false);

        }

        @Override
        public void onDetachedFromWindow() {
            super.onDetachedFromWindow();

            detached = true;
        }

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // Start the count down
            new Thread(){
                @Override
                public void run() {
                    boolean enableDone = false;

                    while(! detached){
                        // If the mldonkey was killed, end the dialog
                        if (Extractor.getMldonkeyPid(ac) <= 0){
                            dismiss();
                            break;
                        }

                        // Else, let some time to mldonkey to die
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {}

                        if (countDown > 0){
                            countDown--;

                            // capture the countdown seconds
                            final int secondsLeft = countDown;

                            ac.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setMessage(
                                            ac.getString(R.string.killmldonkeyisunsafe,
                                                    secondsLeft));
                                }
                            });

                        }else if(! enableDone){

                            // Enable kill button
                            ac.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    setButtonEnabled(DialogInterface.BUTTON_POSITIVE, true);
                                }
                            });
                            enableDone = true;
                        }
                    }
                }
            }.start();
        }
    }


}
