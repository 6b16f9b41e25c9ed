/*
 * Holds settings for the whole process, keyed by Option, and read and written under the class
 * lock. An option never set, or set to null, reads as null.
 */
package com.skt.tango.tangorest.http.options;

import java.util.HashMap;
import java.util.Map;

/**
 * Client settings shared by every request, keyed by Option.
 */
public class Options {

    private static final Map<Option, Object> OPTIONS = new HashMap<Option, Object>();

    public static synchronized void setOption(Option option, Object value) {
        OPTIONS.put(option, value);
    }

    public static synchronized Object getOption(Option option) {
        return OPTIONS.get(option);
    }
}
