package net.bravazo.technews.Helpers;

/**
 * Constants shared by the REST client and the document parser.
 */
public class ConstantHelper {

    // The content server (stubs/content-server) on this machine; the setting that points the app at it.
    public static final String SITE_URL = "http://127.0.0.1:2368";

    // Where bug reports and ideas are mailed, and the Facebook page the drawer opens.
    public static final String FEEDBACK_EMAIL = "feedback@example.com";
    public static final String FACEBOOK_PAGE_ID = "100000000000000";

    public static final String REST_KEY = "5c4f0e1b6d9a2f3e7b8c1d2a3e";
    public static final String REST_FIELDS = "id,uuid,title,slug,feature_image,published_at";
    public static final String REST_CLIENT_LIMIT = "15";
    public static final String REST_CLIENT_ORDER = "published_at desc";
    public static final String REST_CLIENT_INCLUDE = "tags";

    public static final String AppUserAgent = "Mozilla/5.0 (Linux; Android 9) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/72.0 Mobile Safari/537.36";
}
