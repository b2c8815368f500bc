/*
 * Empty marker interface that feed listeners such as FeedQuestionsListener extend.
 */
package com.belravan.unnayan.interfaces.feed;

public interface FeedBaseListener {
}
