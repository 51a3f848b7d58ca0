/*
 * Collects the results of an update request, one detail entry per request entry plus UI messages.
 * Each call to addDetail appends the entry to details and updates the summary counts, adding one
 * to success or error according to the entry's isSuccess and always adding one to total. For
 * example, adding two succeeding entries and one failing entry gives counts of 2, 1 and 3.
 */
package com.syverio.updatefields.response;

import java.util.ArrayList;
import java.util.List;

public class UpdateApiResponse {
	private UpdateSummary summary = new UpdateSummary();
	private List<UpdateRequestEntryResponse> details = new ArrayList<UpdateRequestEntryResponse>();
	private List<UpdateApiUIMessage> messages = new ArrayList<UpdateApiUIMessage>();
	private boolean success = true;
	
	public UpdateSummary getSummary() {
		return summary;
	}
	/**
	 * The counts that follow continue from whatever the new summary already holds.
	 */
	public void setSummary(UpdateSummary summary) {
		this.summary = summary;
	}
	public List<UpdateRequestEntryResponse> getDetails() {
		return details;
	}
	
	public void addDetail(UpdateRequestEntryResponse response){
		// These null checks cover lists or summaries that were set to null, or that were left
		// unset by a deserializer.
		if(details == null){
			details = new ArrayList<UpdateRequestEntryResponse>();
		}
		if(summary == null){
			summary = new UpdateSummary();
		}
		if(response.isSuccess()){
			summary.setSuccess_count(summary.getSuccess_count() +1);
		}else{
			summary.setError_count(summary.getError_count()+1);
		}
		summary.setTotal_count(summary.getTotal_count()+1);
		
		details.add(response);
	}
	
	public void addMessage(UpdateApiUIMessage message){
		if(this.messages == null){
			this.messages = new ArrayList<UpdateApiUIMessage>();
		}
		this.messages.add(message);
	}
	public boolean isSuccess() {
		return true; //return true always
	}
	public void setSuccess(boolean success) {
		this.success = success;
	}
	

}
