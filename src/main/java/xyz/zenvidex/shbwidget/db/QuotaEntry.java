/*
 * Holds one stored quota record: a nullable row key, four text fields and a date, built either
 * through the full constructor or the empty one plus setters. WidgetStore treats the entry with
 * the highest id as the current one.
 */
package xyz.zenvidex.shbwidget.db;

import java.util.Date;

public class QuotaEntry {
    private Long rowId;
    private String recommendThing;
    private String quotaContent;
    private String quotaAuthor;
    private String keyWord;
    private Date date;


    /**
     * Any field may be null; nothing here checks the strings or the date.
     */
    public QuotaEntry(Long rowId, String recommendThing, String quotaContent,
            String quotaAuthor, String keyWord, Date date) {
        this.rowId = rowId;
        this.recommendThing = recommendThing;
        this.quotaContent = quotaContent;
        this.quotaAuthor = quotaAuthor;
        this.keyWord = keyWord;
        this.date = date;
    }

    /**
     * Lets an entry be built field by field with the setters instead of all at once.
     */
    public QuotaEntry() {
    }

    public Long getRowId() {
        return rowId;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    public String getRecommendThing() {
        return recommendThing;
    }

    public String getQuotaContent() {
        return quotaContent;
    }

    public String getQuotaAuthor() {
        return quotaAuthor;
    }

    public String getKeyWord() {
        return keyWord;
    }

    public Date getDate() {
        return date;
    }

    public void setRecommendThing(String recommendThing) {
        this.recommendThing = recommendThing;
    }

    public void setQuotaContent(String quotaContent) {
        this.quotaContent = quotaContent;
    }

    public void setQuotaAuthor(String quotaAuthor) {
        this.quotaAuthor = quotaAuthor;
    }

    public void setKeyWord(String keyWord) {
        this.keyWord = keyWord;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
