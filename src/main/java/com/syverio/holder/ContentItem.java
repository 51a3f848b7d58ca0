package com.syverio.holder;

/**
 * The downloadable part of a wall or news item: the id of its content and of its thumbnail on the
 * resource server, the uri of the downloaded file (null until it is downloaded) and its row id.
 */
public class ContentItem {

	private String thumbnailId;
    private long rowId;
    private String contentId;
    private String localUri;

    public String getContentId(){

    	return this.contentId;
    	
    }
    
    public void setContentId(String contentId){
    	
    	this.contentId = contentId;
    	
    }
    
    public String getLocalUri(){

    	return this.localUri;
    	
    }
    
    public void setLocalUri(String localUri){
    	
    	this.localUri = localUri;
    	
    }
    
    public String getThumbnailId(){

    	return this.thumbnailId;
    	
    }
    
    public void setThumbnailId(String thumbnailId){
    	
    	this.thumbnailId = thumbnailId;
    	    
    }
    
    public long getRowId(){

    	return this.rowId;
    	
    }
    
    public void setRowId(long rowId){
    	
    	this.rowId = rowId;
    	
    }
		
}
