/*
 * Stores one message's sender, recipient, object, content, status and send date as text.
 * setSenddate keeps the text and also passes it to setDate. The object can be set but has no
 * getter here.
 */
package com.calvolia.priceminister.item;

/**
 * A message about an item; its send date is its date in the sorted log.
 */
public class Message extends AbstractLog {

	private String senddate;
	private String sender;
	private String recipient;
	private String object;
	private String content;
	private String status;

	public String getSenddate() {
		return senddate;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getRecipient() {
		return recipient;
	}

	public void setRecipient(String recipient) {
		this.recipient = recipient;
	}

	public void setObject(String object) {
		this.object = object;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * The only writer of senddate, so getSenddate and the base date always agree.
	 */
	public void setSenddate(String senddate) {
		this.senddate = senddate;
		setDate(senddate);
	}

}
