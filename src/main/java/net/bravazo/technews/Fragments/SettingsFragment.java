/*
 * Binds the settings screen inflated from the preferences XML resource to its side effects.
 * onCreatePreferences builds the hierarchy first, and onActivityCreated then looks each preference
 * up by key and attaches change or click listeners, so every key used there must exist in that
 * resource. Change listeners act on the new value and return true so the value is persisted. Click
 * listeners open confirmation dialogs, the developer-channel prompt, report intents or the policy
 * pages. The only state kept across calls is the tap counter that unlocks the developer prompt.
 */
package net.bravazo.technews.Fragments;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.DropDownPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionDeniedResponse;
import com.karumi.dexter.listener.PermissionGrantedResponse;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.single.PermissionListener;

import net.bravazo.technews.DeepLinkHandlerActivity;
import net.bravazo.technews.Helpers.CommonHelper;
import net.bravazo.technews.Helpers.StorageHelper;
import net.bravazo.technews.R;

public class SettingsFragment extends PreferenceFragmentCompat {

    /**
     * Counts taps on the developer notification preference. The prompt opens once it passes 4,
     * that is on the fifth tap. It is reset to 0 when the dialog is shown, and again 5 seconds
     * after any tap that reached the threshold.
     */
    private int enableDevNotifications = 0;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Must run before findPreference is used, since the lookups in onActivityCreated search
        // the hierarchy built here.
        setPreferencesFromResource(R.xml.preferences, rootKey);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The casts assume these keys are declared as a switch and a drop-down in the resource; a
        // different type fails here with a ClassCastException. A missing key leaves a null that
        // fails when its listener is set below.
        SwitchPreferenceCompat prefNC = (SwitchPreferenceCompat)findPreference("key_settings_mute_notification");
        SwitchPreferenceCompat prefAmp = (SwitchPreferenceCompat)findPreference("key_settings_use_amp");
        DropDownPreference prefNightMode = (DropDownPreference)findPreference("key_settings_night_mode");
        Preference btnCleanOffline = findPreference("key_settings_storage_clean_offline");
        Preference btnCleanDb = findPreference("key_settings_storage_clean_database");
        Preference btnDevNotification = findPreference("key_settings_dev_notification");
        Preference btnTos = findPreference("key_settings_tos");
        Preference btnPrivacy = findPreference("key_settings_privacy_policy");
        Preference btnReportBug = findPreference("key_settings_report_bug");
        Preference btnReportIdea = findPreference("key_settings_report_idea");

        // A true newValue means notifications are muted, so the app leaves the NEWS topic; turning
        // the switch off subscribes to it again.
        prefNC.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                boolean muteNotification = (boolean)newValue;
                if(muteNotification) {
                    CommonHelper.unsubscribeFromTopic("NEWS");
                } else {
                    CommonHelper.subscribeToTopic("NEWS");
                }

