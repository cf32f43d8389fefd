/*
 * Holds four string fields for a banner entry (ArticleID, url, AnCalaaName and BannerType), each
 * with a plain getter and setter and no other logic.
 */
package com.tormelin.qianyizaixian.bean;

public class BannerBean {
    private String ArticleID,url,AnCalaaName,BannerType;

    public String getArticleID() {
        return ArticleID;
    }

    public void setArticleID(String articleID) {
        ArticleID = articleID;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAnCalaaName() {
        return AnCalaaName;
    }

    public void setAnCalaaName(String anCalaaName) {
        AnCalaaName = anCalaaName;
    }

    public String getBannerType() {
        return BannerType;
    }

    public void setBannerType(String bannerType) {
        BannerType = bannerType;
    }
}
