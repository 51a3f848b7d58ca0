/*
 * Holds the outcome of one update entry: a success flag, its data part and its UI messages.
 * addMessage derives success from the type of the newest message, so the last message added
 * decides it. The two clear methods remove "info" or "error" messages from the list but leave
 * success as it was.
 */
package com.syverio.updatefields.response;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UpdateRequestEntryResponse {
	private boolean success;
	private UpdateRequestEntryDataPart data;
	private List<UpdateApiUIMessage> messages = new ArrayList<UpdateApiUIMessage>();
	/**
	 * Transient, so Java serialization, and serializers that honor transient, leave this flag out.
	 */
	private transient boolean isSaveAllowed = true; 
	
	public boolean isSuccess() {
		return success;
	}
	public void clearSuccessMessages(){
		// Items are removed through the iterator, which avoids the ConcurrentModificationException
		// that removing from the list during the loop would throw.
		for ( Iterator<UpdateApiUIMessage> iter = messages.iterator(); iter.hasNext(); )
		{
			UpdateApiUIMessage msg = iter.next();
			if(msg.getMessage_type()!= null && msg.getMessage_type().equalsIgnoreCase("info"))
				iter.remove();
		}
	}
	
	public void clearErrorMessage(){
		for ( Iterator<UpdateApiUIMessage> iter = messages.iterator(); iter.hasNext(); )
		{
			UpdateApiUIMessage msg = iter.next();
			if(msg.getMessage_type()!= null && msg.getMessage_type().equalsIgnoreCase("error"))
				iter.remove();
		}
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	public UpdateRequestEntryDataPart getData() {
		return data;
	}
	public void setData(UpdateRequestEntryDataPart data) {
		this.data = data;
	}
	public List<UpdateApiUIMessage> getMessages() {
		return messages;
	}
	/**
	 * Messages are added in order, so [error, info] ends with success true, and [info, error] ends
	 * with success false.
	 */
	public void addMessages(List<UpdateApiUIMessage> messages){
		for (UpdateApiUIMessage message : messages) {
			addMessage(message);
		}
	}
	public void addMessage(UpdateApiUIMessage message){
		if(this.messages == null){
			this.messages = new ArrayList<UpdateApiUIMessage>();
		}
		
		
		// The type is matched ignoring case, and a null type counts as non-error.
		if(message.getMessage_type()!= null && message.getMessage_type().equalsIgnoreCase("error"))
			this.success = false;
		else
			this.success = true;
			
		this.messages.add(message);
	}
	public void setIsSaveAllowed(boolean isSaveAllowed) {
		this.isSaveAllowed = isSaveAllowed;
	}
	public boolean isSaveAllowed() {
		return this.isSaveAllowed;
	}
}
