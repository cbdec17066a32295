/*
 * Holds one offer as a database bean: the text, price and two dates as strings, who sent it, which
 * request and student it belongs to, and whether it was accepted. Getter names give the stored
 * keys, for example getStudentID maps to "studentID" and isAccepted to "accepted", so a rename
 * moves the data to a new key.
 */
package com.galmenex.education.model;

/** A teacher's offer under "Comments/<id>", tied to a request by requestId. */
public class Comment {
    /**
     * commentPrice is kept as text, so any arithmetic on it needs a parse, and a non-numeric
     * string fails there rather than here.
     */
    private String id, commentContent, commentPrice, commentDate, commentDateLine, senderId, requestId, senderName, studentID;
    /**
     * A record without this key reads as false, the primitive default.
     */
    private boolean accepted;

    /**
     * Empty constructor for the database mapper, which fills the fields through the setters.
     */
    public Comment() {
    }

    public Comment(String id, String commentContent, String commentPrice, String commentDate, String commentDateLine,
                   String senderId, String requestId, String senderName, String studentID, boolean accepted) {
        this.id = id;
        this.commentContent = commentContent;
        this.commentPrice = commentPrice;
        this.commentDate = commentDate;
        this.commentDateLine = commentDateLine;
        this.senderId = senderId;
        this.requestId = requestId;
        this.senderName = senderName;
        this.studentID = studentID;
        this.accepted = accepted;
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getCommentContent() { return commentContent; }
    public void setCommentContent(String commentContent) { this.commentContent = commentContent; }
    public String getCommentPrice() { return commentPrice; }
    public void setCommentPrice(String commentPrice) { this.commentPrice = commentPrice; }
    public String getCommentDate() { return commentDate; }
    public void setCommentDate(String commentDate) { this.commentDate = commentDate; }
    public String getCommentDateLine() { return commentDateLine; }
    public void setCommentDateLine(String commentDateLine) { this.commentDateLine = commentDateLine; }
    public String getSenderId() { return senderId; }
    public void setSenderId(String senderId) { this.senderId = senderId; }
    public String getRequestId() { return requestId; }
    public void setRequestId(String requestId) { this.requestId = requestId; }
    public String getSenderName() { return senderName; }
    public void setSenderName(String senderName) { this.senderName = senderName; }
    public String getStudentID() { return studentID; }
    public void setStudentID(String studentID) { this.studentID = studentID; }
    public boolean isAccepted() { return accepted; }
    public void setAccepted(boolean accepted) { this.accepted = accepted; }
}
