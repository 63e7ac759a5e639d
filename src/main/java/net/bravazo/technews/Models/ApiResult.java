package net.bravazo.technews.Models;

import java.util.List;

/**
 * The content API's answer to a posts request.
 */
public class ApiResult {

    private List<Post> posts;

    public List<Post> getPosts() { return posts; }
}
