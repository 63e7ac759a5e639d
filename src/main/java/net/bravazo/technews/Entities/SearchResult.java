package net.bravazo.technews.Entities;

/**
 * A post found by the search screen.
 */
public class SearchResult {

    private String title;
    private String image;
    private String url;

    public SearchResult(String title, String image, String url) {
        this.title = title;
        this.image = image;
        this.url = url;
    }

    public String getTitle() { return title; }
    public String getUrl() { return url; }

    /** The small (w300) rendition of the image. */
    public String getProcessedImage() {
        if (image == null) return null;
        return image.replace("/content/images/", "/content/images/size/w300/");
    }
}
