package com.syverio.holder;

/**
 * The downloadable part of a wall or news item: link is the id of its content on the resource
 * server, title the uri of the downloaded file (null until it is downloaded), body the id of its
 * thumbnail.
 */
public class ContentItem {

	private String body;
    private long timestamp;
    private String link;
    private String title;

    public String getLink(){

    	return this.link;
    	
    }
    
    public void setLink(String link){
    	
    	this.link = link;
    	
    }
    
    public String getTitle(){

    	return this.title;
    	
    }
    
    public void setTitle(String title){
    	
    	this.title = title;
    	
    }
    
    public String getBody(){

    	return this.body;
    	
    }
    
    public void setBody(String body){
    	
    	this.body = body;
    	    
    }
    
    public long getTimestamp(){

    	return this.timestamp;
    	
    }
    
    public void setTimestamp(long timestamp){
    	
    	this.timestamp = timestamp;
    	
    }
		
}
