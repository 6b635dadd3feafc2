/*
 * Holds one comment on a post as twelve String fields that default to "", with no logic of its
 * own. Post keeps these in its review list, which its init method does not read.
 */
package com.zc.tanchi1.common;

import java.io.Serializable;

public class PostComment implements Serializable{
    private String id="";
    private String mid="";
    private String nick="";
    private String face="";
    /**
     * remid, renick and reface form a second member identity beside mid, nick and face; nothing
     * here links or checks the two, so either triple may be left empty.
     */
    private String remid="";
    private String renick="";
    private String reface="";
    private String content="";
    private String sound="";
    /**
     * sound and secondnum are stored as the strings given, with no check that they agree with each
     * other.
     */
    private String secondnum="";
    private String sortid="";
    private String addtime="";

    public PostComment() {
    }

    /**
     * Assigns the twelve arguments in declaration order; all are Strings, so a swapped pair still
     * compiles, and a null argument replaces the "" default.
     */
    public PostComment(String Id, String Mid, String Nick, String Face, String Remid, String Renick, String Reface, String Content, String Sound, String Secondnum, String Sortid, String Addtime) {
        this.id = Id;
        this.mid = Mid;
        this.nick = Nick;
        this. face= Face;
        this.remid = Remid;
        this.renick = Renick;
        this. reface= Reface;
        this.content = Content;
        this.sound = Sound;
        this. secondnum= Secondnum;
        this.sortid = Sortid;
        this. addtime= Addtime;
    }

    public String getId() {
        return id;
    }

    public void setId(String Id) {
        this.id = Id;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String Mid) {
        this.mid = Mid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String Nick) {
        this.nick = Nick;
    }

    public String getFace() {
        return face;
    }

    public void setFace(String Face) {
        this.face = Face;
    }

    public String getRemid() {
        return remid;
    }

    public void setRemid(String Remid) {
        this.remid = Remid;
    }

    public String getRenick() {
        return renick;
    }

    public void setRenick(String Renick) {
        this.renick = Renick;
    }

    public String getReface() {
        return reface;
    }

    public void setReface(String Reface) {
        this.reface = Reface;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String Content) {
        this.content = Content;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String Sound) {
        this.sound = Sound;
    }

    public String getSecondnum() {
        return secondnum;
    }

    public void setSecondnum(String Secondnum) {
        this.secondnum = Secondnum;
    }

    public String getSortid() {
        return sortid;
    }

    public void setSortid(String Sortid) {
        this.sortid = Sortid;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String Addtime) {
        this.addtime = Addtime;
    }
}
