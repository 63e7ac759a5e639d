package net.bravazo.technews.Entities;

import java.util.ArrayList;

/**
 * What CommonAsyncTask hands its listener: the news loaded, or a message when there are none.
 */
public class NewsResult {

    private ArrayList<News> newsList;
    private String message;

    public ArrayList<News> getNewsList() { return newsList; }
    public void setNewsList(ArrayList<News> newsList) { this.newsList = newsList; }
    public String getMessage() { return message; }
    public void setMessage(String message) { this.message = message; }
}
