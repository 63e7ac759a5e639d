/*
 * Runs without a screen of its own: onCreate reads the link from the starting intent, copies it to
 * the clipboard and finishes at once.
 */
package net.bravazo.technews.Helpers;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Copies the URL of the starting intent (its data, or EXTRA_TEXT) to the clipboard and finishes.
 */
public class CopyToClipboardActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String url = null;
        if (intent != null) {
            // Intent data takes precedence over EXTRA_TEXT, so both a view intent and a share
            // intent work.
            if (intent.getData() != null) url = intent.getData().toString();
            else url = intent.getStringExtra(Intent.EXTRA_TEXT);
        }

        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // With no URL or no clipboard service, nothing is copied and no toast is shown, but the
        // activity still finishes.
        if (url != null && clipboard != null) {
            clipboard.setPrimaryClip(ClipData.newPlainText("URL", url));
            Toast.makeText(this, "Link copied to clipboard", Toast.LENGTH_SHORT).show();
        }
        finish();
    }
}
