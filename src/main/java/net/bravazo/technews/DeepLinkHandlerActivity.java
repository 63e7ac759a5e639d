/*
 * Routes an incoming link to the right screen. It takes the URI from the launching intent's data,
 * or from a "uri" string extra when one is present, and asks CommonHelper.parseUrl for a
 * "~"-separated descriptor. It then switches on the first token to start MainActivity,
 * ScreenSlidePagerActivity, ImageViewerActivity, ExternalLinkViewerActivity or an outside handler,
 * passing the second token along. After routing it finishes, so it does not stay on the back
 * stack; when no URI arrives at all it neither starts anything nor calls finish.
 */
package net.bravazo.technews;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import im.delight.android.webview.AdvancedWebView;

import net.bravazo.technews.Helpers.CommonHelper;

public class DeepLinkHandlerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Uri appLinkData = getIntent().getData();
        String deepLink = getIntent().getStringExtra("uri");
        // A "uri" string extra takes precedence over the intent data when both are set.
        if(deepLink != null) appLinkData = Uri.parse(deepLink);

        if (appLinkData != null) {

            String deepParse = CommonHelper.parseUrl(appLinkData, this);
            // Index 0 selects the case below and index 1 carries its payload. For example, a
            // descriptor "news~some-slug" splits into ["news", "some-slug"]. Every case except
            // "base" reads index 1.
            String[] parseParts = deepParse.split("~");

            switch (parseParts[0]){
                case "base":

                    startActivity(new Intent(this, MainActivity.class));

                    break;

                case "techroom":
                case "news":
                    // Both "techroom" and "news" open the pager with the token itself as the type,
                    // and the position is passed as the string "0".
                    startActivity(new Intent(this, ScreenSlidePagerActivity.class)
                            .putExtra("position", "0")
                            .putExtra("type", parseParts[0])
                            .putExtra("slug", parseParts[1])
                    );
                    break;

                case "live":
                    // CLEAR_TOP brings an existing MainActivity forward and removes anything above
                    // it, and "page" 2 tells it which page to show.
                    startActivity(new Intent(this, MainActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                            .putExtra("page", 2)
                    );
                    break;

                case "community":
                    // Hands the payload to whichever app handles ACTION_VIEW for it, and also
                    // repeats it as the "uri" extra.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(parseParts[1]))
                            .putExtra("uri", parseParts[1])
                    );
                    break;
                case "ghost":
                    // The payload opens in another browser only when one exists; otherwise nothing
                    // is opened and the activity still finishes below.
                    if (AdvancedWebView.Browsers.hasAlternative(this)) {
                        AdvancedWebView.Browsers.openUrl(this, parseParts[1]);
                    }
                    break;
                case "content":
                    startActivity(new Intent(this, ImageViewerActivity.class)
                            .putExtra("uri", CommonHelper.generateInternalUrlByType(parseParts[0], parseParts[1]))
                    );
                    break;
                default:
                    // Any type not matched above is turned into an internal URL from type and
                    // payload and shown in the in-app web viewer.
                    startActivity(new Intent(this, ExternalLinkViewerActivity.class)
                            .putExtra("uri", CommonHelper.generateInternalUrlByType(parseParts[0], parseParts[1])));
                    break;
            }
            // Reached after every case, including "ghost" when no browser was found.
            finish();
        }
    }

}
