/*
 * Static Android helpers with no shared state: they check whether a package is installed or stored
 * on external storage, convert between pixels, dp and sp, count characters, and find the current
 * non-mobile IPv4 address. Each conversion reads the given context's display metrics at call time,
 * so results follow the current screen density and font scale.
 */
package com.priberen.amldonkey.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

public class Misc {
    private final static String LOG_TAG = Misc.class.getName();
    private static final int FLAG_EXTERNAL_STORAGE = 0x00040000;

    /**
     * On platforms newer than ECLAIR_MR1 the answer comes from the external-storage bit in the
     * package's ApplicationInfo flags. An older platform, or a package name that is not found,
     * falls through to the path heuristic below.
     */
    public static boolean isInstalledOnSdCard(Context context, String paquete)  {
        boolean   result = true;
        if ( Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
            PackageManager packageManager = context.getPackageManager();
            try {
                PackageInfo pi = packageManager.getPackageInfo(paquete, 0);
                ApplicationInfo ai = pi.applicationInfo;
                return (ai.flags & FLAG_EXTERNAL_STORAGE) == FLAG_EXTERNAL_STORAGE;
            } catch (PackageManager.NameNotFoundException e) {
            }
        }
        // Fall back to guessing from the location of the files directory
        try
        {
          String   dir=context.getFilesDir().getAbsolutePath();
          // In the heuristic, paths under "/data/" count as internal and paths containing
          // "/sdcard/" as external; anything else, or any throwable, gives false, so the initial
          // true never survives this branch.
          if( dir.startsWith("/data/") )
            result=false;
          else if( dir.contains("/sdcard/") )
            result=true;
          else
            result=false;
        }
        catch(Throwable e)
        {
          result=false;
        }
        return result;
    }

    public static int getPixelToDip(Context ctx, int pixel) {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        // The division truncates: 300 px at density 2.0 gives 150, and 3 px at density 1.5 gives
        // 2.
        return (int) (pixel / scale);
    }

    public static int getDipToPixel(Context ctx, int dip)
    {
        final float scale = ctx.getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds positive results to the nearest integer: 11 dp at density 1.5 gives
        // 16.5 + 0.5 = 17.
        return (int) (dip * scale + 0.5f);
    }


    public static int getSpToPixel(Context ctx, int sp)
    {
      Resources R=ctx.getResources();
      DisplayMetrics    DM=R.getDisplayMetrics();
      // scaledDensity includes the user's font-size setting, so sp results change when that
      // setting changes.
      float s=DM.scaledDensity;
      return (int) (sp * s + 0.5f);
    }

    public static int getPixelToSp(Context context, int px)
    {
      float s=context.getResources().getDisplayMetrics().scaledDensity;
      // The result truncates toward zero, like getPixelToDip, so a round trip through getSpToPixel
      // can lose a pixel.
      return (int)(px/s);
    }

    public static int countOccurrences(String haystack, char needle) {
        int count = 0;
        for (int i=0; i < haystack.length(); i++)
        {
            if (haystack.charAt(i) == needle)
            {
                count++;
            }
        }
        return count;
    }

    public static boolean isInstalled(Context ctx, String paquete) {
        PackageManager pm = ctx.getPackageManager();
        // Scans every installed application with flags 0, comparing package names exactly.
        List<ApplicationInfo> list = pm.getInstalledApplications(0);
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).packageName.equals(paquete)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null with no active network, "" on a mobile-type network, the first non-loopback
     * IPv4 address of any interface that is up, in enumeration order, or "ERROR" if there is none
     * or enumeration fails.
     */
    public static String getCurrentWifiIp(Context ctx) {
        ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = connMgr.getActiveNetworkInfo();
        if (activeNetwork == null) {
            return null;
        } else if (isMobileType(activeNetwork.getType())) {
            return "";
        } else {
            try {
                for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                    NetworkInterface intf = en.nextElement();
                    if (intf.isUp()) {
                        for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                            InetAddress inetAddress = enumIpAddr.nextElement();
                            if (!inetAddress.isLoopbackAddress() && (inetAddress instanceof Inet4Address)) {
                                return inetAddress.getHostAddress();
                            }
                        }
                    }
                }
            } catch (SocketException ex) {
                ex.printStackTrace();
            }
            return "ERROR";
        }
    }

    public static boolean isMobileType(int type) {
        // WiMAX is grouped with the cellular types, so getCurrentWifiIp returns "" for it as well.
        return type == ConnectivityManager.TYPE_MOBILE || type == ConnectivityManager.TYPE_MOBILE_DUN || type == ConnectivityManager.TYPE_MOBILE_HIPRI || type == ConnectivityManager.TYPE_MOBILE_MMS || type == ConnectivityManager.TYPE_MOBILE_SUPL || type == ConnectivityManager.TYPE_WIMAX;
    }
}
