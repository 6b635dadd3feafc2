/*
 * Represents one post with its attachments, likers and comments, and turns the raw values into
 * display values in init. Raw fields are filled through the constructor or setters. init then
 * picks head, name and fav_count depending on whether shopid, after api.formatId, is "0", copies
 * reviewnum into comment_count, joins the likers' nicks into fav_name and collects each
 * attachment's path into photos. init must therefore run after the raw fields and lists are set;
 * until it does, the display getters return their "" or empty-list defaults.
 */
package com.zc.tanchi1.common;

import com.zc.tanchi1.view.api;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Post implements Serializable{
    private String time="";
    private String content="";
    /**
     * Starts as an empty list that init appends to; after setPhotos(null), init throws
     * NullPointerException as soon as there is an attachment to add.
     */
    private List<String> photos=new ArrayList<>();
    private String head="";
    private String name="";
    private String comment_count="";
    private String fav_count="";
    private String fav_name="";
    private String distance="";
    private String id="";
    private String typeid="";
    private String classid="";
    private String mid="";
    private String nick="";
    private String face="";
    private String shopid="";
    private String logo="";
    private String isbiz="";
    private String foodid="";
    /**
     * attach, lover and review start as empty lists, so init has nothing to join or copy until
     * setAttachment or setLover fills them; setting either to null makes init throw
     * NullPointerException at its size() call.
     */
    private List<FriendPhoto> attach=new ArrayList<>();
    private String sound="";
    private String secondnum="";
    private String lng="";
    private String lat="";
    private String reviewnum="";
    private String love="";
    private String flove="";
    private List<PostLover> lover=new ArrayList<>();
    private List<PostComment> review=new ArrayList<>();
    private String sortid="";
    private String addtime="";

    public Post() {
    }

    /**
     * Stores the scalar arguments only. The Attachment, Lover and Review strings are not read, so
     * attach, lover and review remain empty lists and must be set before init. classid, isbiz,
     * time, distance, head, comment_count, fav_count and fav_name keep their defaults.
     */
    public Post(String Id, String Typeid, String Mid, String Nick, String Face, String Shopid, String Name, String Logo, String Foodid, String Content, String Attachment, String Sound, String Secondnum, String Lng, String Lat, String Reviewnum, String Love, String Flove, String Lover, String Review, String Sortid, String Addtime) {
        this.id = Id;
        this.typeid = Typeid;
        this.mid = Mid;
        this.nick = Nick;
        this. face= Face;
        this.shopid = Shopid;
        this.name = Name;
        this. logo= Logo;
        this.foodid = Foodid;
        this.content = Content;
        this.sound = Sound;
        this. secondnum= Secondnum;
        this.lng = Lng;
        this.lat = Lat;
        this. reviewnum= Reviewnum;
        this.love = Love;
        this.flove = Flove;
        this. sortid= Sortid;
        this.addtime = Addtime;
    }

    /**
     * A second call appends the nicks to fav_name again and adds every attachment to photos again,
     * so it runs once per object. Example: likers with nicks "a" and "b" and two attachments give
     * fav_name "a,b" and two photos; a second call gives "a,ba,b" and four photos.
     */
    public void init() {
        // The raw shopid is replaced by the formatId result, and the next line calls equals on it,
        // so a null result would throw NullPointerException.
        shopid=api.formatId(shopid);
        // posts without a shop show the member's nick and face
        if (shopid.equals("0")||shopid.length()<0){
            name=nick;
            head=face;
            fav_count=api.formatId(flove);
        }else{
            // With a shop, head comes from logo and fav_count is copied from love without
            // formatting, while name keeps whatever the constructor or setName supplied.
            head=logo;
            fav_count=love;
        }

        comment_count=reviewnum;
        for (int i=0;i<lover.size();i++){
            // A comma goes before every nick after the first, so n likers yield n-1 commas and no
            // trailing one; an empty nick still adds its comma.
            if (i>0)fav_name=fav_name+",";
            fav_name=fav_name+lover.get(i).getNick();
        }
        for (int i=0;i<attach.size();i++){
            // Adds each entry's getAttachment value in list order, so on the first init photos
            // lines up index for index with attach.
            photos.add(attach.get(i).getAttachment());
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String Id) {
        this.id = Id;
    }

    public String getTypeid() {
        return typeid;
    }

    public void setTypeid(String Typeid) {
        this.typeid = Typeid;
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

    public String getShopid() {
        return shopid;
    }

    public void setShopid(String Shopid) {
        this.shopid = Shopid;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String Logo) {
        this.logo = Logo;
    }

    public String getFoodid() {
        return foodid;
    }

    public void setFoodid(String Foodid) {
        this.foodid = Foodid;
    }

    public List<FriendPhoto> getAttachment() {
        return attach;
    }

    public void setAttachment(List<FriendPhoto> Attachment) {
        this.attach = Attachment;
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

    public String getLng() {
        return lng;
    }

    public void setLng(String Lng) {
        this.lng = Lng;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String Lat) {
        this.lat = Lat;
    }

    public String getReviewnum() {
        return reviewnum;
    }

    public void setReviewnum(String Reviewnum) {
        this.reviewnum = Reviewnum;
    }

    public String getLove() {
        return love;
    }

    public void setLove(String Love) {
        this.love = Love;
    }

    public String getFlove() {
        return flove;
    }

    public void setFlove(String Flove) {
        this.flove = Flove;
    }

    public List<PostLover> getLover() {
        return lover;
    }

    public void setLover(List<PostLover> Lover) {
        this.lover = Lover;
    }

    public List<PostComment> getReview() {
        return review;
    }

    public void setReview(List<PostComment> Review) {
        this.review = Review;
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

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<String> getPhotos() {
        return photos;
    }

    public void setPhotos(List<String> photos) {
        this.photos = photos;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getComment_count() {
        return comment_count;
    }

    public void setComment_count(String comment_count) {
        this.comment_count = comment_count;
    }

    public String getFav_count() {
        return fav_count;
    }

    public void setFav_count(String fav_count) {
        this.fav_count = fav_count;
    }

    public String getFav_name() {
        return fav_name;
    }

    public void setFav_name(String fav_name) {
        this.fav_name = fav_name;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getClassid() {
        return classid;
    }

    public void setClassid(String classid) {
        this.classid = classid;
    }

    public String getIsbiz() {
        return isbiz;
    }

    public void setIsbiz(String isbiz) {
        this.isbiz = isbiz;
    }
}
