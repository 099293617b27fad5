/*
 * Holds the signed-in user's account data as plain properties. It supports Java serialization.
 * Every field starts null.
 */
package me.welvelor.hekrsdk.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The signed-in user's profile.
 */
public class ProfileBean implements Serializable {
    private String uid;
    private String phoneNumber;
    private String email;
    private String lastName;
    private String avatarUrl;
    /**
     * A boxed Integer, so an unknown age stays null; unboxing it into an int throws
     * NullPointerException.
     */
    private Integer age;
    private String location;
    /**
     * The third-party log-ins bound to the account, by type ("1" QQ ... "6" Facebook, the settings'
     * order).
     */
    private List<String> oauth;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    /**
     * The address of the user's picture (the cloud's "avatarUrl").
     */
    public String avatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public Integer getAge() {
        return age;
    }

    public void setAge(Integer age) {
        this.age = age;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public List<String> getOauth() {
        return oauth;
    }

    public void setOauth(List<String> oauth) {
        this.oauth = oauth;
    }

    @Override
    public String toString() {
        // Prints only uid, phoneNumber, email and lastName. avatarUrl, age, location and oauth
        // never appear in the text.
        return "ProfileBean{uid=" + uid + ", phoneNumber=" + phoneNumber + ", email=" + email + ", lastName=" + lastName + "}";
    }
}
