package com.fenrera.crossword;

import android.content.Context;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.json.JSONObject;

/**
 * The variant chosen for each experiment, kept in local storage under "wc_experiments.json" as an
 * object of experiment name to variant. There is one shared instance.
 */
public class Experiment {
    private JSONObject variants = new JSONObject();
    private String experimentName = "";

    private static Context context = null;
    private static Experiment experiment = null;

    private Experiment() {
    }

    /**
     * setContext must be called first, or this throws. Every call reloads from storage.
     */
    public static Experiment get() throws Exception {
        if (context == null)
            throw new Exception("Experiment context must be initialized before asking for experiment object.");
        if (experiment == null)
            experiment = new Experiment();
        experiment.load();
        return experiment;
    }

    public static void setContext(Context contextInput) {
        context = contextInput;
    }

    private boolean load() {
        try {
            variants = new JSONObject(Cocos2dxLocalStorage.getItem("wc_experiments.json"));
        } catch (Exception e) {
            Log.i("DTC", "No data for experiments yet.");
            variants = new JSONObject();
            return false;
        }
        return true;
    }

    public void setExperimentName(String name) {
        experimentName = name;
    }

    /**
     * "" when no variant is stored for the experiment.
     */
    public String getchosenVariant() {
        return variants.optString(experimentName, "");
    }
}
