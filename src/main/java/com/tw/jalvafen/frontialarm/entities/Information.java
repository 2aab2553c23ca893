/*
 * A serializable bean holding one name string, which stays null until setName is called.
 */
package com.tw.jalvafen.frontialarm.entities;

import java.io.Serializable;

public class Information implements Serializable {
    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
