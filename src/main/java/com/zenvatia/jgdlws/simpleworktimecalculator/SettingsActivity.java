/*
 * Builds its screen from R.xml.preferences; the preference framework saves each edit itself, so
 * the calculator sees changes only when it re-reads them, as on resuming.
 */
package com.zenvatia.jgdlws.simpleworktimecalculator;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Edits the default pause (settings_pause) and the extra minutes (settings_additional_time) that
 * the calculator reads from the default shared preferences. Both are stored as strings.
 */
public class SettingsActivity extends PreferenceActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
