/*
 * Stand-in for GeTui's Tag (com.igexin.sdk), a push service that no registry serves: one push tag
 * by name.
 */
package com.igexin.sdk;

public class Tag {
    private String name;

    public void setName(String name) {
        this.name = name;
    }
}
