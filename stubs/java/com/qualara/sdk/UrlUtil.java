// Stand-in for the missing part of the com.qualara ad SDK: UrlUtil, with only decode.
package com.qualara.sdk;

import java.net.URLDecoder;

public final class UrlUtil {
    private UrlUtil() {
    }

    /**
     * URL-decodes s as UTF-8 ('+' becomes a space). null stays null, so an absent query value
     * stays absent. Text that is not valid URL encoding, such as a lone '%', is returned as it is.
     */
    public static String decode(String s) {
        if (s == null) {
            return null;
        }
        try {
            return URLDecoder.decode(s, "UTF-8");
        }
        catch (Exception e) {
            return s;
        }
    }
}
