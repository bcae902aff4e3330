package cn.dradaria.nubiashop.model;

/**
 * What the register form hands on to the code step: the phone (or e-mail) and the password.
 */
public class RegisterInfo {
    private String phone;
    private String psw;
    private String usename;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPsw() {
        return psw;
    }

    public void setPsw(String psw) {
        this.psw = psw;
    }

    public String getUsename() {
        return usename;
    }
}
