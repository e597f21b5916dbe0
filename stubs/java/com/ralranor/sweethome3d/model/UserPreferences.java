// Stand-in for the host program's class UserPreferences: only the members this project calls.
package com.ralranor.sweethome3d.model;

import java.util.Locale;

public class UserPreferences {
    /**
     * Returns the language of the default locale, as in "en".
     */
    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }
}
