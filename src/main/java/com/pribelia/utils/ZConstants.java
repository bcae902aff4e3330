/*
 * Fixed string constants for an email key, preference name and app version.
 */
package com.pribelia.utils;

public class ZConstants {

    public static final String Email = "email";
    public static final String PERFERENCE = "pribelia";
    public static final String APPVERSION = "0.1.3";

}
