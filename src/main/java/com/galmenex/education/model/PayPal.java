/*
 * Holds one PayPal top-up as a database bean: the amount as a float, the payer's email, the owning
 * user, and the record's id and date as strings; the empty constructor lets the database mapper
 * build it before filling the fields through the setters.
 */
package com.galmenex.education.model;

/** A PayPal top-up under "Money/PayPal/<id>". */
public class PayPal {
    private float amount;
    private String email, id, userId, date;

    public PayPal() {
    }

    public PayPal(float amount, String email, String id, String userId, String date) {
        this.amount = amount;
        this.email = email;
        this.id = id;
        this.userId = userId;
        this.date = date;
    }

    public float getAmount() { return amount; }
    public void setAmount(float amount) { this.amount = amount; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
}
