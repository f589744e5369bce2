/*
 * Serializable row for a stored audio record: a numeric id and recordtype, name, text, speaker,
 * size, md5, two paths, an isTop flag and a timestamp. It is filled either field by field after
 * the no-arg constructor or all at once through the full constructor, and toString dumps every
 * field for logging.
 */
package com.fentedex.jisbsq.bean;

import java.io.Serializable;

public class RecordDbBean implements Serializable {

    /**
     * Starts at 0 under the no-arg constructor, so a fresh record has id 0 until setId or the full
     * constructor assigns one.
     */
    private int id = 0;

    /**
     * recordtype and isTop are plain ints and read as 0 when never assigned.
     */
    private int recordtype;
    private String audioname;
    private String audiotext;
    private String audiospeaker;
    private String audiosize;
    private String audiomd5;
    private String audiopath;
    private String audiooldpath;
    private int isTop;
    /**
     * Boxed Long, so it stays null unless set; unboxing it to long then throws.
     */
    private Long timestamp;

    public RecordDbBean() {
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and numbers are not, so a null audioname
        // prints as audioname='null' while a null timestamp prints as timestamp=null.
        return "RecordDbBean{" +
                "id=" + id +
                ", recordtype=" + recordtype +
                ", audioname='" + audioname + '\'' +
                ", audiotext='" + audiotext + '\'' +
                ", audiospeaker='" + audiospeaker + '\'' +
                ", audiosize='" + audiosize + '\'' +
                ", audiomd5='" + audiomd5 + '\'' +
                ", audiopath='" + audiopath + '\'' +
                ", audiooldpath='" + audiooldpath + '\'' +
                ", isTop=" + isTop +
                ", timestamp=" + timestamp +
                '}';
    }

    /**
     * timestamp is the tenth argument and isTop the eleventh, the reverse of their field order, so
     * match arguments by position in this signature, not by the field list.
     */
    public RecordDbBean(int id, int recordtype, String audioname, String audiotext, String audiospeaker, String audiosize, String audiomd5, String audiopath, String audiooldpath, Long timestamp, int isTop) {
        this.id = id;
        this.recordtype = recordtype;
        this.audioname = audioname;
        this.audiotext = audiotext;
        this.audiospeaker = audiospeaker;
        this.audiosize = audiosize;
        this.audiomd5 = audiomd5;
        this.audiopath = audiopath;
        this.audiooldpath = audiooldpath;
        this.timestamp = timestamp;
        this.isTop = isTop;
    }

    public String getAudiomd5() {
        return audiomd5;
    }

    public String getAudioname() {
        return audioname;
    }

    public String getAudiooldpath() {
        return audiooldpath;
    }

    public String getAudiopath() {
        return audiopath;
    }

    public String getAudiosize() {
        return audiosize;
    }

    public String getAudiospeaker() {
        return audiospeaker;
    }

    public String getAudiotext() {
        return audiotext;
    }

    public int getId() {
        return id;
    }

    public int getIsTop() {
        return isTop;
    }

    public int getRecordtype() {
        return recordtype;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setAudiomd5(String audiomd5) {
        this.audiomd5 = audiomd5;
    }

    public void setAudioname(String audioname) {
        this.audioname = audioname;
    }

    public void setAudiooldpath(String audiooldpath) {
        this.audiooldpath = audiooldpath;
    }

    public void setAudiopath(String audiopath) {
        this.audiopath = audiopath;
    }

    public void setAudiosize(String audiosize) {
        this.audiosize = audiosize;
    }

    public void setAudiospeaker(String audiospeaker) {
        this.audiospeaker = audiospeaker;
    }

    public void setAudiotext(String audiotext) {
        this.audiotext = audiotext;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setIsTop(int isTop) {
        this.isTop = isTop;
    }

    public void setRecordtype(int recordtype) {
        this.recordtype = recordtype;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }
}
