/*
 * Serializable record for one voice file: name, time, size and path as display strings, plus a
 * selection flag that callers toggle through setCheck.
 */
package com.fentedex.jisbsq.bean;

import java.io.Serializable;

public class PhoneVoiceBean implements Serializable {
    private String voiceName;
    /**
     * Time and size are Strings, so any formatting is done before they are set.
     */
    private String voiceTime;
    private String voiceSize;
    private String voicePath;
    /**
     * Boxed Boolean that starts false; the five-argument constructor and setCheck can store null,
     * and unboxing a null getCheck result in a condition throws NullPointerException.
     */
    private Boolean isCheck = false;

    public PhoneVoiceBean() {
    }

    public PhoneVoiceBean(String voiceName, String voiceTime, String voiceSize, String voicePath, Boolean isCheck) {
        this.voiceName = voiceName;
        this.voiceTime = voiceTime;
        this.voiceSize = voiceSize;
        this.voicePath = voicePath;
        this.isCheck = isCheck;
    }

    public Boolean getCheck() {
        return isCheck;
    }

    public String getVoiceName() {
        return voiceName;
    }

    public String getVoicePath() {
        return voicePath;
    }

    public String getVoiceSize() {
        return voiceSize;
    }

    public String getVoiceTime() {
        return voiceTime;
    }

    public void setCheck(Boolean check) {
        this.isCheck = check;
    }

    public void setVoiceName(String voiceName) {
        this.voiceName = voiceName;
    }

    public void setVoicePath(String voicePath) {
        this.voicePath = voicePath;
    }

    public void setVoiceSize(String voiceSize) {
        this.voiceSize = voiceSize;
    }

    public void setVoiceTime(String voiceTime) {
        this.voiceTime = voiceTime;
    }
}
