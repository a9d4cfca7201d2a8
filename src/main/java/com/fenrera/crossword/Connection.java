/*
 * Holds one connection object, mConnection, for wsuri and hands every incoming text payload to
 * controller.processResponse. sendMsg opens the connection lazily: when the status is CLOSED it
 * moves to OPENING and calls wsConnect. Any message sent while the status is not OPEN waits in
 * msgQ. When the onOpen callback runs, the status becomes OPEN and the queue is emptied in order
 * through mConnection.a. onClose sets the status back to CLOSED so the next sendMsg reconnects; a
 * status of OPEN_FAILED stays in place, so later messages are only queued.
 */
package com.fenrera.crossword;

import android.util.Log;

import b.a.a.d;
import b.a.a.e;
import b.a.a.f;
import b.a.a.h;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

public class Connection {

    public static enum ConnectionStatus {
        OPENING,OPEN,CLOSED, OPEN_FAILED
    }

    private final d mConnection = new d();
    private String wsuri = "";
    private Controller controller = null;
    private ConnectionStatus wsConnStatus = ConnectionStatus.CLOSED;
    /**
     * Package-visible FIFO of messages sent before the status reached OPEN; clearMsgQueue drops
     * them unsent.
     */
    Queue<String> msgQ = new LinkedList<String>();

    public Connection(String aWsuri, Controller aController) {
        wsuri = aWsuri;
        controller = aController;
    }
    /**
     * If the call to mConnection.a throws e, the status becomes OPEN_FAILED, and sendMsg
     * reconnects only from CLOSED.
     */
    private void wsConnect() {
        try {
            mConnection.a(wsuri, new f() {
                @Override
                public void onOpen() {
                    wsConnStatus = ConnectionStatus.OPEN;
                    // drain the queued messages; only hasNext() is used, so removing from the queue is safe
                    Iterator<String> iterator = msgQ.iterator();
                    while (iterator.hasNext()){
                        String jsonMsg = msgQ.remove();
                        mConnection.a(jsonMsg);
                    }
                }

                @Override
                public void onTextMessage(String payload) {
                    controller.processResponse(payload);
                }

                @Override
                public void onClose(int code, String reason) {
                    wsConnStatus = ConnectionStatus.CLOSED;
                    Log.d("DTC", "Connection lost." +reason);
                }
            }, new h());
        } catch (e e) {
            wsConnStatus = ConnectionStatus.OPEN_FAILED;
            Log.d("DTC", e.toString());
        }
    }

    /**
     * Trace of a first call with status CLOSED: the status becomes OPENING and wsConnect runs.
     * Unless the status already reads OPEN when wsConnect returns, the message is queued and later
     * sent by onOpen. Calls made while OPENING only queue.
     */
    public void sendMsg(String msg) {
        if (wsConnStatus == ConnectionStatus.CLOSED) {
            wsConnStatus = ConnectionStatus.OPENING ;
            wsConnect();
        }

        if (wsConnStatus == ConnectionStatus.OPEN) {
            mConnection.a(msg);
        }else {
            msgQ.add(msg);
        }

    }

    public void clearMsgQueue() {
        msgQ.clear();
    }

}
