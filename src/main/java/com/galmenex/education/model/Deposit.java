/*
 * Holds one bank-transfer top-up as a database bean: the amount, sender name and account number,
 * the url of the uploaded receipt photo, the owning user, and its id and date as strings.
 */
package com.galmenex.education.model;

/** A bank transfer top-up under "Money/Deposit/<id>", with the photo of the transfer receipt. */
public class Deposit {
    /**
     * A float amount: values such as 0.1 are not exact, and a missing key reads as 0.
     */
    private float amount;
    private String name, accountNumber, urlImage, id, userId, date;

    /**
     * Empty constructor for the database mapper, which fills the fields through the setters.
     */
    public Deposit() {
    }

    /**
     * Arguments in field order after the amount; id and date come from the caller.
     */
    public Deposit(float amount, String name, String accountNumber, String urlImage, String id, String userId, String date) {
        this.amount = amount;
        this.name = name;
        this.accountNumber = accountNumber;
        this.urlImage = urlImage;
        this.id = id;
        this.userId = userId;
        this.date = date;
    }

    public float getAmount() { return amount; }
    public void setAmount(float amount) { this.amount = amount; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getAccountNumber() { return accountNumber; }
    public void setAccountNumber(String accountNumber) { this.accountNumber = accountNumber; }
    public String getUrlImage() { return urlImage; }
    public void setUrlImage(String urlImage) { this.urlImage = urlImage; }
    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getDate() { return date; }
    public void setDate(String date) { this.date = date; }
}
