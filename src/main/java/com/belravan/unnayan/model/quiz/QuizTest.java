/*
 * A quiz tests reply parsed as data.tests. The outer QuizTest and TestDataEntity are plain
 * holders, while each TestsEntity is parcelable and has a setter for every field, so a test can be
 * parcelled and its fields overwritten after parsing. A missing tests key leaves getTests null
 * rather than empty.
 */
package com.belravan.unnayan.model.quiz;

import com.belravan.unnayan.model.GsonParcelable;
import com.belravan.unnayan.model.course.CourseQuiz;

import java.util.List;

/**
 * Reply of the quiz tests call: the tests of one quiz category.
 */
public class QuizTest {
    private TestDataEntity data;

    public TestDataEntity getData() {
        return data;
    }

    public static class TestDataEntity {
        private List<TestsEntity> tests;

        public List<TestsEntity> getTests() {
            return tests;
        }

        /**
         * One quiz test and the category it belongs to.
         */
        public static class TestsEntity extends GsonParcelable {
            /**
             * GsonParcelable.creator builds this CREATOR, which rebuilds a TestsEntity from a
             * Parcel; Android looks up the static field by name, so it must stay public static and
             * named CREATOR.
             */
            public static final Creator<TestsEntity> CREATOR = creator(TestsEntity.class);

            private String id;
            private String name;
            /**
             * catgId and categoryName copy the owning category onto each test, so a single test
             * carries its category without needing the list.
             */
            private String catgId;
            private String categoryName;
            private CourseQuiz courseQuiz;

            public String getId() {
                return id;
            }

            public void setId(String id) {
                this.id = id;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getCatgId() {
                return catgId;
            }

            public void setCatgId(String catgId) {
                this.catgId = catgId;
            }

            public String getCategoryName() {
                return categoryName;
            }

            public void setCategoryName(String categoryName) {
                this.categoryName = categoryName;
            }

            /** The course quiz this test was opened for, if any. */
            public CourseQuiz getCourseQuiz() {
                return courseQuiz;
            }

            public void setCourseQuiz(CourseQuiz courseQuiz) {
                this.courseQuiz = courseQuiz;
            }
        }
    }
}
