/*
 * Carries the login inputs (email, password and company) plus a debug IP as plain mutable values.
 * Unlike the model classes beside it, it neither implements Serializable nor uses Gson
 * annotations. The no-argument constructor leaves all four fields null.
 */
package com.garrevik.eqcomercial.Model;

public class CLBUserCredentials {

    private String mEmail;
    private String mPassword;
    private String mCompany;
    /**
     * Public, and also reachable through getDebugIp and setDebugIp, so callers may read or write
     * it either way.
     */
    public String mDebugIp;

    public CLBUserCredentials() {
    }

    public CLBUserCredentials(String email, String password, String company, String debugIp) {
        this.mEmail = email;
        this.mPassword = password;
        this.mCompany = company;
        this.mDebugIp = debugIp;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        this.mEmail = email;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        this.mPassword = password;
    }

    public String getCompany() {
        return mCompany;
    }

    public void setCompany(String company) {
        this.mCompany = company;
    }

    public void setDebugIp(String mDebugIp) {
        this.mDebugIp = mDebugIp;
    }

    public String getDebugIp() {return mDebugIp;}
}
