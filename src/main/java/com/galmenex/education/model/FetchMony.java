/*
 * Holds one withdrawal request as a database bean, and type tells which of the two constructors
 * made it. The bank form fills address and postCode and leaves paypalEmail null; the PayPal form
 * fills paypalEmail and leaves address and postCode null, so readers should branch on type before
 * using those fields.
 */
package com.galmenex.education.model;

/** A withdrawal request under "FetchMoney/<id>": type "deposit" (bank, with address and post code) or "paypal". */
public class FetchMony {
    /**
     * Amount as float, 0 when the key is missing from the stored record.
     */
    private float amount;
    private String address, postCode, paypalEmail, userId, id, type, date;

    public FetchMony() {
    }

    /**
     * Bank withdrawal with type "deposit": paypalEmail stays null.
     */
    public FetchMony(float amount, String address, String postCode, String userId, String id, String type, String date) {
        this.amount = amount;
        this.address = address;
        this.postCode = postCode;
        this.userId = userId;
        this.id = id;
        this.type = type;
        this.date = date;
    }

    /**
     * PayPal withdrawal: address and postCode stay null.
     */
    public FetchMony(float amount, String paypalEmail, String userId, String id, String type, String date) {
        this.amount = amount;
        this.paypalEmail = paypalEmail;
        this.userId = userId;
        this.id = id;
        this.type = type;
        this.date = date;
    }

    public float getAmount() { return amount; }
    public void setAmount(float amount) { this.amount = amount; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getPostCode() { return postCode; }
    public void setPostCode(String postCode) { this.postCode = postCode; }
    public String getPaypalEmail() { return paypalEmail; }
    public void setPaypalEmail(String paypalEmail) { this.paypalEmail = paypalEmail; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
}
