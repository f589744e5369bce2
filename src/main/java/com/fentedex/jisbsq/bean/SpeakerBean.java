/*
 * Serializable pairing of a speaker string with a voiceType and a selection flag isChose, created
 * only through its three-argument constructor.
 */
package com.fentedex.jisbsq.bean;

import java.io.Serializable;

public class SpeakerBean implements Serializable {

    private String speaker;
    private String voiceType;
    /**
     * Boxed Boolean with no default; whatever the constructor receives, including null, is kept.
     */
    private Boolean isChose;

    public SpeakerBean(String speaker, String voiceType, Boolean isChose) {
        this.speaker = speaker;
        this.voiceType = voiceType;
        this.isChose = isChose;
    }

    @Override
    public String toString() {
        // Leaves out isChose, so two beans that differ only in selection print the same text.
        return "SpeakerBean{" +
                "speaker='" + speaker + '\'' +
                ", voiceType='" + voiceType + '\'' +
                '}';
    }

    public Boolean getChose() {
        return isChose;
    }

    public String getSpeaker() {
        return speaker;
    }

    public String getVoiceType() {
        return voiceType;
    }

    public void setChose(Boolean chose) {
        isChose = chose;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public void setVoiceType(String voiceType) {
        this.voiceType = voiceType;
    }
}
