package com.belravan.unnayan.model.deeplink;

import com.belravan.unnayan.model.quiz.QuizTest;
import com.belravan.unnayan.model.video.VideoTopics;

/**
 * The shared item a link points at: a quiz test or a video topic.
 */
public class ShareData {
    private QuizTest.TestDataEntity.TestsEntity quiz;
    private VideoTopics.DataEntity.TopicsEntity video;

    public QuizTest.TestDataEntity.TestsEntity getQuiz() {
        return quiz;
    }

    public VideoTopics.DataEntity.TopicsEntity getVideo() {
        return video;
    }
}
