/*
 * Event object holding an attachment id, a numeric user id and an updatedAt string, all public
 * final fields assigned once in the constructor.
 */
package com.elrinix.musicstand.pageview.annotations.events;

public class AttachmentAnnotationSourceSelectionEvent {

	public final String attachmentId;
	public final int userId;
	/**
	 * Kept as a plain string; nothing here parses or checks its format.
	 */
	public final String updatedAt;

	public AttachmentAnnotationSourceSelectionEvent(String attachmentId, int userId, String updatedAt) {
		this.attachmentId = attachmentId;
		this.userId = userId;
		this.updatedAt = updatedAt;
	}

	@Override
	public String toString() {
		return "AttachmentAnnotationUserIdSelectionEvent{" +
				"attachmentId='" + attachmentId + '\'' +
				", userId=" + userId +
				", updatedAt='" + updatedAt + '\'' +
				'}';
	}
}