                return true;
            }
        });

        // Moving this switch either way discards every saved article body. Those bodies were
        // parsed from the URL form the old setting selected; TechroomFragment reads this key to
        // choose which URL it parses when saving.
        prefAmp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                StorageHelper helper = new StorageHelper(getContext());
                helper.CleanAllDescriptions();

                return true;
            }
        });

        // Maps the drop-down value to an AppCompat night mode and recreates the activity so the
        // new theme applies at once. A null value is treated as Off. Any unlisted value falls
        // through every branch and changes nothing, yet the listener still returns true and the
        // value is saved.
        prefNightMode.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                if(newValue == null || newValue.equals("Off")) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                    if(getActivity() != null)
                        getActivity().recreate();
                } else if(newValue.equals("On")) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                    if(getActivity() != null)
                        getActivity().recreate();
                } else if(newValue.equals("System")) {
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                    if(getActivity() != null)
                        getActivity().recreate();
                } else if(newValue.equals("Auto")) {
                    // Auto needs fine location before switching to time-based night mode. The
                    // permission check is asynchronous, so this listener returns true and stores
                    // Auto before the user answers. Without an attached activity no request is
                    // made and the current mode is left as it is.
                    if(getActivity() != null) {
                        Dexter.withActivity(getActivity()).withPermission(Manifest.permission.ACCESS_FINE_LOCATION).withListener(new PermissionListener() {
                            @Override
                            public void onPermissionGranted(PermissionGrantedResponse response) {
                                // Only a granted permission recreates the activity. The denial
                                // paths below set the same mode from the dialog's OK button but do
                                // not call recreate.
                                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_TIME);
                                if (getActivity() != null)
                                    getActivity().recreate();
                            }

                            @Override
                            public void onPermissionDenied(PermissionDeniedResponse response) {
                                // A permanent denial means the system request will not be shown
                                // again, so the message differs from an ordinary denial. Both
                                // dialogs select time-based night mode only when OK is pressed;
                                // dismissing the dialog another way leaves the previous mode.
                                if(response.isPermanentlyDenied()) {
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle("Oh snap!")
                                            .setMessage("You told us not to show the location permission dialog again. " +
                                                    "No worries, night mode will still be activated from 10 PM to 7 AM.\n\n" +
                                                    "\u0dc4\u0dca\u0db8\u0dca\u0db8\u0dca... \u0d86\u0dba\u0dd9\u0dad\u0dca Location permission dialog \u0d91\u0d9a \u0db4\u0dd9\u0db1\u0dca\u0dc0\u0db1\u0dca\u0db1 \u0d91\u0db4\u0dcf \u0d9a\u0dd2\u0dba\u0dbd\u0dcf \u0d94\u0dba\u0dcf \u0d85\u0db4\u0dd2\u0da7 \u0d9a\u0dd2\u0dba\u0dbd\u0dcf \u0dad\u0dd2\u0dba\u0db1\u0dc0\u0dcf. " +
                                                    "\u0d92\u0dad\u0dca \u0d9c\u0dd0\u0da7\u0dc5\u0dd4\u0dc0\u0d9a\u0dca \u0db1\u0dd1, Night mode \u0d91\u0d9a \u0dbb\u0dd1 10 \u0dc3\u0dd2\u0da7 \u0d8b\u0daf\u0dda 7 \u0dc0\u0dd9\u0db1\u0d9a\u0db8\u0dca automatically activate \u0dc0\u0dda\u0dc0\u0dd2.")
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_TIME);
                                                }
                                            })
                                            .show();
                                } else {
                                    new AlertDialog.Builder(getActivity())
                                            .setTitle("Oh snap!")
                                            .setMessage("It seems you don't want to give the location permission. " +
                                                    "No worries, night mode will still be activated from 10 PM to 7 AM.\n\n" +
                                                    "\u0dc4\u0dca\u0db8\u0dca\u0db8\u0dca... \u0db4\u0dda\u0db1 \u0dc0\u0dd2\u0daf\u0dd2\u0dc4\u0da7 \u0d94\u0dba\u0dcf Location permission \u0d91\u0d9a \u0daf\u0dd9\u0db1\u0dca\u0db1 \u0d9a\u0dd0\u0db8\u0dad\u0dd2 \u0db1\u0dd1 \u0dc0\u0d9c\u0dda. " +
                                                    "\u0d92\u0dad\u0dca \u0d9c\u0dd0\u0da7\u0dc5\u0dd4\u0dc0\u0d9a\u0dca \u0db1\u0dd1, Night mode \u0d91\u0d9a \u0dbb\u0dd1 10 \u0dc3\u0dd2\u0da7 \u0d8b\u0daf\u0dda 7 \u0dc0\u0dd9\u0db1\u0d9a\u0db8\u0dca automatically activate \u0dc0\u0dda\u0dc0\u0dd2.")
                                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_AUTO_TIME);
                                                }
                                            })
                                            .show();
                                }
                            }

                            @Override
                            public void onPermissionRationaleShouldBeShown(PermissionRequest permission, PermissionToken token) {
                                // Continues straight to the system request without a rationale
                                // screen of its own; the denial dialogs above give the explanation
                                // afterwards.
                                token.continuePermissionRequest();
                            }
                        }).check();
                    }
                }

                return true;
            }
        });

        btnCleanOffline.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // No dialog is shown when the fragment is detached. The toast appears only when at
                // least one row was affected, so confirming with nothing saved offline finishes
                // silently. This is the same call the AMP switch makes.
                if(getContext() != null)
                    new AlertDialog.Builder(getContext()).setTitle("Confirmation").setMessage("Do you really want to delete all offline articles?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            StorageHelper helper = new StorageHelper(getContext());
                            long deletedRows = helper.CleanAllDescriptions();
                            if(deletedRows > 0)
                                Toast.makeText(getActivity(), "Offline articles cleaned successfully.", Toast.LENGTH_SHORT).show();
                        }
                    }).setNegativeButton("No", null).show();

                return true;
            }
        });

        btnCleanDb.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Same confirmation flow as the offline cleanup, but DeleteAllNews returns an int
                // count; zero rows again produces no toast.
                if(getContext() != null)
                    new AlertDialog.Builder(getContext()).setTitle("Confirmation").setMessage("Do you really want to delete all articles?").setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            StorageHelper helper = new StorageHelper(getContext());
                            int deletedRows = helper.DeleteAllNews();
                            if(deletedRows > 0)
                                Toast.makeText(preference.getContext(), "All articles has been deleted successfully.", Toast.LENGTH_SHORT).show();
                        }
                    }).setNegativeButton("No", null).show();

                return true;
            }
        });

        btnDevNotification.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(final Preference preference) {
                // Each tap increments the counter, and taps one to four do nothing visible.
                // Example: five taps in a row make it 5, which passes the check and builds the
                // password field.
                enableDevNotifications++;
                if(enableDevNotifications > 4) {
                    final EditText input = new EditText(preference.getContext());
                    input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    input.setHint("What's the password?");
                    input.setGravity(Gravity.CENTER);
                    input.setContentDescription(getString(R.string.preference_dev_notification_password));
                    if(getContext() != null) {
                        new AlertDialog.Builder(getContext()).setTitle("Warning!").setMessage("You are about to activate the developer notifications channel. If you subscribe to this service you are going to get dev notifications time to time.").setView(input).setPositiveButton("Subscribe", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The typed text must match the fixed string exactly, case
                                // included. Any other input, empty included, only shows the
                                // refusal toast and leaves the DEV topic unchanged.
                                if (input.getText().toString().equals("YOUR_DEV_PASSWORD")) {
                                    CommonHelper.subscribeToTopic("DEV");
                                    Toast.makeText(preference.getContext(), "Subscription successful!.", Toast.LENGTH_SHORT).show();
                                } else {
                                    Toast.makeText(preference.getContext(), "Nope! Not even close...", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).setNegativeButton("Unsubscribe", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Unsubscribing needs no password, so this button always leaves
                                // the DEV topic.
                                CommonHelper.unsubscribeFromTopic("DEV");
                                Toast.makeText(getActivity(), "Unsubscribe successful!", Toast.LENGTH_SHORT).show();
                            }
                        })
                        .show();

                        // Resetting right after show means the next prompt again needs five taps.
                        // The reset is skipped when there is no context, and then only the delayed
                        // reset below clears the counter.
                        enableDevNotifications = 0;
                    }

                    // Posted on every tap at or above the threshold, and 5000 ms later the counter
                    // returns to 0. Taps below the threshold schedule nothing, so they keep adding
                    // up with no time limit.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            enableDevNotifications = 0;
                        }
                    }, 5000);
                }

                return true;
            }
        });

        btnReportBug.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // reportBug builds the intent. When no installed app can handle it, startActivity
                // throws ActivityNotFoundException and a toast is shown instead.
                try {
                    startActivity(CommonHelper.reportBug());
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(preference.getContext(), "Oh no! It seems you don't have any email clients installed.", Toast.LENGTH_SHORT).show();
                }

                return true;
            }
        });

        btnReportIdea.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                try {
                    // Same handling as the bug report, with the intent built by reportIdea.
                    startActivity(CommonHelper.reportIdea());
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(preference.getContext(), "Oh no! It seems you don't have any email clients installed.", Toast.LENGTH_SHORT).show();
                }

                return true;
            }
        });

        btnTos.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Opens the terms page through DeepLinkHandlerActivity, which receives the address
                // in the uri extra rather than as the intent data.
                startActivity(new Intent(getContext(), DeepLinkHandlerActivity.class).putExtra("uri", "https://www.sample-news.example/terms-and-conditions"));
                return true;
            }
        });

        btnPrivacy.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                // Same pattern as the terms preference, carrying the privacy policy page address.
                startActivity(new Intent(getContext(), DeepLinkHandlerActivity.class).putExtra("uri", "https://www.sample-news.example/privacy-policy"));
                return true;
            }
        });
    }
}
