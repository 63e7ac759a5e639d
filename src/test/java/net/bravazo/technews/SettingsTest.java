/*
 * Covers the navigation drawer and the settings screen. The first test opens the drawer from the
 * bottom bar's Menu button and checks its share and settings items. The second seeds one offline
 * article and then works the mute switch, the offline clean and the bug report mail. Last, it
 * tries the password dialog behind the developer channel setting.
 */
package net.bravazo.technews;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreferenceCompat;

import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.provider.FirebaseInitProvider;

import net.bravazo.technews.Entities.News;
import net.bravazo.technews.Helpers.StorageHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void drawerFromTheBottomBarOpensSettingsAndSharesTheApp() throws Exception {
        Servers.content();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        BottomAppBar bar = main.findViewById(R.id.bottomAppBar);
        ArrayList<View> button = new ArrayList<>();
        // The navigation button is found by its content description, Menu.
        bar.findViewsWithText(button, "Menu", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        button.get(0).performClick();
        // The drawer is a DialogFragment added under the tag "drawer", and its transaction runs
        // only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment drawer = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("drawer");
        NavigationView nav = drawer.getView().findViewById(R.id.navigation_view);

        nav.getMenu().performIdentifierAction(R.id.main_nav_share, 0);
        // Share goes through a chooser, so the ACTION_SEND intent sits in EXTRA_INTENT.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        nav.getMenu().performIdentifierAction(R.id.main_nav_settings, 0);
        assertEquals(SettingsActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsCleanOfflineCopiesAndTheDeveloperChannelNeedsThePassword() throws Exception {
        StorageHelper db = new StorageHelper(RuntimeEnvironment.getApplication());
        // One article with a description gives the clean button something to remove from the
        // offline list.
        db.SetDescription((int) db.InsertNews(new News(0, "A", null, null, "a", "Techie", "2019-01-01T00:00:00.000+00:00", "news", "ua")), "<p>a</p>");
        // Android starts the manifest's providers with the app; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "net.bravazo.technews.firebaseinitprovider");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().visible().get();
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settingsContainer);

        ((SwitchPreferenceCompat) fragment.findPreference("key_settings_mute_notification")).performClick();
        // Firebase writes the queued topic operation to its own preference file after a delay, so
        // the test polls until that queue starts with U!NEWS.
        assertTrue(StartTest.waitFor(() -> settings.getSharedPreferences("com.google.android.gms.appid", 0)
                .getString("topic_operation_queue", "").startsWith("U!NEWS")));
        fragment.findPreference("key_settings_storage_clean_offline").performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the positive button lets the clean and its toast complete before the
        // database and toast are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, db.GetNews("offline").size());
        assertEquals("Offline articles cleaned successfully.", ShadowToast.getTextOfLatestToast());

        fragment.findPreference("key_settings_report_bug").performClick();
        Intent mail = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@example.com", mail.getDataString());

        Preference dev = fragment.findPreference("key_settings_dev_notification");
        // The password dialog is expected to be showing after five taps on the developer item.
        for (int i = 0; i < 5; i++) dev.performClick();
        AlertDialog password = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(password.isShowing());
        ArrayList<View> input = new ArrayList<>();
        // The password field is found by its content description, taken from the string resource
        // named here.
        password.getWindow().getDecorView().findViewsWithText(input, settings.getString(R.string.preference_dev_notification_password), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        ((EditText) input.get(0)).setText("guess");
        password.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A wrong password is answered with this toast.
        assertEquals("Nope! Not even close...", ShadowToast.getTextOfLatestToast());
    }
}
