package com.fenrera.crossword;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Random;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

/**
 * Process-wide helpers shared by the bridges, the receivers and the player state. setContext must
 * run before the members that need the app's context.
 */
public class Util {
    private static Context context = null;
    private static final Random random = new Random();
    private static RequestQueue requestQueue = null;

    /**
     * Host probed by isPingWorking().
     */
    static String pingHost = "www.google.com";

    /**
     * Result of the last reachability probe, set by CheckHostAvailability.
     */
    public static boolean isPingWorking = false;

    public static void setContext(Context c) {
        context = c;
    }

    /**
     * Seconds since the epoch.
     */
    public static long getCurrentTimestamp() {
        return System.currentTimeMillis() / 1000L;
    }

    public static long getCurrentTimestampMs() {
        return System.currentTimeMillis();
    }

    public static int getDayOfYear() {
        return Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
    }

    /**
     * max is left out; an empty range gives min.
     */
    public static int getRandomIntInRange(int min, int max) {
        if (max <= min)
            return min;
        return min + random.nextInt(max - min);
    }

    public static boolean isOnline() {
        if (context == null)
            return false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Starts a new probe and returns the result of the last one that finished.
     */
    public static boolean isPingWorking() {
        new CheckHostAvailability().execute(pingHost);
        return isPingWorking;
    }

    /**
     * Share of the CPU time that was busy over a short interval, from 0 to 1, read from
     * /proc/stat; 0 when it cannot be read.
     */
    public static float readCpuUsage() {
        try {
            long[] first = readCpuTimes();
            Thread.sleep(360);
            long[] second = readCpuTimes();
            long total = second[0] - first[0];
            long idle = second[1] - first[1];
            return total > 0 ? (float) (total - idle) / total : 0f;
        } catch (Exception e) {
            Log.i("DTC", "Unable to read cpu usage");
            return 0f;
        }
    }

    /**
     * The total and the idle (idle plus iowait) jiffies of the first line of /proc/stat.
     */
    private static long[] readCpuTimes() throws Exception {
        BufferedReader reader = new BufferedReader(new FileReader("/proc/stat"));
        String[] fields;
        try {
            fields = reader.readLine().trim().split("\\s+");
        } finally {
            reader.close();
        }
        long total = 0;
        for (int i = 1; i < fields.length; i++)
            total += Long.parseLong(fields[i]);
        return new long[]{total, Long.parseLong(fields[4]) + Long.parseLong(fields[5])};
    }

    public static int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    public static String getFilesDirPath() {
        return context.getFilesDir().getAbsolutePath() + "/";
    }

    public static void showMessage(final String msg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Calls the JS function fn with args as its argument list; "" calls it with none.
     */
    public static void sendJSCallBack(String fn, String args) {
        Cocos2dxJavascriptJavaBridge.evalString(fn + "(" + args + ")");
    }

    /**
     * queue holds "url,file;" pairs. Each file that is not yet in the files dir is fetched and
     * written there.
     */
    public static void downloadFile(String name, String queue, String a, String b, String c) {
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(context);
        for (String pair : queue.split(";")) {
            String[] urlFile = pair.split(",");
            if (urlFile.length < 2)
                continue;
            final File file = new File(getFilesDirPath() + urlFile[1]);
            if (file.exists())
                continue;
            requestQueue.add(new VolleyFileRequest(urlFile[0], new Response.Listener<byte[]>() {
                public void onResponse(byte[] bytes) {
                    try {
                        FileOutputStream out = new FileOutputStream(file);
                        try {
                            out.write(bytes);
                        } finally {
                            out.close();
                        }
                    } catch (Exception e) {
                        Log.i("DTC", "Unable to write " + file);
                    }
                }
            }, new Response.ErrorListener() {
                public void onErrorResponse(VolleyError error) {
                    Log.i("DTC", "Download failed:" + error);
                }
            }, new HashMap<String, String>()));
        }
    }
}
