package com.fenrivik.philippinesnews.network;

import com.fenrivik.philippinesnews.Model.Country;
import com.fenrivik.philippinesnews.Model.FCMTopic;
import com.fenrivik.philippinesnews.Model.SitesSource;
import com.fenrivik.philippinesnews.Model.Topic;
import com.fenrivik.philippinesnews.Model.Trend;
import com.fenrivik.philippinesnews.Model.article.ArticleScrappe;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface APIService {
    // JSON list of Country (CountryName, CountryCode, Icon)
    @GET("api/countries")
    Call<List<Country>> getCountryList();

    // JSON SitesSource of a country
    @GET("api/sites")
    Call<SitesSource> getSiteListByCountry(@Query("country") String countryCode);

    // plain text "A*B": A the hot trend URL, B the hot topic URL parameters (begins with "?")
    @GET("api/hotparams")
    Call<String> getHotTopicAndHotTrendParam(@Query("country") String countryCode);

    // plain text: the AdMob banner unit id
    @GET("api/admobkey")
    Call<String> getAdmobKey();

    // JSON list of Topic
    @GET("api/topics")
    Call<List<Topic>> getTopicByCountry(@Query("country") String countryCode);

    // JSON list of Trend
    @GET("api/trends")
    Call<List<Trend>> getTrendsByCountry(@Query("country") String countryCode);

    // JSON list of FCMTopic
    @GET("api/fcmtopics")
    Call<List<FCMTopic>> getFCMTopicByCountry(@Query("country") String countryCode);

    // plain text body of any URL
    @GET
    Call<String> getStringResponse(@Url String url);

    // scrapper: plain text, the feed (RSS/Atom/sitemap) read from the page at url
    @GET("scrapper/links")
    Call<String> getLinksByUrl(@Query("url") String url);

    // scrapper: JSON ArticleScrappe (title, content with <article>, excerpt, siteName, publishedTime as ISO 8601) of the page at url
    @GET("scrapper/article")
    Call<ArticleScrappe> getArticle(@Query("url") String url, @Query("full") boolean full);
}
