/*
 * Shows the main navigation menu in a bottom sheet and maps each menu item to an action.
 * onCreateView inflates the layout and keeps the NavigationView, and onActivityCreated attaches
 * the item listener later, so the view must exist before the listener is set. Most items start an
 * intent built by CommonHelper. Settings opens SettingsActivity, and exit asks for confirmation
 * before ending the process.
 */
package net.bravazo.technews.Fragments;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.android.material.navigation.NavigationView;

import net.bravazo.technews.Helpers.CommonHelper;
import net.bravazo.technews.R;
import net.bravazo.technews.SettingsActivity;

public class BottomNavigationDrawerFragment extends BottomSheetDialogFragment {

    private NavigationView navigationView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_main_bottom_nav_drawer, container, false);
        navigationView = rootView.findViewById(R.id.navigation_view);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener returns true for every item, including ids not listed below, which marks
        // the tapped item as selected.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                switch (menuItem.getItemId()) {

                    case R.id.main_nav_rate:
                        // Intents that need the activity are built only while the fragment is
                        // attached, so a tap while detached does nothing.
                        if (getActivity() != null) {
                            startActivity(CommonHelper.rateApplication(getActivity()));
                        }
                        break;

                    case R.id.main_nav_share:
                        // The chooser lets the user pick the target app each time instead of going
                        // straight to a default share handler.
                        startActivity(Intent.createChooser(CommonHelper.shareApplication(), getString(R.string.share_with_title)));
                        break;

                    case R.id.main_nav_community:
                        if (getActivity() != null) {
                            startActivity(CommonHelper.openCommunity(getActivity()));
                        }
                        break;

                    case R.id.main_nav_contribute:
                        startActivity(CommonHelper.visitContribution());
                        break;

                    case R.id.main_nav_facebook:
                        // Only this item catches ActivityNotFoundException and reports it in a
                        // toast; a missing handler for any other item's intent is not caught here.
                        try {
                            if (getActivity() != null) {
                                startActivity(CommonHelper.visitFacebookPage(getActivity()));
                            }
                        } catch (ActivityNotFoundException e) {
                            Toast.makeText(getActivity(), "Facebook app not found", Toast.LENGTH_LONG).show();
                        }
                        break;

                    case R.id.main_nav_settings:
                        startActivity(new Intent(getActivity(), SettingsActivity.class));
                        break;

                    case R.id.main_nav_exit:
                        // The dialog needs a Context, so a detached fragment ignores the exit
                        // item.
                        if (getContext() != null) {
                            new AlertDialog.Builder(getContext())
                                    .setTitle("Confirmation")
                                    .setMessage("Do you really want to exit from Techie?")
                                    .setPositiveButton("Yes, just for now", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (getActivity() != null) {
                                                getActivity().finish();
                                            }
                                            // finish closes the host activity, and System.exit(0)
                                            // then ends the whole process, which stops every other
                                            // activity and service of the app as well.
                                            System.exit(0);
                                        }
                                    })
                                    .setNegativeButton("Nope!", null)
                                    .show();
                        }
                        break;
                }
                return true;
            }
        });
    }
}
