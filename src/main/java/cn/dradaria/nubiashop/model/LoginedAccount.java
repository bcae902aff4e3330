/*
 * Mutable pair of an account name and its password, both plain strings read and written through
 * getters and setters.
 */
package cn.dradaria.nubiashop.model;

public class LoginedAccount {
    private String account;
    private String password;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
