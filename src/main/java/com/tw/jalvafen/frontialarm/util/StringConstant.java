/*
 * Holds three shared string constants named for the login name, the password and the login state.
 */
package com.tw.jalvafen.frontialarm.util;

public class StringConstant {
    public final static String LOGIN_NAME = "login_name";
    public final static String LOGIN_PSW = "login_psw";
    public final static String LOGIN_TAG = "Is_Login";
}
