/*
 * Holds one entry of a post's lover list as four String fields defaulting to "". Post.init reads
 * only nick from each entry and joins the nicks with commas into fav_name.
 */
package com.zc.tanchi1.common;

import java.io.Serializable;

public class PostLover implements Serializable{
    private String id="";
    private String mid="";
    private String nick="";
    private String addtime="";

    public PostLover() {
    }

    /**
     * Stores the arguments in order; a null Nick would be appended as the text "null" by the
     * string concatenation in Post.init.
     */
    public PostLover(String Id, String Mid, String Nick, String Addtime) {
        this.id = Id;
        this.mid = Mid;
        this.nick = Nick;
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

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String Addtime) {
        this.addtime = Addtime;
    }
}
