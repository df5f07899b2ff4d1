/*
 * Holds one rating entry with a grade, a suggestion text and a time, all as strings, and derives a
 * halved numeric rating from the grade.
 */
package com.privivio.juba.model;

import org.apache.commons.lang3.StringUtils;

public class Comment {
    private String grade;
    private String suggestion;
    private String comment_time;

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    /**
     * A null, empty or whitespace-only suggestion is replaced by a fixed default message, so
     * callers never receive blank text.
     */
    public String getSuggestion() {
        return StringUtils.isBlank(suggestion) ? "非常满意！" : suggestion;
    }

    public void setSuggestion(String suggestion) {
        this.suggestion = suggestion;
    }

    public String getComment_time() {
        return comment_time;
    }

    public void setComment_time(String comment_time) {
        this.comment_time = comment_time;
    }

    /**
     * Parses grade and halves it: "9" gives 4.5 and "10" gives 5.0; a null grade throws
     * NullPointerException and non-numeric text throws NumberFormatException.
     */
    public float getRating() {
        return Float.valueOf(grade) / 2;
    }
}
