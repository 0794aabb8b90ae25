/* Stand-in for the Cordova 3.x Android API (not served by any registry): one plug-in of the web view, a service name and the plug-in's class name. */
package org.apache.cordova;

public class PluginEntry {

    final String service;
    final String pluginClass;

    public PluginEntry(String service, String pluginClass) {
        this.service = service;
        this.pluginClass = pluginClass;
    }
}
