/*
 * A settings screen whose preferences are all defined by the pref XML resource.
 */
package fr.velbevia.alineapp.ui;

import android.os.Bundle;

import fr.velbevia.aiveprofessionnels.R;

public class SettingsFragment extends android.support.v7.preference.PreferenceFragmentCompat {
    @Override
    public void onCreatePreferences(Bundle state, String key) {
        setPreferencesFromResource(R.xml.pref, key);
    }
}
