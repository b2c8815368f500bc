package com.belravan.unnayan.model.ivqUserResponse;

import java.util.List;

/**
 * Reply to an in-video question answer: whether it was correct, and the correct answers.
 */
public class IVQResponse {
    private boolean success;
    private Data data;

    public boolean getSuccess() {
        return success;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private boolean isCorrect;
        private List<CorrectAnswer> correctAnswer;

        public boolean getIsCorrect() {
            return isCorrect;
        }

        public List<CorrectAnswer> getCorrectAnswer() {
            return correctAnswer;
        }
    }
}
