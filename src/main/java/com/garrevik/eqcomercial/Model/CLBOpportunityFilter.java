/*
 * Holds the criteria of an opportunity search, stored as strings, together with two numeric ids
 * and a user id. Most of the criteria come in min/max or from/to pairs. Every field carries
 * @Expose, so a Gson built with excludeFieldsWithoutExposeAnnotation reads and writes all of them.
 * The no-argument constructor sets every string to empty and both ids to zero. hasFilters then
 * reports whether any string criterion has since been filled in.
 */
package com.garrevik.eqcomercial.Model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class CLBOpportunityFilter implements Serializable {

    @Expose
    private String nbbi;
    @Expose
    private String weeklyClose;
    @Expose
    private String minTotal;
    @Expose
    private String maxTotal;
    @Expose
    private String minTotalRec;
    @Expose
    private String maxTotalRec;
    @Expose
    private String product;
    @Expose
    private String fromCloseDate;
    @Expose
    private String toCloseDate;
    @Expose
    private String minPercentage;
    @Expose
    private String maxPercentage;
    @Expose
    private String renting;
    @Expose
    private String nextAction;
    @Expose
    private String fromNextActionDate;
    @Expose
    private String toNextActionDate;
    /**
     * Zero when the no-argument constructor builds the filter. hasFilters ignores this id,
     * productoPKID and userID, so a filter carrying only ids reports false.
     */
    @Expose
    private long familiaPKID;
    @Expose
    private long productoPKID;
    @Expose
    private String userID;

    /**
     * Empty strings, not null, let hasFilters run on a fresh filter: each length() call adds 0, so
     * the result stays false until a setter or the full constructor stores a non-empty string.
     */
    public CLBOpportunityFilter() {
        nbbi = "";
        weeklyClose = "";
        minTotal = "";
        maxTotal = "";
        minTotalRec = "";
        maxTotalRec = "";
        product = "";
        fromCloseDate = "";
        toCloseDate = "";
        minPercentage = "";
        maxPercentage = "";
        renting = "";
        nextAction = "";
        fromNextActionDate = "";
        toNextActionDate = "";
        familiaPKID = 0;
        productoPKID = 0;
        userID = "";
    }

    /**
     * The product id comes before the family id, the reverse of the field declaration order.
     * Both int arguments widen to long. None of the string arguments may be null if hasFilters()
     * will be called later.
     */
    public CLBOpportunityFilter(String nbbi, String weeklyClose, String minTotal, String maxTotal, String minTotalRec,
                                String maxTotalRec, String product, String fromCloseDate, String toCloseDate,
                                String minPercentage, String maxPercentage, String renting, String nextAction,
                                String fromNextActionDate, String toNextActionDate, int productoPKID, int familiaPKID, String userID) {
        this.nbbi = nbbi;
        this.weeklyClose = weeklyClose;
        this.minTotal = minTotal;
        this.maxTotal = maxTotal;
        this.minTotalRec = minTotalRec;
        this.maxTotalRec = maxTotalRec;
        this.product = product;
        this.fromCloseDate = fromCloseDate;
        this.toCloseDate = toCloseDate;
        this.minPercentage = minPercentage;
        this.maxPercentage = maxPercentage;
        this.renting = renting;
        this.nextAction = nextAction;
        this.fromNextActionDate = fromNextActionDate;
        this.toNextActionDate = toNextActionDate;
        // Stored after widening from int, with no check for zero or negative values.
        this.productoPKID = productoPKID;
        this.familiaPKID = familiaPKID;
        this.userID = userID;

    }

    public String getNbbi() {
        return nbbi;
    }

    /**
     * Like every string setter here, this stores null as given, and a null makes a later
     * hasFilters call throw NullPointerException.
     */
    public void setNbbi(String nbbi) {
        this.nbbi = nbbi;
    }

    public String getWeeklyClose() {
        return weeklyClose;
    }

    public void setWeeklyClose(String weeklyClose) {
        this.weeklyClose = weeklyClose;
    }

    public String getMinTotal() {
        return minTotal;
    }

    public void setMinTotal(String minTotal) {
        this.minTotal = minTotal;
    }

    public String getMaxTotal() {
        return maxTotal;
    }

    public void setMaxTotal(String maxTotal) {
        this.maxTotal = maxTotal;
    }

    public String getMinTotalRec() {
        return minTotalRec;
    }

    public void setMinTotalRec(String minTotalRec) {
        this.minTotalRec = minTotalRec;
    }

    public String getMaxTotalRec() {
        return maxTotalRec;
    }

    public void setMaxTotalRec(String maxTotalRec) {
        this.maxTotalRec = maxTotalRec;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getFromCloseDate() {
        return fromCloseDate;
    }

    public void setFromCloseDate(String fromCloseDate) {
        this.fromCloseDate = fromCloseDate;
    }

    public String getToCloseDate() {
        return toCloseDate;
    }

    public void setToCloseDate(String toCloseDate) {
        this.toCloseDate = toCloseDate;
    }

    public String getMinPercentage() {
        return minPercentage;
    }

    public void setMinPercentage(String minPercentage) {
        this.minPercentage = minPercentage;
    }

    public String getMaxPercentage() {
        return maxPercentage;
    }

    public void setMaxPercentage(String maxPercentage) {
        this.maxPercentage = maxPercentage;
    }

    public String getRenting() {
        return renting;
    }

    public void setRenting(String renting) {
        this.renting = renting;
    }

    public String getNextAction() {
        return nextAction;
    }

    public void setNextAction(String nextAction) {
        this.nextAction = nextAction;
    }

    public String getFromNextActionDate() {
        return fromNextActionDate;
    }

    public void setFromNextActionDate(String fromNextActionDate) {
        this.fromNextActionDate = fromNextActionDate;
    }

    public String getToNextActionDate() {
        return toNextActionDate;
    }

    public void setToNextActionDate(String toNextActionDate) {
        this.toNextActionDate = toNextActionDate;
    }

    /**
     * Adds up the lengths of the fifteen string criteria and returns true when the sum is
     * positive. For example, weeklyClose "1" with every other string empty sums to 1 and returns
     * true. Only emptiness is tested, not content, so an unparsable date or amount still counts as
     * a filter.
     */
    public boolean hasFilters(){
        int filters = 0;
        filters += this.nbbi.length();
        filters += this.weeklyClose.length();
        filters += this.minTotal.length();
        filters += this.maxTotal.length();
        filters += this.minTotalRec.length();
        filters += this.maxTotalRec.length();
        filters += this.product.length();
        filters += this.fromCloseDate.length();
        filters += this.toCloseDate.length();
        filters += this.minPercentage.length();
        filters += this.maxPercentage.length();
        filters += this.renting.length();
        filters += this.nextAction.length();
        filters += this.fromNextActionDate.length();
        filters += this.toNextActionDate.length();
        // Any character counts, whitespace included, so a minTotal of " " alone is enough to
        // return true.
        return (filters > 0);
    }

    public long getProductoPKID() {
        return productoPKID;
    }

    /**
     * Takes the full long range, unlike the constructor, whose int parameters limit the ids to int
     * values.
     */
    public void setProductoPKID(long productoPKID) {
        this.productoPKID = productoPKID;
    }

    public long getFamiliaPKID() {
        return familiaPKID;
    }

    public void setFamiliaPKID(long familiaPKID) {
        this.familiaPKID = familiaPKID;
    }
}
