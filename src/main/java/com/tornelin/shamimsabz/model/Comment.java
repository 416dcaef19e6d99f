/*
 * Read-only holder of one comment's body, its author's display name and its creation date, all
 * kept as the strings passed in.
 */
package com.tornelin.shamimsabz.model;

/**
 * One comment of an article, as DetailsComment reads it from getcomments.
 */
public class Comment {
    private String body, displayName, createDate;

    public Comment(Integer id, Integer parentId, String body, String displayName, String createDate) {
        this.body = body;
        this.displayName = displayName;
        this.createDate = createDate;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getCreateDate() {
        return createDate;
    }

    public String getBody() {
        return body;
    }
}
