package com.yy.only.activity;

/**
 * The article page's listener of NewsDetailActivity; the page it is handed to calls nothing back.
 */
public class ArticleWebListener {
    public final NewsDetailActivity activity;

    public ArticleWebListener(NewsDetailActivity activity) {
        this.activity = activity;
    }
}
