/*
 * Runs a reachability probe for one host off the UI thread and stores the outcome in the static
 * Util.isPingWorking. The static checkInProgress flag lets only one probe run at a time: a task
 * started while another is running returns false and leaves Util.isPingWorking unchanged.
 */
package com.fenrera.crossword;

import android.os.AsyncTask;
import android.util.Log;

import java.net.InetAddress;

class CheckHostAvailability extends AsyncTask<String, Void, Boolean> {

    private static boolean checkInProgress = false;
    private boolean continueWithCheck = true;

    /**
     * AsyncTask runs this on the UI thread, so tasks started from that thread check and set
     * checkInProgress one after another.
     */
    @Override
    protected void onPreExecute() {
        if (checkInProgress) {
            continueWithCheck = false;
        }
        checkInProgress = true;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        if (!continueWithCheck) {
            return false;
        }

        String destination = params[0];

        try {
            // isReachable waits at most 4000 ms, and any exception, such as an unknown host name,
            // counts as unreachable.
            Util.isPingWorking = InetAddress.getByName(destination).isReachable(4000);
        }catch(Exception e) {
            Util.isPingWorking = false;
            Log.i("DTC","Exception in online status");
        }
        return Util.isPingWorking;
    }

    @Override
    protected void onPostExecute(Boolean result){
        // A task that skipped leaves the flag to the probe that is still running.
        if (continueWithCheck)
            checkInProgress = false;
    }

}
