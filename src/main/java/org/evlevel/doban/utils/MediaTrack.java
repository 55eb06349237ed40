/*
 * Holds one track's ment text, time, image and title, plus a type and a background-sound flag. The
 * three constructors chain, each setting the shorter one's fields through the setters before its
 * own extra one, and fields not passed keep their defaults.
 */
package org.evlevel.doban.utils;

public class MediaTrack {
	final String TAG = "MediaTrack";

	String title;
	String ment;
	int time;
	int image;
	/**
	 * Stays true unless the six-argument constructor or setBgSound changes it.
	 */
	boolean bgSound = true;
	/**
	 * Stays 1 when built with the four-argument constructor.
	 */
	int type = 1;

	public MediaTrack(String ment,int time,int image,String title)
	{
		this.setMent(ment);
		this.setTime(time);
		this.setImage(image);
		this.setTitle(title);
	}
	public MediaTrack(String ment,int time,int image,String title,int type)
	{
		this(ment, time, image, title);
		this.setType(type);
	}
	public MediaTrack(String ment,int time,int image,String title,int type,boolean bgSound)
	{
		this(ment, time, image, title,type);
		this.setBgSound(bgSound);
	}

	public String getMent() {
		return ment;
	}
	public void setMent(String ment) {
		this.ment = ment;
	}
	public int getTime() {
		return time;
	}
	public void setTime(int time) {
		this.time = time;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public int getImage() {
		return image;
	}
	public void setImage(int image) {
		this.image = image;
	}
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public boolean isBgSound() {
		return bgSound;
	}
	public void setBgSound(boolean bgSound) {
		this.bgSound = bgSound;
	}
}
