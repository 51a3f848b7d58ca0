package com.galnetra.yip.data.wall;

import java.util.Date;

/**
 * One comment on a wall or news item. liked and disliked are separate flags that both start
 * false; text, date, parentId, photo, name and createdBy start null.
 */
public class WallComment {

	public WallComment() {
	}
	private String text;
	private Date date;
	private String parentId;
	private String photo;
	private String name;
	private boolean liked;
	private boolean disliked;
	private String createdBy;
	
	public boolean isLiked()
	{
		return liked;
	}
	public void setLiked(boolean liked)
	{
		this.liked = liked;	
	}
	public boolean isDisliked()
	{
		return disliked;
	}
	public void setDisliked(boolean disliked)
	{
		this.disliked = disliked;	
	}
	
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
	public String getCreatedBy() {
		return createdBy;
	}
	public void setCreatedBy(String createdBy) {
		this.createdBy = createdBy;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;	
	}
	public void setPhoto(String photo){
		this.photo = photo;
	}
	public String getPhoto(){
		return this.photo;
	}
	public void setName(String name){
		this.name = name;
	}
	
	public String getName(){
		return this.name;
	}
}
