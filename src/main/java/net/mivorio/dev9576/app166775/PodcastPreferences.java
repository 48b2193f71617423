/*
 * A preference screen built from R.xml.podcast_prefs that shows the chosen entry of each list
 * preference as its summary, plus a static reader for the default play mode. The play-mode summary
 * is set on resume, and later changes update list summaries through the listener, which is
 * registered only between onResume and onPause.
 */
package net.mivorio.dev9576.app166775;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockPreferenceActivity;

public class PodcastPreferences extends SherlockPreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private ListPreference playModePreference;

    public PodcastPreferences() { }

    /**
     * Falls back to STREAM when the key is unset; a stored string that is not a PlaybackMode name
     * makes valueOf throw IllegalArgumentException.
     */
    public static PlaybackMode getDefaultPlayMode(Context context) {
        PlaybackMode playMode = PlaybackMode.STREAM;
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        if (settings != null) {
            playMode = PlaybackMode.valueOf(settings.getString("DEFAULT_PLAY_MODE", PlaybackMode.STREAM.name()));
        }
        return playMode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.podcast_prefs);

        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {

            ActionBarHelper.setupActionBar(actionBar, true, false);

            ActionBarHelper.setTitle(actionBar, getString(R.string.app_name));
            actionBar.setHomeButtonEnabled(false);
        }

        // Same key that getDefaultPlayMode reads, so this list edits the value that method
        // returns.
        playModePreference = (ListPreference)getPreferenceScreen().findPreference("DEFAULT_PLAY_MODE");

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Needs the list's value to match one of its entries, since getEntry returns null
        // otherwise and toString would then throw.
        playModePreference.setSummary(playModePreference.getEntry().toString());

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs != null) {
            prefs.registerOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (prefs != null) {
            prefs.unregisterOnSharedPreferenceChangeListener(this);
        }
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // findPreference returns null for keys not on this screen, so the instanceof test skips
        // changes made elsewhere.
        Preference pref = findPreference(key);

        if (pref instanceof ListPreference) {
            ListPreference listPref = (ListPreference) pref;
            pref.setSummary(listPref.getEntry());
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

    }

    @Override
    protected void onStop() {
        super.onStop();

        // Called every time the activity stops, not only when it finishes.
        LifecycleHooks.clearState();

    }
}
