/*
 * Read-only holder of what an article row displays: id, title, image and thumbnail addresses,
 * category and four counters, set once in the constructor.
 */
package com.tornelin.shamimsabz.model;

/**
 * One article of a list, as the feed, category and search screens build it from the server's JSON.
 */
public class NewsItem {
    private String id, title, imageUrl, thumbnailUrl, category;
    /**
     * Counters are kept as the strings given; nothing is parsed here, so callers format or convert
     * them themselves.
     */
    private String upvoteCount, downvoteCount, visitCount, commentCount;

    /**
     * Twelve positional arguments, ten of them String. Swapping two still compiles, so callers
     * must keep exactly this order.
     */
    public NewsItem(String id, String title, String imageUrl, String thumbnailUrl, String publishedAgo,
                    String category, String source, String upvoteCount, String downvoteCount,
                    String description, String visitCount, String commentCount) {
        this.id = id;
        this.title = title;
        this.imageUrl = imageUrl;
        this.thumbnailUrl = thumbnailUrl;
        this.category = category;
        this.upvoteCount = upvoteCount;
        this.downvoteCount = downvoteCount;
        this.visitCount = visitCount;
        this.commentCount = commentCount;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getCategory() {
        return category;
    }

    public String getUpvoteCount() {
        return upvoteCount;
    }

    public String getDownvoteCount() {
        return downvoteCount;
    }

    public String getVisitCount() {
        return visitCount;
    }

    public String getCommentCount() {
        return commentCount;
    }
}
