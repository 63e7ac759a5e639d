// Small stand-in written for this project for the AdvancedWebView library (im.delight.android.webview).
// Only the members this app calls are provided; there is no file chooser.
package im.delight.android.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

/**
 * Wraps a WebView whose own client is always the inner ReportingClient. It reports page start,
 * finish and main-frame errors to the listener, then forwards each callback it overrides to the
 * app's client, so setWebViewClient changes only where those calls are forwarded. Downloads reach
 * the listener with a file name guessed by URLUtil. onExternalPageRequest is never called here,
 * unlike AdvancedWebView, which calls it for links outside its permitted hostnames.
 */
public class AdvancedWebView extends WebView {

    public interface Listener {
        void onPageStarted(String url, Bitmap favicon);
        void onPageFinished(String url);
        void onPageError(int errorCode, String description, String failingUrl);
        void onDownloadRequested(String url, String suggestedFilename, String mimeType,
                                 long contentLength, String contentDisposition, String userAgent);
        void onExternalPageRequest(String url);
    }

    private Listener listener;
    private WebViewClient client = new WebViewClient();

    public AdvancedWebView(Context context) {
        super(context);
        init();
    }

    public AdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        super.setWebViewClient(new ReportingClient());
        setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimeType, long contentLength) {
                if (listener != null) {
                    listener.onDownloadRequested(url,
                            URLUtil.guessFileName(url, contentDisposition, mimeType),
                            mimeType, contentLength, contentDisposition, userAgent);
                }
            }
        });
    }

    /**
     * The activity is ignored here, while AdvancedWebView keeps it for its file chooser.
     */
    public void setListener(Activity activity, Listener listener) {
        this.listener = listener;
    }

    /** Keeps the given client; page started/finished/error are still reported to the listener. */
    @Override
    public void setWebViewClient(WebViewClient client) {
        this.client = client != null ? client : new WebViewClient();
    }

    /** Stops loading and releases the WebView. */
    public void onDestroy() {
        stopLoading();
        destroy();
    }

    /** Returns false when it navigated back inside the WebView, true when the caller should handle back. */
    public boolean onBackPressed() {
        if (canGoBack()) {
            goBack();
            return false;
        }
        return true;
    }

    /** No-op: this stand-in offers no file chooser. */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    /**
     * WebViewClient callbacks that are not overridden here, such as SSL or HTTP auth requests, get
     * WebViewClient's defaults and never reach the app's client.
     */
    private class ReportingClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (listener != null) listener.onPageStarted(url, favicon);
            client.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (listener != null) listener.onPageFinished(url);
            client.onPageFinished(view, url);
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            if (listener != null) listener.onPageError(errorCode, description, failingUrl);
            client.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // API 23+ calls only this overload; report main-frame errors here. The app's client
            // still gets both overloads through WebViewClient's default forwarding.
            if (listener != null && request.isForMainFrame()) {
                listener.onPageError(error.getErrorCode(), String.valueOf(error.getDescription()),
                        request.getUrl().toString());
            }
            client.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse response) {
            client.onReceivedHttpError(view, request, response);
        }

        @Override
        @SuppressWarnings("deprecation")
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return client.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return client.shouldOverrideUrlLoading(view, request);
        }

        @Override
        @SuppressWarnings("deprecation")
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            return client.shouldInterceptRequest(view, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            return client.shouldInterceptRequest(view, request);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            client.onLoadResource(view, url);
        }

        @Override
        public void onPageCommitVisible(WebView view, String url) {
            client.onPageCommitVisible(view, url);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            client.doUpdateVisitedHistory(view, url, isReload);
        }

        @Override
        public void onScaleChanged(WebView view, float oldScale, float newScale) {
            client.onScaleChanged(view, oldScale, newScale);
        }
    }

    public static class Browsers {

        private static final String TEST_URL = "http://www.example.com/";

        /** True when an app other than this one resolves an ACTION_VIEW http intent. */
        public static boolean hasAlternative(Context context) {
            return alternativePackage(context) != null;
        }

        /** Opens the url with ACTION_VIEW, preferring another app so the link does not loop back here. */
        public static void openUrl(Activity activity, String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            String pkg = alternativePackage(activity);
            if (pkg != null) intent.setPackage(pkg);
            activity.startActivity(intent);
        }

        private static String alternativePackage(Context context) {
            PackageManager pm = context.getPackageManager();
            Intent probe = new Intent(Intent.ACTION_VIEW, Uri.parse(TEST_URL));
            List<ResolveInfo> infos = pm.queryIntentActivities(probe, 0);
            if (infos == null) return null;
            for (ResolveInfo info : infos) {
                if (info.activityInfo != null
                        && !context.getPackageName().equals(info.activityInfo.packageName)) {
                    return info.activityInfo.packageName;
                }
            }
            return null;
        }
    }
}
