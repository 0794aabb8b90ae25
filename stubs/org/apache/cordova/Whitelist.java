/* Stand-in for the Cordova 3.x Android API (not served by any registry): a list of URL patterns ("*", "tel:*", "http://host/*") that the web view client checks links against. */
package org.apache.cordova;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class Whitelist {

    private final List<Pattern> patterns = new ArrayList<Pattern>();

    public void addWhiteListEntry(String origin, boolean subdomains) {
        StringBuilder regex = new StringBuilder();
        String rest = origin;
        int schemeEnd = origin.indexOf("://");
        if (subdomains && schemeEnd >= 0) {
            regex.append(glob(origin.substring(0, schemeEnd + 3))).append("([^/]*\\.)?");
            rest = origin.substring(schemeEnd + 3);
        }
        regex.append(glob(rest));
        patterns.add(Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE));
    }

    boolean isUrlWhiteListed(String url) {
        for (Pattern pattern : patterns) {
            if (pattern.matcher(url).matches()) {
                return true;
            }
        }
        return false;
    }

    private static String glob(String text) {
        StringBuilder regex = new StringBuilder();
        for (String part : text.split("\\*", -1)) {
            if (regex.length() > 0) {
                regex.append(".*");
            }
            regex.append(Pattern.quote(part));
        }
        return regex.toString();
    }
}
