package me.welvelor.hekrsdk.bean;

import java.io.Serializable;

/**
 * The signed-in user's profile.
 */
public class ProfileBean implements Serializable {
    private String uid;
    private String phoneNumber;
    private String email;
    private String lastName;
    private String avatarUrl;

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

    @Override
    public String toString() {
        return "ProfileBean{uid=" + uid + ", phoneNumber=" + phoneNumber + ", email=" + email + ", lastName=" + lastName + "}";
    }
}
