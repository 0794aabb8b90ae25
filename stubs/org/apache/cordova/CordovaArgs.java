/* Stand-in for the Cordova 3.x Android API (not served by any registry): the arguments of a plug-in call, read from the page's JSON array. */
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaArgs {

    private final JSONArray args;

    CordovaArgs(JSONArray args) {
        this.args = args;
    }

    public String getString(int index) throws JSONException {
        return args.getString(index);
    }

    public int getInt(int index) throws JSONException {
        return args.getInt(index);
    }

    public long getLong(int index) throws JSONException {
        return args.getLong(index);
    }

    public boolean optBoolean(int index) {
        return args.optBoolean(index);
    }
}
