/* Stand-in for the Cordova 3.x Android API (not served by any registry): one result a plug-in sends to the page, with its status and its message encoded as JSON. */
package org.apache.cordova;

import org.json.JSONObject;

public class PluginResult {

    public enum Status { OK, ERROR, CLASS_NOT_FOUND, INVALID_ACTION, JSON_EXCEPTION }

    private final Status status;
    private final String encodedMessage;

    public PluginResult(Status status) {
        this(status, (String) null);
    }

    public PluginResult(Status status, String message) {
        this.status = status;
        this.encodedMessage = message == null ? "null" : JSONObject.quote(message);
    }

    public PluginResult(Status status, JSONObject message) {
        this.status = status;
        this.encodedMessage = message == null ? "null" : message.toString();
    }

    public PluginResult(Status status, int message) {
        this.status = status;
        this.encodedMessage = Integer.toString(message);
    }

    public Status getStatus() {
        return status;
    }

    /** The message as a JSON value ("null", a quoted string, a number or an object). */
    public String getMessage() {
        return encodedMessage;
    }
}
