/*
 * Holds one online room's fields as the setters fill them. Id, title, chat room id, type, creator
 * and the enabled and managed flags can be read back. Memo, maximum user count, creation time and
 * stream key can be set but have no getter here. Managed has no setter in this class.
 */
package org.evlevel.doban.models;

/**
 * An online room as the rooms calls give it; enabled marks a room whose chat room is open now.
 */
public class Room {
    private int id;
    private String title;
    private String chatRoomId;
    private int roomType;
    private String creator;
    private String memo;
    private int maxUserCount;
    private String createdAt;
    private String streamKey;
    private boolean enabled;
    /**
     * With no setter here, this keeps its default false unless it is written without one.
     */
    private boolean managed;

    public int getId() { return id; }
    public String getTitle() { return title; }
    public String getChatRoomId() { return chatRoomId; }
    public int getRoomType() { return roomType; }
    public String getCreator() { return creator; }
    /**
     * Enabled is only what was last passed to setEnabled; nothing in this class works it out.
     */
    public boolean isEnabled() { return enabled; }
    public boolean isManaged() { return managed; }

    public void setId(int id) { this.id = id; }
    public void setTitle(String title) { this.title = title; }
    public void setChatRoomId(String chatRoomId) { this.chatRoomId = chatRoomId; }
    public void setRoomType(int roomType) { this.roomType = roomType; }
    public void setCreator(String creator) { this.creator = creator; }
    public void setMemo(String memo) { this.memo = memo; }
    public void setMaxUserCount(int maxUserCount) { this.maxUserCount = maxUserCount; }
    public void setCreatedAt(String createdAt) { this.createdAt = createdAt; }
    public void setStreamKey(String streamKey) { this.streamKey = streamKey; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
}
