/*
 * Hosts SettingsFragment in settingsContainer.
 */
package net.bravazo.technews;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import net.bravazo.technews.Fragments.SettingsFragment;

public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // Only on a fresh start: after recreation the fragment manager restores the fragment, and
        // adding another would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.settingsContainer, new SettingsFragment()).commit();
        }
    }
}
