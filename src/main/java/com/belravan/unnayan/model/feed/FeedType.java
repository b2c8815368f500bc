/*
 * Marker rows are made only by the static factories, because the constructor is private. The is*
 * checks match a list item by its class and its stored code, not by identity, so a new marker from
 * any factory call passes the matching check.
 */
package com.belravan.unnayan.model.feed;

/**
 * Marker rows of the feed lists that are not feeds or answers: the topics header, the answer
 * count, the empty-state row and the create-question row.
 */
public class FeedType {
    /**
     * These codes only need to differ from one another; each factory and check pairs up through
     * the same constant.
     */
    private static final int TYPE_TOPICS = 1, TYPE_COUNT = 2, TYPE_EMPTY = 3, TYPE_CREATE = 4;

    private final int type;

    private FeedType(int type) {
        this.type = type;
    }

    public static FeedType createTypeTopics() {
        return new FeedType(TYPE_TOPICS);
    }

    public static FeedType createTypeCount() {
        return new FeedType(TYPE_COUNT);
    }

    public static FeedType createTypeEmpty() {
        return new FeedType(TYPE_EMPTY);
    }

    public static FeedType createTypeCreate() {
        return new FeedType(TYPE_CREATE);
    }

    public static boolean isFeedTypeTopics(Object object) {
        return isType(object, TYPE_TOPICS);
    }

    public static boolean isFeedTypeCount(Object object) {
        return isType(object, TYPE_COUNT);
    }

    public static boolean isFeedTypeEmpty(Object object) {
        return isType(object, TYPE_EMPTY);
    }

    public static boolean isFeedTypeCreate(Object object) {
        return isType(object, TYPE_CREATE);
    }

    /**
     * Returns false for null or for any object that is not a FeedType, so feeds and answers in the
     * same list never match.
     */
    private static boolean isType(Object object, int type) {
        return object instanceof FeedType && ((FeedType) object).type == type;
    }
}
