package cn.dradaria.nubiashop.controler;

import java.util.HashMap;

/**
 * The form fields of one request; with() adds a field and returns the same object for chaining.
 * A missing value (the token of a signed-out user) is sent as an empty field.
 */
public class ApiParams extends HashMap<String, String> {

    public ApiParams with(String key, String value) {
        put(key, value == null ? "" : value);
        return this;
    }
}
