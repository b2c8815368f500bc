/*
 * The add-topic reply, nested as data.category and holding only id and name; each level is null
 * when its key is missing, so check both getData() and getCategory() before reading.
 */
package com.belravan.unnayan.model.quiz;

/**
 * Reply of the add-topic call: the category just created.
 */
public class QuizSingleCategory {
    private DataEntity data;

    public DataEntity getData() {
        return data;
    }

    public static class DataEntity {
        private CategoryEntity category;

        public CategoryEntity getCategory() {
            return category;
        }

        public static class CategoryEntity {
            private String id;
            private String name;

            public String getId() {
                return id;
            }

            public String getName() {
                return name;
            }
        }
    }
}
