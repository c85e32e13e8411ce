/*
 * Holds one mail's id, sender, recipient, object, content and status as strings. setSendDate keeps
 * the raw send date and also passes it to setDate, so sendDate and the base date are filled
 * together.
 */
package com.calvolia.priceminister.item;

/**
 * A mail about an item; its send date is its date in the sorted log.
 */
public class Mail extends AbstractLog {

	private String mailId;
	private String sendDate;
	private String sender;
	private String recipient;
	private String object;
	private String content;
	private String status;

	public String getMailId() {
		return mailId;
	}

	public void setMailId(String mailId) {
		this.mailId = mailId;
	}

	public String getSendDate() {
		return sendDate;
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

	public String getObject() {
		return object;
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
	 * The only writer of sendDate, so the field and the date passed to setDate cannot drift apart.
	 */
	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
		setDate(sendDate);
	}

}
