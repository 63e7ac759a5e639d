/*
 * Shows one web page inside the app in an AdvancedWebView, with a bottom app bar that closes the
 * screen, a floating button that shares the address on tap or copies it on long press, and
 * pull-to-refresh that reloads the page. The address comes from the "uri" extra. The web view is
 * only set up when CommonHelper reports connectivity and the extra is present; otherwise a
 * placeholder text explains why nothing loads and externalWebView stays null, which is why the
 * lifecycle, back and refresh handlers check it. Navigations to addresses that are neither
 * internal nor http(s) are handed to other apps through intents, and the viewer then finishes.
 * getCurrentUrl supplies the address for sharing, copying and "open with", preferring the page
 * actually shown over the starting one.
 */
package net.bravazo.technews;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.instantapps.InstantApps;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import im.delight.android.webview.AdvancedWebView;

import java.net.URISyntaxException;

import net.bravazo.technews.Helpers.CommonHelper;
import net.bravazo.technews.Helpers.CopyToClipboardActivity;

public class ExternalLinkViewerActivity extends AppCompatActivity implements AdvancedWebView.Listener {

    /**
     * Assigned only on the loading path in onCreate, and shown and hidden by the WebViewClient
     * callbacks.
     */
    private ProgressBar progressBar;
    /**
     * Stays null when offline or when no address was given.
     */
    private AdvancedWebView externalWebView;
    /**
     * The starting address, which may be null. getCurrentUrl falls back to it before any page has
     * loaded.
     */
    private String externalUri;

