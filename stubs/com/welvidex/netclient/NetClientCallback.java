/* Stand-in for the native dispatch client library (JNI, not served by any registry): the callback
   through which ClientCommand reports what it sent and what the dispatch service answered. */
package com.welvidex.netclient;

public interface NetClientCallback {
    void onRecvCallback(int command, String data, int value);

    void onSendCallback(int command, boolean sucess, int value);
}
