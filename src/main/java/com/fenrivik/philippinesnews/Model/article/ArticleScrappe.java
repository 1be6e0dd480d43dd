package com.fenrivik.philippinesnews.Model.article;

import java.util.Date;

// JSON body of APIService.getArticle (the scrapper's extracted article)
public class ArticleScrappe {
    public String title;
    public String content;
    public String excerpt;
    public String siteName;
    public Date publishedTime;
}
