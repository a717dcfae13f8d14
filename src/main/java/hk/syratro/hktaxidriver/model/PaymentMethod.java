/*
 * Integer payment-method codes and a saved-card record. Code 0 is cash, codes from 1 upward are
 * card ids, and fixed negative codes name wallets and card schemes. The static predicates classify
 * a code, and getText turns a code into a display label; the String and PaymentMethod overloads
 * both funnel into the int version. Instances are Gson-mapped saved cards whose equality and hash
 * use all four stored fields.
 */
package hk.syratro.hktaxidriver.model;

import com.google.gson.annotations.SerializedName;

public class PaymentMethod {
    public static final int PAYMENT_METHOD_CASH = 0;

    /**
     * isEPayment counts every value at or above this one as a card id, so any positive fixed code
     * would be classified as a card.
     */
    public static final int PAYMENT_METHOD_CREDIT_CARD_START_ID = 1;

    public static final int PAYMENT_METHOD_OCTOPUS = -1;
    public static final int PAYMENT_METHOD_VISA_MASTER = -4;
    public static final int PAYMENT_METHOD_ALIPAY_HK = -3;
    public static final int PAYMENT_METHOD_AE = -6;
    public static final int PAYMENT_METHOD_UPOP = -7;
    public static final int PAYMENT_METHOD_WECHAT = -5;
    public static final int PAYMENT_METHOD_PAYME = -8;

    /**
     * TNG has no predicate of its own; only isEPayment tests it, so getText labels it Epayment.
     */
    public static final int PAYMENT_METHOD_TNG = -2;

    public static boolean isOctopus(int paymentMethod) {
        return paymentMethod == PAYMENT_METHOD_OCTOPUS;
    }

    public static boolean isVisaMaster(int paymentMethod) {
        return paymentMethod == PAYMENT_METHOD_VISA_MASTER;
    }

    public static boolean isAlipayHk(int paymentMethod) {
        return paymentMethod == PAYMENT_METHOD_ALIPAY_HK;
    }

    /**
     * True for exactly six codes: AlipayHK, Visa/Mastercard, WeChat, AE, Upop and PayMe. Cash,
     * Octopus, TNG and positive card ids give false.
     */
    public static boolean isMpay(int paymentMethod) {
        return isAlipayHk(paymentMethod) || isVisaMaster(paymentMethod) || isWechat(paymentMethod) || isAE(paymentMethod) || isUpop(paymentMethod) || isPayMe(paymentMethod);
    }

    public static boolean isCash(int paymentMethod) {
        return paymentMethod == PAYMENT_METHOD_CASH;
    }

    public static boolean isWechat(int paymentMethod) {
        return paymentMethod == PAYMENT_METHOD_WECHAT;
    }

    public static boolean isAE(int paymentMethod) {
        return paymentMethod == PAYMENT_METHOD_AE;
    }

    public static boolean isUpop(int paymentMethod) {
        return paymentMethod == PAYMENT_METHOD_UPOP;
    }
    public static boolean isPayMe(int paymentMethod) {
        return paymentMethod == PAYMENT_METHOD_PAYME;
    }

    /**
     * From -8 upward, only cash (0) and Octopus (-1) return false. For example, card id 5 gives
     * true, and so does TNG at -2; codes below -8 give false.
     */
    public static boolean isEPayment(int paymentMethod) {
        return paymentMethod >= PAYMENT_METHOD_CREDIT_CARD_START_ID
                || paymentMethod == PAYMENT_METHOD_TNG
                || paymentMethod == PAYMENT_METHOD_ALIPAY_HK
                || paymentMethod == PAYMENT_METHOD_VISA_MASTER
                || paymentMethod == PAYMENT_METHOD_WECHAT
                || paymentMethod == PAYMENT_METHOD_AE
                || paymentMethod == PAYMENT_METHOD_UPOP
                || paymentMethod == PAYMENT_METHOD_PAYME;
    }

    /**
     * Compares cardId, isDefault, cardNumber and expiryDate, treating two null strings as equal.
     * hashCode uses the same four fields, so equal cards hash alike, which HashMap and HashSet
     * rely on.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PaymentMethod)) return false;

        PaymentMethod that = (PaymentMethod) o;

        if (cardId != that.cardId) return false;
        if (isDefault != that.isDefault) return false;
        if (cardNumber != null ? !cardNumber.equals(that.cardNumber) : that.cardNumber != null)
            return false;
        return expiryDate != null ? expiryDate.equals(that.expiryDate) : that.expiryDate == null;
    }

    /**
     * Tests the specific codes first and reaches isEPayment last, so card ids of 1 or more and TNG
     * both become Epayment, while a code such as -9 yields an empty string. Because isEPayment
     * also matches the six mobile codes, moving that branch earlier would relabel them as
     * Epayment.
     */
    public static String getText(int i) {
        if (isAlipayHk(i)) {
            return "支付寶(香港)";
        }
        else if (isWechat(i)) {
            return "WeChat Pay HK";
        }
        else if (isUpop(i)) {
            return "Upop";
        }
        else if (isAE(i)) {
            return "American Express";
        }
        else if (isVisaMaster(i)) {
            return "Visa/Mastercard";
        }
        else if (isOctopus(i)) {
            return "Octopus";
        }
        else if (isCash(i)) {
            return "Cash";
        }
        else if (isPayMe(i)) {
            return "Payme";
        }
        else if (isEPayment(i)) {
            return "Epayment";
        }
        return "";
    }

    /**
     * Integer.parseInt throws NumberFormatException for null, blank or non-numeric text. The
     * fallback code -999 matches no branch, so "abc" gives an empty string while "0" gives Cash.
     */
    public static String getText(String s) {
        try {
            return getText(Integer.parseInt(s));
        }
        catch (NumberFormatException ranEx) {
            return getText(-999);
        }
    }

    /**
     * Classifies a saved card by passing its cardId to the int version; pm must not be null.
     */
    public static String getText(PaymentMethod pm) {
        return getText(pm.cardId);
    }

    /**
     * Standard 31-multiplier combination seeded with cardId; a null string contributes 0, matching
     * the null handling in equals.
     */
    @Override
    public int hashCode() {
        int result = cardId;
        result = 31 * result + (isDefault ? 1 : 0);
        result = 31 * result + (cardNumber != null ? cardNumber.hashCode() : 0);
        result = 31 * result + (expiryDate != null ? expiryDate.hashCode() : 0);
        return result;
    }

    @SerializedName("card_id")
    public int cardId;

    @SerializedName("card_number")
    public String cardNumber;

    @SerializedName("expiry_date")
    public String expiryDate;

    /**
     * The JSON key is default; this flag takes part in both equals and hashCode.
     */
    @SerializedName("default")
    public boolean isDefault;
}
