/*
 * Gathers the stateless static utilities that the screens share. parseUrl sorts a link into a
 * "type~value" string by its host and first path segment, and generateInternalUrlByType turns a
 * value back into a full address under SITE_URL. isAnInternalLink decides which hosts count as the
 * site. parseDate underlies both getTimeAgo and the Ghost filter builder, so both read dates as
 * UTC with the same three patterns. The remaining methods wrap default shared preferences,
 * Firebase topic subscription and ready-made intents that callers pass to startActivity.
 */
package net.bravazo.technews.Helpers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.format.DateUtils;
import android.util.DisplayMetrics;

import com.google.firebase.messaging.FirebaseMessaging;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Static helpers for links, preferences, connectivity and common intents.
 */
public class CommonHelper {

    private static final String SITE_URL = ConstantHelper.SITE_URL;
    /**
     * The host part of SITE_URL, without scheme or port, is computed once when the class loads;
     * isAnInternalLink compares link hosts against it.
     */
    private static final String SITE_HOST = Uri.parse(SITE_URL).getHost();
    private static final String COMMUNITY_URL = "https://portal.example";
    private static final String CONTRIBUTION_URL = "https://site.example";

    /**
     * Returns "type~value" for a link. See DeepLinkHandlerActivity for how each type is used.
     */
    public static String parseUrl(Uri uri, Context context) {
        // Lowercasing with a fixed locale makes host checks case-insensitive; a URI with no host
        // becomes "" here.
        String host = uri.getHost() != null ? uri.getHost().toLowerCase(Locale.US) : "";
        List<String> segments = uri.getPathSegments();

        // This check runs before the internal-link test, so a portal subdomain of the site goes to
        // the community handler instead of being treated as an article.
        if (host.startsWith("portal.")) return "community~" + uri.toString();
        if (!isAnInternalLink(uri.toString())) return "default~" + uri.toString();
        // A site link with no path, such as the home page, maps to base.
        if (segments.isEmpty()) return "base~" + uri.toString();

        // Only the first segment decides the type, and any first segment not listed below is taken
        // as an article slug: the path /my-post/ gives "news~my-post".
        String first = segments.get(0);
        switch (first) {
            case "ghost":
                return "ghost~" + uri.toString();
            case "content":
                // Only the path is kept, so generateInternalUrlByType can rebuild it against
                // SITE_URL.
                return "content~" + uri.getPath();
            case "live":
                return "live~" + uri.toString();
            case "techroom":
                // A techroom link carries its slug as the second segment, so /techroom/abc/ gives
                // "techroom~abc"; a bare /techroom/ falls back to base.
                if (segments.size() > 1) return "techroom~" + segments.get(1);
                return "base~" + uri.toString();
            case "tag":
            case "author":
            case "terms-and-conditions":
            case "privacy-policy":
                return "default~" + uri.getPath();
            default:
                return "news~" + first;
        }
    }

    /**
     * Builds the full URL for a "type~value" pair returned by parseUrl.
     */
    public static String generateInternalUrlByType(String type, String value) {
        // Absolute http or https values pass through unchanged. Other values get a leading slash
        // if they lack one, so "abc" and "/abc" both become SITE_URL + "/abc". Null gives the site
        // root.
        if (value == null) return SITE_URL;
        if (value.startsWith("http://") || value.startsWith("https://")) return value;
        if (!value.startsWith("/")) value = "/" + value;
        return SITE_URL + value;
    }

    public static boolean isAnInternalLink(String url) {
        if (url == null) return false;
        Uri uri = Uri.parse(url);
        String host = uri.getHost();
        if (host == null) return false;
        host = host.toLowerCase(Locale.US);
        // This matches the site host itself or any subdomain of it; the leading dot stops a host
        // that merely ends in the same characters from matching.
        return host.equals(SITE_HOST) || host.endsWith("." + SITE_HOST);
    }

