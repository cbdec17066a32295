/*
 * Holds one user's record as a database bean: profile strings, the account type code, a blocked
 * flag, the balance and the rating. isTeacher derives the role from typeAccount alone: 2 gives
 * false and any other value true, so 1 is a teacher, and a record missing the key reads 0 and also
 * counts as a teacher.
 */
package com.galmenex.education.model;

import com.fasterxml.jackson.annotation.JsonIgnore;

/** A user record under "users/<userId>". typeAccount 2 is a student, anything else a teacher. */
public class User {
    private String age, email, name, phone, sex, userId, urlImage;
    private int typeAccount;
    /**
     * False when absent, the primitive default.
     */
    private boolean blocked;
    /**
     * Balance as a float; Home's Balance tab waits for this record to load before it opens.
     */
    private float balanceUser;
    private float rating;

    /**
     * Empty constructor for the database mapper, as used by Home through getValue(User.class).
     */
    public User() {
    }

    /**
     * Eleven arguments in field order; the test writes a teacher with typeAccount 1, balance 0 and
     * rating 0.
     */
    public User(String age, String email, String name, String phone, String sex, String userId, String urlImage,
                int typeAccount, boolean blocked, float balanceUser, float rating) {
        this.age = age;
        this.email = email;
        this.name = name;
        this.phone = phone;
        this.sex = sex;
        this.userId = userId;
        this.urlImage = urlImage;
        this.typeAccount = typeAccount;
        this.blocked = blocked;
        this.balanceUser = balanceUser;
        this.rating = rating;
    }

    @JsonIgnore
    public boolean isTeacher() { return typeAccount != 2; }

    public String getAge() { return age; }
    public void setAge(String age) { this.age = age; }
    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getPhone() { return phone; }
    public void setPhone(String phone) { this.phone = phone; }
    public String getSex() { return sex; }
    public void setSex(String sex) { this.sex = sex; }
    public String getUserId() { return userId; }
    public void setUserId(String userId) { this.userId = userId; }
    public String getUrlImage() { return urlImage; }
    public void setUrlImage(String urlImage) { this.urlImage = urlImage; }
    public int getTypeAccount() { return typeAccount; }
    public void setTypeAccount(int typeAccount) { this.typeAccount = typeAccount; }
    public boolean isBlocked() { return blocked; }
    public void setBlocked(boolean blocked) { this.blocked = blocked; }
    public float getBalanceUser() { return balanceUser; }
    public void setBalanceUser(float balanceUser) { this.balanceUser = balanceUser; }
    public float getRating() { return rating; }
    public void setRating(float rating) { this.rating = rating; }
}
