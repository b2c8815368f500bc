package com.belravan.unnayan.model.quiz;

import java.util.List;

/**
 * Reply of the quiz topics call: the plugin's quiz with its categories (topics).
 */
public class QuizTopic {
    private QuizEntity quiz;
    private String pluginId;

    public QuizEntity getQuiz() {
        return quiz;
    }

    public void setPluginId(String pluginId) {
        this.pluginId = pluginId;
    }

    public static class QuizEntity {
        private List<QuizCategoryEntity> categories;
        private boolean isAdmin;

        public boolean getIsAdmin() {
            return isAdmin;
        }

        public List<QuizCategoryEntity> getCategories() {
            return categories;
        }
    }
}