    @SuppressWarnings("deprecation")
    public static boolean getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service and the lack of an active network both count as offline.
        if (cm == null) return false;
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Turns an ISO-8601 date ("2019-01-08T09:15:00.000+00:00") into "5 minutes ago" style text.
     */
    public static String getTimeAgo(String publishedAt) {
        Date date = parseDate(publishedAt);
        // An unparseable string is shown as it came, and null is shown as empty text.
        if (date == null) return publishedAt != null ? publishedAt : "";
        long now = System.currentTimeMillis();
        // A date ahead of the device clock would otherwise read as a future span, so it is shown
        // as just now.
        if (date.getTime() > now) return "just now";
        // Spans are measured down to minutes, the smallest unit passed here.
        return DateUtils.getRelativeTimeSpanString(date.getTime(), now, DateUtils.MINUTE_IN_MILLIS).toString();
    }

    private static Date parseDate(String value) {
        if (value == null) return null;
        // The patterns are tried in order and the first that parses wins: with milliseconds and a
        // zone offset, then without milliseconds, then a space-separated form with no zone.
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd HH:mm:ss"};
        for (String pattern : patterns) {
            // A new formatter is made for each attempt because SimpleDateFormat is not thread-safe
            // and these helpers are static. The UTC zone matters only for the zone-less last
            // pattern, since the other two carry an offset.
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            try {
                return format.parse(value);
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /**
     * Ghost NQL filter for the given tag, restricted to posts before publishedDate when it is set,
     * e.g. tag:news+published_at:<'2019-03-20 08:30:00'.
     */
    public static String getFiltersByTypeAndPublishedDate(String type, String publishedDate) {
        String filter = "tag:" + type;
        // A null or empty publishedDate leaves only the tag clause, with no date bound.
        if (publishedDate != null && !publishedDate.isEmpty()) {
            Date date = parseDate(publishedDate);
            String formatted = publishedDate;
            if (date != null) {
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                format.setTimeZone(TimeZone.getTimeZone("UTC"));
                // Any parsed date is rewritten as UTC "yyyy-MM-dd HH:mm:ss"; a date that fails to
                // parse is inserted into the filter as given.
                formatted = format.format(date);
            }
            filter += "+published_at:<'" + formatted + "'";
        }
        return filter;
    }

    /**
     * "~"-joined CSS classes of page parts to strip from articles of the given provider.
     */
    public static String getFilterClassListByProvider(String provider) {
        return "site-header~post-full-comments~subscribe-form~read-next";
    }

    public static String getStringPreference(String key, String defaultValue, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(key, defaultValue);
    }

    public static void setBooleanPreference(String key, boolean value, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        preferences.edit().putBoolean(key, value).apply();
    }

    public static int calculateNoOfColumns(DisplayMetrics displayMetrics) {
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        // Each column needs at least 300dp: 1440 px at density 2 is 720dp, which gives 2 columns,
        // and narrower screens still get 1.
        int columns = (int) (dpWidth / 300);
        return Math.max(columns, 1);
    }

    public static void subscribeToTopic(String topic) {
        // The Firebase subscription runs asynchronously, and the task it returns is not observed
        // here.
        FirebaseMessaging.getInstance().subscribeToTopic(topic);
    }

    public static void unsubscribeFromTopic(String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic);
    }

    public static Intent rateApplication(Activity activity) {
        // The market: URI opens the store page of this app's own package.
        return new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName()));
    }

    public static Intent shareApplication() {
        return new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, SITE_URL);
    }

    public static Intent openCommunity(Activity activity) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(COMMUNITY_URL));
    }

    public static Intent visitContribution() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(CONTRIBUTION_URL));
    }

    public static Intent visitFacebookPage(Activity activity) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/" + ConstantHelper.FACEBOOK_PAGE_ID));
    }

    public static Intent reportBug() {
        // ACTION_SENDTO with a mailto: URI limits the choice to mail apps and fills in the
        // subject.
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + ConstantHelper.FEEDBACK_EMAIL))
                .putExtra(Intent.EXTRA_SUBJECT, "Bug report");
    }

    public static Intent reportIdea() {
        return new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + ConstantHelper.FEEDBACK_EMAIL))
                .putExtra(Intent.EXTRA_SUBJECT, "Idea");
    }
}
