/* Stand-in for the Cordova 3.x Android API (not served by any registry): the web view's preferences, a plain name/value map. */
package org.apache.cordova;

import java.util.HashMap;
import java.util.Map;

public class CordovaPreferences {

    private final Map<String, String> values = new HashMap<String, String>();

    public void set(String name, String value) {
        values.put(name.toLowerCase(), value);
    }
}
