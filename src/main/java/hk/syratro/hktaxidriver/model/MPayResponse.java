/*
 * Payment result record with private string fields reached through getters and setters, plus an
 * int paidCardId. It is either built empty and filled through the setters, or rebuilt from a
 * Parcel that writeToParcel produced. Both Parcel methods must keep one field order. Unlike the
 * request class, it has no JSON key annotations.
 */
package hk.syratro.hktaxidriver.model;

import android.os.Parcel;
import android.os.Parcelable;

public class MPayResponse implements Parcelable {
    private String orderNum;
    private String sysDatetime;
    private String ref;
    private String amt;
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
    private String invoiceNumber;
    /**
     * Primitive int, so it defaults to 0 until set and is written without a null flag.
     */
    private int paidCardId;

    /**
     * Leaves every string null and paidCardId at 0 until the setters fill them.
     */
    public MPayResponse() {
    }

    /**
     * Reads eighteen strings in declaration order and then paidCardId as an int, mirroring
     * writeToParcel exactly.
     */
    protected MPayResponse(Parcel in) {
        orderNum = in.readString();
        sysDatetime = in.readString();
        ref = in.readString();
        amt = in.readString();
        currency = in.readString();
        settleDate = in.readString();
        rspCode = in.readString();
        customizedData = in.readString();
        authCode = in.readString();
        fiPostDt = in.readString();
        payMethod = in.readString();
        depositAmt = in.readString();
        salt = in.readString();
        hash = in.readString();
        status = in.readString();
        remark = in.readString();
        errorMessage = in.readString();
        invoiceNumber = in.readString();
        // Read last because it is written last; moving it without moving the write would misread
        // every field from that point on.
        paidCardId = in.readInt();
    }

    /**
     * Each setter stores the value as given, null included; nothing is trimmed or validated.
     */
    public void setOrderNum(String orderNum) {
        this.orderNum = orderNum;
    }

    public void setSysDatetime(String sysDatetime) {
        this.sysDatetime = sysDatetime;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    /**
     * Amounts are plain strings here; the setter does no parsing or checking.
     */
    public void setAmt(String amt) {
        this.amt = amt;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public void setSettleDate(String settleDate) {
        this.settleDate = settleDate;
    }

    public void setRspCode(String rspCode) {
        this.rspCode = rspCode;
    }

    public void setCustomizedData(String customizedData) {
        this.customizedData = customizedData;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public void setFiPostDt(String fiPostDt) {
        this.fiPostDt = fiPostDt;
    }

    public void setPayMethod(String payMethod) {
        this.payMethod = payMethod;
    }

    public void setDepositAmt(String depositAmt) {
        this.depositAmt = depositAmt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    /**
     * Stored as given; this class never checks hash against salt or any other field.
     */
    public void setHash(String hash) {
        this.hash = hash;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public void setInvoiceNumber(String invoiceNumber) {
        this.invoiceNumber = invoiceNumber;
    }

    /**
     * Getters return the stored reference, which is null if it was never set.
     */
    public String getOrderNum() {
        return orderNum;
    }

    public String getSysDatetime() {
        return sysDatetime;
    }

    public String getRef() {
        return ref;
    }

    public String getAmt() {
        return amt;
    }

    public String getCurrency() {
        return currency;
    }

    public String getSettleDate() {
        return settleDate;
    }

    public String getRspCode() {
        return rspCode;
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

    public String getInvoiceNumber() {
        return invoiceNumber;
    }

    /**
     * Returns 0 when no card id was set or parceled.
     */
    public int getPaidCardId() {
        return paidCardId;
    }

    public void setPaidCardId(int paidCardId) {
        this.paidCardId = paidCardId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Same order as the Parcel constructor, with orderNum first and invoiceNumber as the last
        // string.
        dest.writeString(orderNum);
        dest.writeString(sysDatetime);
        dest.writeString(ref);
        dest.writeString(amt);
        dest.writeString(currency);
        dest.writeString(settleDate);
        dest.writeString(rspCode);
        dest.writeString(customizedData);
        dest.writeString(authCode);
        dest.writeString(fiPostDt);
        dest.writeString(payMethod);
        dest.writeString(depositAmt);
        dest.writeString(salt);
        dest.writeString(hash);
        dest.writeString(status);
        dest.writeString(remark);
        dest.writeString(errorMessage);
        dest.writeString(invoiceNumber);
        // A plain int needs no presence flag, unlike a boxed field.
        dest.writeInt(paidCardId);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    /**
     * Android uses this to rebuild instances through the protected constructor and to create typed
     * arrays.
     */
    public static final Creator<MPayResponse> CREATOR = new Creator<MPayResponse>() {
        @Override
        public MPayResponse createFromParcel(Parcel in) {
            return new MPayResponse(in);
        }

        @Override
        public MPayResponse[] newArray(int size) {
            // Array of nulls of the requested size.
            return new MPayResponse[size];
        }
    };
}
