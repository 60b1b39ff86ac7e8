/*
 * Holds a delivery address and the contact person's data, filled from JSON with unknown properties
 * ignored. The copy constructor takes only the contact fields, so region, street, house, flat and
 * the flags keep their defaults.
 */
package com.milebex.zenmall.models;

import android.view.View;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Address {

    public int id;
    public long regionId;
    public String regionName;
    public boolean isPrimary;
    public String name;
    public String street;
    public String house;
    public String floor;
    public String flat;
    /**
     * Holds an android View visibility constant and starts as VISIBLE.
     */
    public int removeButtonVisibility = View.VISIBLE;
    public String firstName;
    public String lastName;
    public String surName;
    public String email;
    public String phone;

    public Address() {
    }

    /**
     * copies the contact data from address
     */
    public Address(Address address) {
        this.firstName = address.firstName;
        this.lastName = address.lastName;
        this.surName = address.surName;
        this.email = address.email;
        this.phone = address.phone;
    }

    public String getFullName() {
        return this.firstName + " " + this.lastName;
    }

    public boolean isChecked;

    @Override
    public String toString() {
        // Null parts print as "null"; for example, a null street with house "5" and flat "12"
        // gives "Region, null 5, кв. 12".
        return regionName + ", " + street + " " + house + ", кв. " + flat;
    }
}
