/*
 * A BmobObject subclass carrying four text fields for a quote: a recommended thing, the quote
 * content, its author and a keyword. Each field has a plain getter and setter, and toString shows
 * all four together.
 */
package xyz.zenvidex.shbwidget.entity;

import cn.bmob.v3.BmobObject;

public class Quota extends BmobObject {

    private String recommendThing;
    private String quotaContent;
    private String quotaAuthor;
    private String keyWord;

    public String getRecommendThing() {
        return recommendThing;
    }

    public void setRecommendThing(String recommendThing) {
        this.recommendThing = recommendThing;
    }

    public String getQuotaContent() {
        return quotaContent;
    }

    public void setQuotaContent(String quotaContent) {
        this.quotaContent = quotaContent;
    }

    public String getQuotaAuthor() {
        return quotaAuthor;
    }

    public void setQuotaAuthor(String quotaAuthor) {
        this.quotaAuthor = quotaAuthor;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    @Override
    public String toString() {
        // Wraps each value in single quotes; string concatenation writes a null field as the text
        // null, so unset fields are visible in the output.
        return "Quota{" +
                "recommendThing='" + recommendThing + '\'' +
                ", quotaContent='" + quotaContent + '\'' +
                ", quotaAuthor='" + quotaAuthor + '\'' +
                ", keyWord='" + keyWord + '\'' +
                '}';
    }
}
