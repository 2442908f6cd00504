/*
 * Plain bean for the daily English sentence, pairing the English and Chinese text with its display
 * date, an editor's note and the audio link; every field is a free-form string with no parsing or
 * checks.
 */
package com.dalreno.model;

/**
 * One daily English sentence; voice is the audio URL. All fields are null when absent.
 */
public class EnglishInfo {
    private String chinese;
    private String english;
    /**
     * displayDate is kept as text as received; nothing here parses it into a date.
     */
    private String displayDate;
    private String editorSay;
    private String voice;

    public String getChinese() {
        return chinese;
    }

    public void setChinese(String chinese) {
        this.chinese = chinese;
    }

    public String getEnglish() {
        return english;
    }

    public void setEnglish(String english) {
        this.english = english;
    }

    public String getDisplayDate() {
        return displayDate;
    }

    public void setDisplayDate(String displayDate) {
        this.displayDate = displayDate;
    }

    public String getEditorSay() {
        return editorSay;
    }

    public void setEditorSay(String editorSay) {
        this.editorSay = editorSay;
    }

    public String getVoice() {
        return voice;
    }

    public void setVoice(String voice) {
        this.voice = voice;
    }
}