    /**
     * Kept as a field so onPageFinished can stop the refresh spinner once a reload completes.
     */
    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_external_link_viewer);

        externalUri = getIntent().getStringExtra("uri");

        BottomAppBar bottomAppBar = findViewById(R.id.externalBottomAppBar);

        // The bottom bar acts as the action bar, so onCreateOptionsMenu inflates its items into
        // it.
        setSupportActionBar(bottomAppBar);

        bottomAppBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        FloatingActionButton fab = findViewById(R.id.externalFab);

        fab.setOnClickListener(mShareListener);
        fab.setOnLongClickListener(mCopyLinkListener);

        //Setup SwipeRefreshLayout
        mSwipeRefreshLayout = findViewById(R.id.external_swiperefresh);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.google_blue, R.color.google_yellow, R.color.google_green);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Without a web view nothing would ever call setRefreshing(false), so the spinner
                // is stopped here straight away.
                if(externalWebView!=null) externalWebView.reload();
                else mSwipeRefreshLayout.setRefreshing(false);
            }
        });


        final TextView placeholder = findViewById(R.id.external_offline_placeholder);

        // When offline, or when online but with no address, none of the web view setup runs and
        // only the placeholder text changes.
        if(CommonHelper.getConnectivityStatus(this)){
            if(externalUri != null){
                progressBar = findViewById(R.id.externalProgressBar);
                externalWebView = findViewById(R.id.external_web_view);
                externalWebView.setListener(this, this);
                // Enable Javascript
                if(CommonHelper.isAnInternalLink(externalUri)) externalWebView.getSettings().setJavaScriptEnabled(true);

                externalWebView.loadUrl(externalUri);

                // LOAD_CACHE_ELSE_NETWORK uses cached resources even when they are stale, and goes
                // to the network only for what is not cached.
                externalWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

                //Set WebViewClient
                externalWebView.setWebViewClient(new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        if(url != null && !CommonHelper.isAnInternalLink(url) && !URLUtil.isNetworkUrl(url)){
                            Intent targetIntent = null;
                            if(url.contains("intent://")){
                                try{
                                    targetIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                    targetIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    targetIntent.setComponent(null);
                                    targetIntent.setSelector(null);

                                }catch (URISyntaxException e){
                                    Toast.makeText(getApplicationContext(),"Oh snap! It seems you do not have an app to open this link.", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            }else{
                                // Any other scheme becomes a plain VIEW intent for whichever app
                                // claims it.
                                targetIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                            }

                            // startActivity throws when no app can handle the intent, and that is
                            // caught below.
                            try {
                                if(targetIntent != null){
                                    startActivity(targetIntent);
                                    finish();
                                    // Returning true stops the WebView from trying to load the
                                    // address itself.
                                    return true;
                                }else{
                                    Toast.makeText(getApplicationContext(),"Oh snap! It seems you do not have an app to open this link.", Toast.LENGTH_SHORT).show();
                                    finish();
                                }

                            }catch (Exception e){
                                Toast.makeText(getApplicationContext(),"Oh snap! It seems you do not have an app to open this link.", Toast.LENGTH_SHORT).show();
                                finish();
                            }

                        }

                        // false lets the WebView load the address normally.
                        return false;
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                        // Same decision as the String overload, using the request's URL.
                        String url = request.getUrl().toString();
                        if(!CommonHelper.isAnInternalLink(url) && !URLUtil.isNetworkUrl(url)) {

                            Intent targetIntent = null;
                            if(url.contains("intent://")){
                                try{
                                    targetIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                                    targetIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                                    targetIntent.setComponent(null);
                                    targetIntent.setSelector(null);

                                }catch (URISyntaxException e){
                                    Toast.makeText(getApplicationContext(),"Oh snap! It seems you do not have an app to open this link.", Toast.LENGTH_SHORT).show();
                                    finish();
                                }
                            }else{
                                targetIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(url));
                            }

                            try {
                                if(targetIntent != null){
                                    startActivity(targetIntent);
                                    finish();
                                    return true;
                                }else{
                                    Toast.makeText(getApplicationContext(),"Oh snap! It seems you do not have an app to open this link.", Toast.LENGTH_SHORT).show();
                                    finish();
                                }

                            }catch (Exception e){
                                Toast.makeText(getApplicationContext(),"Oh snap! It seems you do not have an app to open this link.", Toast.LENGTH_SHORT).show();
                                finish();
                            }

                        }
                        return false;
                    }

                    @Override
                    public void onPageStarted(WebView view, String url, Bitmap favicon) {
                        super.onPageStarted(view, url, favicon);
                        // progressBar is non-null here because this client is only installed on
                        // the path that assigns it.
                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        progressBar.setVisibility(View.GONE);

                        // Ends a pull-to-refresh that triggered this load.
                        if(mSwipeRefreshLayout != null){
                            mSwipeRefreshLayout.setRefreshing(false);
                        }

                    }
                });

            }else{
                // Online but no "uri" extra.
                placeholder.setText(R.string.MSG_MAIN_NO_URL_FOUND);
            }
        }else{
            // No connectivity; the extra is not even checked.
            placeholder.setText(R.string.MSG_MAIN_NO_INTERNET);
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if(hasFocus){
            hideSystemUI(); //Dont need to check preference here as it is already done inside
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.external_appbar_actions, menu);

        // "Open with" is hidden for internal addresses.
        if(CommonHelper.isAnInternalLink(externalUri)){
            menu.findItem(R.id.external_appbar_action_openwith).setVisible(false);
        }

       // "Get app" is shown only when running as an instant app.
       if(InstantApps.isInstantApp(this)){
            menu.findItem(R.id.external_appbar_action_getapp).setVisible(true);
       }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.external_appbar_action_getapp:
                Intent postInstantIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://portal.example"))
                        .addCategory(Intent.CATEGORY_BROWSABLE);
                // Shows the install prompt with request code 0 and "InstantApp" as the referrer;
                // postInstantIntent is what opens after installation.
                InstantApps.showInstallPrompt(this, postInstantIntent, 0, "InstantApp");
                break;

            case R.id.external_appbar_action_openwith:
                try{
                    // Uses the page currently shown. The catch covers both a null address, which
                    // getCurrentUrl can return when no "uri" was given, and the case where no app
                    // handles it.
                    Intent openWithIntent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse(getCurrentUrl()));
                    startActivity(openWithIntent);

                }catch (Exception e){
                    Toast.makeText(this, "Oh snap! Something went wrong.", Toast.LENGTH_SHORT).show();
                }
                break;
        }

        // Every item is reported as handled, including ones not matched above.
        return true;
    }

    private void hideSystemUI(){
        // Immersive mode defaults to on when the preference has never been set.
        if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean(getString(R.string.key_settings_immersive_mode), true)){ //Check if enabled
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && getWindow() != null){
                View decorView = getWindow().getDecorView();
                // IMMERSIVE_STICKY lets a swipe bring the bars back briefly before they hide
                // again.
                decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            }
        }
    }

    private View.OnClickListener mShareListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(getCurrentUrl() != null) {
                // The chooser lists CopyToClipboardActivity, with the URL as its data, ahead of
                // the apps that accept the text share.
                startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name))
                        .putExtra(Intent.EXTRA_TEXT, getCurrentUrl()),"Share with")
                        .putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{new Intent(ExternalLinkViewerActivity.this, CopyToClipboardActivity.class).setData(Uri.parse(getCurrentUrl()))}));
            }
        }
    };

    private View.OnLongClickListener mCopyLinkListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            if(getCurrentUrl() != null) {
                // The clipboard service is null-checked, and the toast appears only after a
                // successful copy.
                ClipboardManager clipboard = (ClipboardManager) view.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clipboard_data = ClipData.newPlainText("URL", getCurrentUrl());

                if (clipboard != null) {
                    clipboard.setPrimaryClip(clipboard_data);
                    Toast.makeText(view.getContext(), "Link copied to clipboard", Toast.LENGTH_SHORT).show();
                }
            }

            // Returning true consumes the long press, so the share click does not also fire.
            return true;
        }
    };

    private String getCurrentUrl(){
        // Prefers the page shown. For example, after following a link, the new page's URL is
        // returned; before the first load, or without a web view, externalUri is returned.
        return (externalWebView != null && externalWebView.getUrl() != null) ? externalWebView.getUrl() :  externalUri;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // AdvancedWebView needs the activity's resume, pause and destroy passed on to it.
        if (externalWebView != null) externalWebView.onResume();
    }

    @Override
    protected void onPause() {
        if (externalWebView != null) externalWebView.onPause();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (externalWebView != null) externalWebView.onDestroy();

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // A false result from the web view means it handled the back press itself, so the activity
        // stays open; otherwise the activity's normal back behaviour runs.
        if (externalWebView != null && !externalWebView.onBackPressed()) { return; }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Passes results on so the web view can complete requests it started.
        if (externalWebView != null) externalWebView.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * These Listener callbacks are left empty; progress and refresh state are driven by the
     * WebViewClient set in onCreate.
     */
    @Override
    public void onPageStarted(String url, Bitmap favicon) {

    }

    @Override
    public void onPageFinished(String url) {

    }

    @Override
    public void onPageError(int errorCode, String description, String failingUrl) {

    }

    @Override
    public void onDownloadRequested(String url, String suggestedFilename, String mimeType, long contentLength, String contentDisposition, String userAgent) {

    }

    @Override
    public void onExternalPageRequest(String url) {

    }
}
