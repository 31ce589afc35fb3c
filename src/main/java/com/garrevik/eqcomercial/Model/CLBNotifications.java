/*
 * String constants used as identifiers for notifications, grouped into two nested holders: Key has
 * one constant per operation, plus separate OK and error keys for user info, and Name has an OK
 * name and an error name for nearly every operation. No code runs here. Any code that posts or
 * listens for these values has to use the exact same string. Matching is case-sensitive, so a
 * suffix of "Ok" and one of "OK" are different values.
 */
package com.garrevik.eqcomercial.Model;

public class CLBNotifications {

    /**
     * One identifier per operation. GET_USER_INFO is the only operation that has separate OK and
     * error keys here, while Name pairs nearly every operation with an OK and an error value.
     */
    public static class Key {
        public static final String LOGIN = "LiferayNotificationLoginKey";
        /**
         * Ends in "Ok", whereas Name.GET_USER_INFO_OK ends in "OK", so the two constants are
         * different strings and not interchangeable.
         */
        public static final String GET_USER_INFO_OK = "LiferayGetUserInfoOk";
        public static final String GET_USER_INFO_ERROR = "LiferayGetUserInfoError";
        public static final String GET_OPPORTUNITIES = "LiferayGetOpportunities";
        public static final String GET_OPPORTUNITY = "LiferayGetOpportunity";
        public static final String CREATE_UPDATE_OPPORTUNITY = "LiferayCreateUpdateOpportunity";
        public static final String OPPORTUNITY_WON = "LiferayOpportunityWon";
        public static final String OPPORTUNITY_LOST = "LiferayOpportunityLost";
        public static final String ADD_FILE = "LiferayAddFile";
        public static final String DELETE_FILE = "LiferayDelete";
        public static final String DOWNLOAD_FILE = "LiferayDownloadFile";
        public static final String GET_ALL_USERS = "LiferayGetAllUsers";
        public static final String CHANGE_PASSWORD = "LiferayChangePassword";
        public static final String GET_PRODUCTO = "LiferayGetProdFamAndProdCatByCompanyId";
        public static final String GET_PARTNERS = "LiferayGetPartnersByCompanyId";
        public static final String GET_SOFTWARE = "LiferayGetSoftwareActualByCompanyId";
        public static final String GET_CAMPAIGN = "LiferayGetCampaignByCompanyId";
    }

    /**
     * Outcome names, usually in pairs: the _OK constant for success and the _ERROR constant for
     * failure of the operation with the same prefix in Key.
     */
    public static class Name {
        public static final String LOGIN = "LiferayNotificationLogin";
        public static final String GET_USER_INFO_OK = "LiferayGetUserInfoOK";
        /**
         * Holds the same text as Key.GET_USER_INFO_ERROR, so comparing against either constant
         * gives the same result.
         */
        public static final String GET_USER_INFO_ERROR = "LiferayGetUserInfoError";
        public static final String GET_OPPORTUNITIES_OK = "LiferayGetOpportunitiesOK";
        public static final String GET_OPPORTUNITIES_ERROR = "LiferayOpportunitiesError";
        public static final String GET_OPPORTUNITY_OK = "LiferayGetOpportunityOK";
        public static final String GET_OPPORTUNITY_ERROR = "LiferayGetOpportunityError";
        public static final String CREATE_UPDATE_OPPORTUNITY_OK = "LiferayCreateUpdateOpportunityOK";
        public static final String CREATE_UPDATE_OPPORTUNITY_ERROR = "LiferayCreateUpdateOpportunityError";
        public static final String OPPORTUNITY_WON_OK = "LiferayOpportunityWonOK";
        public static final String OPPORTUNITY_WON_ERROR = "LiferayOpportunityWonError";
        public static final String OPPORTUNITY_LOST_OK = "LiferayOpportunityLostOK";
        public static final String OPPORTUNITY_LOST_ERROR = "LiferayOpportunityLostError";
        public static final String ADD_FILE_OK = "LiferayAddFileOK";
        public static final String ADD_FILE_ERROR = "LiferayAddFileError";
        public static final String DELETE_FILE_OK = "LiferayDeleteOK";
        public static final String DELETE_FILE_ERROR = "LiferayDeleteError";
        public static final String DOWNLOAD_FILE_OK = "LiferayDownloadFileOK";
        public static final String DOWNLOAD_FILE_ERROR = "LiferayDownloadFileError";
        public static final String GET_ALL_USERS_OK = "LiferayGetAllUsersOK";
        public static final String GET_ALL_USERS_ERROR = "LiferayGetAllUsersError";
        public static final String CHANGE_PASSWORD_OK = "LiferayChangePasswordOK";
        public static final String CHANGE_PASSWORD_ERROR = "LiferayChangePasswordError";
        /**
         * From here down the success names end in "Ok" and not "OK". Match them by the constant,
         * never by a hand-typed string.
         */
        public static final String GET_PRODUCTO_OK = "LiferayGetProdFamAndProdCatByCompanyIdOk";
        public static final String GET_PRODUCTO_ERROR = "LiferayGetProdFamAndProdCatByCompanyIdError";
        public static final String GET_PARTNERS_OK = "LiferayGetPartnersByCompanyIdOk";
        public static final String GET_PARTNERS_ERROR = "LiferayGetPartnersByCompanyIdError";
        public static final String GET_SOFTWARE_OK = "LiferayGetSoftwareActualByCompanyIdOk";
        public static final String GET_SOFTWARE_ERROR = "LiferayGetSoftwareActualByCompanyIdError";
        public static final String GET_CAMPAIGN_OK = "LiferayGetCampaignatByCompanyIdOk";
        public static final String GET_CAMPAIGN_ERROR = "LiferayGetCampaignatByCompanyIdError";
    }

}
