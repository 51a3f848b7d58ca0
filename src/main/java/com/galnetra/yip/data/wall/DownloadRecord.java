package com.galnetra.yip.data.wall;

import java.util.Date;

/**
 * Plain data holder for one download. finished and paused are separate flags that both start
 * false; uri, date, title, label, note and filePath start null.
 */
public class DownloadRecord {

	public DownloadRecord() {
	}
	private String uri;
	private Date date;
	private String title;
	private String label;
	private String note;
	private boolean finished;
	private boolean paused;
	private String filePath;
	
	public boolean getFinished()
	{
		return finished;
	}
	public void setFinished(boolean finished)
	{
		this.finished = finished;	
	}
	public boolean getPaused()
	{
		return paused;
	}
	public void setPaused(boolean paused)
	{
		this.paused = paused;	
	}
	
	public String getUri() {
		return uri;
	}
	public void setUri(String uri) {
		this.uri = uri;
	}
	public String getFilePath() {
		return filePath;
	}
	public void setFilePath(String file) {
		this.filePath = file;
	}
	public Date getDate() {
		return date;
	}
	public void setDate(Date date) {
		this.date = date;
	}
	public void setTitle(String title) {
		this.title = title;	
	}
	public void setLabel(String label){
		this.label = label;
	}
	public String getLabel(){
		return this.label;
	}
	public void setNote(String note){
		this.note = note;
	}
	
	public String getNote(){
		return this.note;
	}
}
