/*
 * Plain holders for one mPay payment exchange: a Request whose fields are filled through setters
 * before it is posted, a Response that carries the outcome, and a Callback that hands that
 * Response on. The three nested types share no state, and every field is a String, so amounts,
 * dates and codes travel as text with no parsing or validation here. Nothing enforces an order of
 * setter calls, and any field left unset stays null. No method computes anything: each getter
 * returns its field and each setter stores its argument.
 */
package com.solsanor.sdk;

/**
 * The data of an mPay payment: the Request that MpayService posts to the gateway, the Response a
 * channel service reports, and the Callback that receives it. A rspCode of "100" means paid.
 */
public class MpayPay {

    /**
     * Fields of the gateway's pay request form. cardNum and extraField1..3 are sent as they are,
     * and no caller sets them.
     */
    public static class Request {
        private String version;
        private String merchantId;
        private String merchantTId;
        private String orderNum;
        private String datetime;
        /**
         * Kept as text, so the caller decides the amount's format; no rounding or number check
         * happens here.
         */
        private String amt;
        private String currency;
        private String payMethod;
        /**
         * Has a getter but no setter, so within this class it stays null; the same holds for
         * extraField1 to extraField3.
         */
        private String cardNum;
        private String locale;
        private String returnUrl;
        private String notifyUrl;
        /**
         * Exists in both Request and Response, but nothing here copies one into the other.
         */
        private String customizedData;
        private String storeId;
        private String extraField1;
        private String extraField2;
        private String extraField3;
        /**
         * Salt and hash are stored as given; this class neither generates the salt nor computes or
         * checks the hash.
         */
        private String salt;
        private String hash;

        public String getVersion() {
            return version;
        }

        public void setVersion(String version) {
            this.version = version;
        }

        public String getMerchantId() {
            return merchantId;
        }

        public void setMerchantId(String merchantId) {
            this.merchantId = merchantId;
        }

        public String getMerchantTId() {
            return merchantTId;
        }

        public void setMerchantTId(String merchantTId) {
            this.merchantTId = merchantTId;
        }

        public String getOrderNum() {
            return orderNum;
        }

        public void setOrderNum(String orderNum) {
            this.orderNum = orderNum;
        }

        public String getDatetime() {
            return datetime;
        }

        public void setDatetime(String datetime) {
            this.datetime = datetime;
        }

        public String getAmt() {
            return amt;
        }

        public void setAmt(String amt) {
            this.amt = amt;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public String getPayMethod() {
            return payMethod;
        }

        public void setPayMethod(String payMethod) {
            this.payMethod = payMethod;
        }

        public String getCardNum() {
            return cardNum;
        }

        public String getLocale() {
            return locale;
        }

        public void setLocale(String locale) {
            this.locale = locale;
        }

        public String getReturnUrl() {
            return returnUrl;
        }

        public void setReturnUrl(String returnUrl) {
            this.returnUrl = returnUrl;
        }

        public String getNotifyUrl() {
            return notifyUrl;
        }

        public void setNotifyUrl(String notifyUrl) {
            this.notifyUrl = notifyUrl;
        }

        public String getCustomizedData() {
            return customizedData;
        }

        public void setCustomizedData(String customizedData) {
            this.customizedData = customizedData;
        }

        public String getStoreId() {
            return storeId;
        }

        public void setStoreId(String storeId) {
            this.storeId = storeId;
        }

        public String getExtraField1() {
            return extraField1;
        }

        public String getExtraField2() {
            return extraField2;
        }

        public String getExtraField3() {
            return extraField3;
        }

        public String getSalt() {
            return salt;
        }

        public void setSalt(String salt) {
            this.salt = salt;
        }

        public String getHash() {
            return hash;
        }

        public void setHash(String hash) {
            this.hash = hash;
        }
    }

    /**
     * The result of a payment, read by MainActivity's rent payment. Only rspCode has a setter,
     * the one field that MpayService and the channel services set.
     */
    public static class Response {
        /**
         * Every field except rspCode has only a getter, so these stay null unless something other
         * than this class's methods fills them.
         */
        private String sysDatetime;
        private String ref;
        private String currency;
        private String settleDate;
        private String rspCode;
        private String customizedData;
        private String authCode;
        private String fiPostDt;
        private String payMethod;
        private String depositAmt;
        private String salt;
        private String hash;
        private String status;
        private String remark;
        private String errorMessage;

        public String getSysDatetime() {
            return sysDatetime;
        }

        public String getRef() {
            return ref;
        }

        public String getCurrency() {
            return currency;
        }

        public String getSettleDate() {
            return settleDate;
        }

        /**
         * Returns null until setRspCode is called or the field is otherwise filled, so comparing
         * with the literal first, as in "100".equals(code), avoids a NullPointerException in that
         * case.
         */
        public String getRspCode() {
            return rspCode;
        }

        /**
         * The only setter on Response; nothing validates the value, so any string, null included,
         * is accepted and later returned by getRspCode.
         */
        public void setRspCode(String rspCode) {
            this.rspCode = rspCode;
        }

        public String getCustomizedData() {
            return customizedData;
        }

        public String getAuthCode() {
            return authCode;
        }

        public String getFiPostDt() {
            return fiPostDt;
        }

        public String getPayMethod() {
            return payMethod;
        }

        public String getDepositAmt() {
            return depositAmt;
        }

        public String getSalt() {
            return salt;
        }

        public String getHash() {
            return hash;
        }

        public String getStatus() {
            return status;
        }

        public String getRemark() {
            return remark;
        }

        public String getErrorMessage() {
            return errorMessage;
        }
    }

    /**
     * Has a single abstract method, so a lambda or method reference can implement it; the Response
     * it receives may carry only rspCode, with every other field null.
     */
    public interface Callback {
        void onResponse(Response response);
    }
}
