/*
 * Uses one type for both levels of an outline, chapter and lecture. The id and chapterId setters
 * let callers attach a map key and a parent chapter after reading. The expanded and selected flags
 * are view state that only setSelected and toggleExpanded change. It neither extends
 * GsonParcelable nor implements Parcelable, so it cannot be passed through a Parcel on its own.
 */
package com.belravan.unnayan.model.course;

import com.belravan.unnayan.model.ivqs.Cuetime;
import com.belravan.unnayan.model.ivqs.Que;

import java.util.List;

/**
 * A chapter or lecture of a course outline. Chapters list their lectures (lec), assignments (asgn) and quizzes by id; lectures carry the video, its length, PDFs and in-video questions.
 */
public class CourseChapterLecture {
    private List<String> asgn;
    private String chapterId;
    private String dsc;
    private String id;
    private Ivqs ivqs;
    private List<String> lec;
    private int lectureType;
    private String lnk;
    private String nm;
    private List<String> pdf;
    private List<String> quiz;
    private String url;
    private String videoLength;
    private boolean expanded;
    private boolean selected;

    public List<String> getAsgn() {
        return asgn;
    }

    public String getChapterId() {
        return chapterId;
    }

    public String getDsc() {
        return dsc;
    }

    public String getId() {
        return id;
    }

    public Ivqs getIvqs() {
        return ivqs;
    }

    public List<String> getLec() {
        return lec;
    }

    public int getLectureType() {
        return lectureType;
    }

    public String getLnk() {
        return lnk;
    }

    public String getNm() {
        return nm;
    }

    public List<String> getPdf() {
        return pdf;
    }

    public List<String> getQuiz() {
        return quiz;
    }

    public String getUrl() {
        return url;
    }

    public String getVideoLength() {
        return videoLength;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setChapterId(String chapterId) {
        this.chapterId = chapterId;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Flips the flag rather than setting it, so a caller that wants a given state checks
     * isExpanded first. On a new object, one call makes isExpanded true and a second call makes it
     * false again.
     */
    public void toggleExpanded() {
        expanded = !expanded;
    }

    /**
     * The lecture's in-video questions and the cue times (seconds) at which they are asked.
     */
    public static class Ivqs {
        /**
         * The cue times and the questions are two separate lists; nothing here links an entry of
         * one to an entry of the other, so any pairing is left to the reader.
         */
        private List<Cuetime> cuetime;
        private List<Que> ques;

        public List<Cuetime> getCuetime() {
            return cuetime;
        }

        public List<Que> getQues() {
            return ques;
        }
    }
}
