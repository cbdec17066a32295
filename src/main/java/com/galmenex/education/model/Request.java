/*
 * Holds one request as a database bean and, being Serializable, can also travel whole in an Intent
 * extra or Bundle. It carries the sender's details, the subject, content and date, the status and
 * request type codes, a price, and the teacher, offer and teacher name fields. Property names
 * follow the getters exactly as written, so getStuatsOf reads and writes "stuatsOf", getTeachrID
 * "teachrID" and isHaveProblem "haveProblem"; changing a spelling would stop old records from
 * loading into that field.
 */
package com.galmenex.education.model;

import java.io.Serializable;

/**
 * A request under "Request/<requestId>". stuatsOf: 1 waiting for offers, 2 in progress, 3 done.
 * typeRequest: 1 plain, 2 tied to a service with a fixed price.
 */
public class Request implements Serializable {
    /**
     * photo_img keeps its underscore in the stored key, since it comes from getPhoto_img.
     */
    private String name, senderId, subject, content, date, requestId, photo_img, senderName;
    /**
     * Ints default to 0 when a key is missing, which is none of the listed stuatsOf or typeRequest
     * codes.
     */
    private int stuatsOf, typeAccount, typeRequest;
    private float price;
    private String teachrID, commentId, teacharName;
    /**
     * False when absent from the record.
     */
    private boolean haveProblem;

    /**
     * Empty constructor for the database mapper.
     */
    public Request() {
    }

    /**
     * Sets all sixteen fields in one call; the argument order differs from the field order
     * (stuatsOf comes right after requestId, before photo_img), so two swapped String or int
     * arguments still compile.
     */
    public Request(String name, String senderId, String subject, String content, String date, String requestId,
                   int stuatsOf, String photo_img, String senderName, int typeAccount, int typeRequest, float price,
                   String teachrID, String commentId, String teacharName, boolean haveProblem) {
        this.name = name;
        this.senderId = senderId;
        this.subject = subject;
        this.content = content;
        this.date = date;
        this.requestId = requestId;
        this.stuatsOf = stuatsOf;
        this.photo_img = photo_img;
        this.senderName = senderName;
        this.typeAccount = typeAccount;
        this.typeRequest = typeRequest;
        this.price = price;
        this.teachrID = teachrID;
        this.commentId = commentId;
        this.teacharName = teacharName;
        this.haveProblem = haveProblem;
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getSenderId() { return senderId; }
    public void setSenderId(String senderId) { this.senderId = senderId; }
    public String getSubject() { return subject; }
    public void setSubject(String subject) { this.subject = subject; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
    public String getRequestId() { return requestId; }
    public void setRequestId(String requestId) { this.requestId = requestId; }
    public int getStuatsOf() { return stuatsOf; }
    public void setStuatsOf(int stuatsOf) { this.stuatsOf = stuatsOf; }
    public String getPhoto_img() { return photo_img; }
    public void setPhoto_img(String photo_img) { this.photo_img = photo_img; }
    public String getSenderName() { return senderName; }
    public void setSenderName(String senderName) { this.senderName = senderName; }
    public int getTypeAccount() { return typeAccount; }
    public void setTypeAccount(int typeAccount) { this.typeAccount = typeAccount; }
    public int getTypeRequest() { return typeRequest; }
    public void setTypeRequest(int typeRequest) { this.typeRequest = typeRequest; }
    public float getPrice() { return price; }
    public void setPrice(float price) { this.price = price; }
    public String getTeachrID() { return teachrID; }
    public void setTeachrID(String teachrID) { this.teachrID = teachrID; }
    public String getCommentId() { return commentId; }
    public void setCommentId(String commentId) { this.commentId = commentId; }
    public String getTeacharName() { return teacharName; }
    public void setTeacharName(String teacharName) { this.teacharName = teacharName; }
    public boolean isHaveProblem() { return haveProblem; }
    public void setHaveProblem(boolean haveProblem) { this.haveProblem = haveProblem; }
}
