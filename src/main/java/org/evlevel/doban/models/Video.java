/*
 * Carries one online video's fields from the setters. Only id, title, thumbnail, url and nickname
 * have getters, so memo, creation time and user name are stored but cannot be read back through
 * this class.
 */
package org.evlevel.doban.models;

/**
 * An online video as the videos calls give it: thumbnail is the image url, url the mobile video.
 */
public class Video {
    private int id;
    private String title;
    private String thumbnail;
    private String url;
    private String memo;
    private String createdAt;
    /**
     * User name and nickname are separate fields, and only the nickname has a getter.
     */
    private String userName;
    private String nickName;

    public int getId() { return id; }
    public String getTitle() { return title; }
    public String getThumbnail() { return thumbnail; }
    public String getUrl() { return url; }
    public String getNickName() { return nickName; }

    public void setId(int id) { this.id = id; }
    public void setTitle(String title) { this.title = title; }
    public void setThumbnail(String thumbnail) { this.thumbnail = thumbnail; }
    public void setUrl(String url) { this.url = url; }
    public void setMemo(String memo) { this.memo = memo; }
    public void setCreatedAt(String createdAt) { this.createdAt = createdAt; }
    public void setUserName(String userName) { this.userName = userName; }
    public void setNickName(String nickName) { this.nickName = nickName; }
}
