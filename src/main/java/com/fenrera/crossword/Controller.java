package com.fenrera.crossword;

import android.util.Log;

import com.crashlytics.android.Crashlytics;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Talks to one server over its own Connection. A request is one JSON message
 * {"controller", "action", "data"}; a reply carries the same controller and action with "success"
 * and "data", and goes to the handler of its controller.
 */
public class Controller {
    private final Connection connection;

    public Controller(String wsuri) {
        connection = new Connection(wsuri, this);
    }

    public void sendRequest(String controller, String action, HashMap<String, String> data) {
        try {
            JSONObject msg = new JSONObject();
            msg.put("controller", controller);
            msg.put("action", action);
            msg.put("data", new JSONObject(data));
            connection.sendMsg(msg.toString());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    public void clearPreviousMessages() {
        connection.clearMsgQueue();
    }

    public void processResponse(String payload) {
        try {
            JSONObject reply = new JSONObject(payload);
            String controller = reply.getString("controller");
            String action = reply.getString("action");
            JSONObject data = reply.optJSONObject("data");
            if (data == null)
                data = new JSONObject();
            boolean success = reply.optBoolean("success", false);
            if (controller.equals("track"))
                Track.respHandler(action, data, success);
            else if (controller.equals("psfriends"))
                Friends.respHandler(action, data, success);
            else
                Log.i("DTC", "Unknown controller in reply:" + payload);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}
