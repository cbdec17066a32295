package com.galmenex.education.model;

/** A service with a fixed price under "Services", written by the admin. */
public class ServicesModel {
    /**
     * The price is text as stored; turning it into a number can fail on non-numeric input.
     */
    private String servicesName, servicesPrice;

    /**
     * Only the database mapper builds this; no constructor takes values.
     */
    public ServicesModel() {
    }

    public String getServicesName() { return servicesName; }
    public void setServicesName(String servicesName) { this.servicesName = servicesName; }
    public String getServicesPrice() { return servicesPrice; }
    public void setServicesPrice(String servicesPrice) { this.servicesPrice = servicesPrice; }
}
