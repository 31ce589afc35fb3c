/*
 * Holds a user's id, company id, name parts and three role flags. It is filled either from
 * individual values or from a JSON object through Gson. toString joins the first and last names,
 * and equals compares those texts. Two users with the same first and last name are therefore equal
 * even when their ids or flags differ.
 */
package com.garrevik.eqcomercial.Model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.annotations.Expose;

import java.io.Serializable;

import org.json.JSONObject;

public class CLBUserInfo implements Serializable {

    @Expose
    private long userId = 0;
    @Expose
    private long companyId = 0;
    @Expose
    private String screenName = "";
    @Expose
    private String firstName = "";
    @Expose
    private String middleName = "";
    @Expose
    private String lastName = "";
    @Expose
    private boolean isBasic = false;
    @Expose
    private boolean isValidator = false;
    @Expose
    private boolean isAdmin = false;

    public CLBUserInfo() {
    }

    public CLBUserInfo(long userId, long companyId, String screenName, String firstName, String middleName, String lastName, boolean isBasic, boolean isValidator, boolean isAdmin) {
        this.userId = userId;
        this.companyId = companyId;
        this.screenName = screenName;
        this.firstName = firstName;
        this.middleName = middleName;
        this.lastName = lastName;
        this.isBasic = isBasic;
        this.isValidator = isValidator;
        this.isAdmin = isAdmin;
    }

    /**
     * Gson fills a temporary object through the no-argument constructor, so missing keys keep 0,
     * the empty string or false. The values are then copied field by field. Keys must match the
     * field names, for example isAdmin rather than admin.
     */
    public CLBUserInfo(JSONObject userObj) {

        Gson gson = new GsonBuilder().disableHtmlEscaping()
                .serializeNulls()
                .excludeFieldsWithoutExposeAnnotation()
                .create();

        CLBUserInfo tempUser = gson.fromJson(userObj.toString(), CLBUserInfo.class);
        this.userId = tempUser.userId;
        this.companyId = tempUser.companyId;
        this.screenName = tempUser.screenName;
        this.firstName = tempUser.firstName;
        this.middleName = tempUser.middleName;
        this.lastName = tempUser.lastName;
        this.isBasic = tempUser.isBasic;
        this.isValidator = tempUser.isValidator;
        this.isAdmin = tempUser.isAdmin;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public boolean isBasic() {
        return isBasic;
    }

    public void setBasic(boolean basic) {
        isBasic = basic;
    }

    public boolean isValidator() {
        return isValidator;
    }

    public void setValidator(boolean validator) {
        isValidator = validator;
    }

    public boolean isAdmin() {
        return isAdmin;
    }

    public void setAdmin(boolean admin) {
        isAdmin = admin;
    }

    @Override
    public String toString() {

        // First name X and last name Y give "X Y". An empty last name gives just "X" with no
        // trailing space. middleName never appears, and a null lastName throws
        // NullPointerException here.
        if(getLastName().length() > 0) {
            return getFirstName() + " " + getLastName();
        }else{
            return getFirstName();
        }
    }

    @Override
    public boolean equals(Object obj) {
        // Compares display names only, so userId, companyId, screenName, middleName and the role
        // flags play no part.
        CLBUserInfo user = (CLBUserInfo)obj;
        return toString().equals(user.toString());
    }
}
