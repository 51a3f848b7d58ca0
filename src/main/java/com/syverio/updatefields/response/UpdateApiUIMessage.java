package com.syverio.updatefields.response;

/**
 * A message of an update call for the user: its type ("info" or "error") and text.
 */
public class UpdateApiUIMessage {
	private String message_type;
	private String message;

	public String getMessage_type() {
		return message_type;
	}
	public void setMessage_type(String message_type) {
		this.message_type = message_type;
	}
	public String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
}
