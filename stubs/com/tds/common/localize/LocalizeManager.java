// Replacement for the shared library's language setting: the device's language as a language tag.
package com.tds.common.localize;

import java.util.Locale;

public class LocalizeManager {
    public static String getPreferredLanguageString() {
        return Locale.getDefault().toLanguageTag();
    }
}
