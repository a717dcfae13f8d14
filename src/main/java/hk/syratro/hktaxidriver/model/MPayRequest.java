/*
 * Payment request passed between Android components as a Parcel and mapped to JSON keys by Gson.
 * Every field except recurInterval is a string, including amounts and dates. recurInterval is a
 * nullable Integer, so it needs a presence flag in the Parcel. The Parcel constructor and
 * writeToParcel must keep the same field order, and toString gives a readable dump of the fields.
 */
package hk.syratro.hktaxidriver.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class MPayRequest implements Parcelable {
    @SerializedName("version")
    public String version;
    @SerializedName("merchant_id")
    public String merchantId;
    @SerializedName("store_id")
    public String storeId;
    @SerializedName("merchant_tid")
    public String merchantTId;
    @SerializedName("order_num")
    public String orderNum;
    @SerializedName("datetime")
    public String datetime;
    /**
     * The amount is carried as a string, so its format is whatever the caller put there.
     */
    @SerializedName("amt")
    public String amt;
    @SerializedName("currency")
    public String currency;
    @SerializedName("pay_method")
    public String payMethod;
    @SerializedName("customized_data")
    public String customizedData;
    @SerializedName("return_url")
    public String returnUrl;
    @SerializedName("notify_url")
    public String notifyUrl;
    @SerializedName("locale")
    public String locale;
    @SerializedName("account_type")
    public String accountType;
    @SerializedName("customer_id")
    public String customerId;
    @SerializedName("token_id")
    public String tokenId;
    @SerializedName("recur_unit")
    public String recurUnit;
    /**
     * Boxed so it can be null; the Parcel code writes a flag byte before it to keep null apart
     * from 0.
     */
    @SerializedName("recur_interval")
    public Integer recurInterval;
    @SerializedName("recur_startdate")
    public String recurStartDate;
    @SerializedName("recur_enddate")
    public String recurEndDate;
    @SerializedName("extra_field1")
    public String extraField1;
    @SerializedName("card_num")
    public String cardNum;
    @SerializedName("extra_field2")
    public String extraField2;
    @SerializedName("extra_field3")
    public String extraField3;
    /**
     * salt and hash travel alongside the other fields as plain strings; nothing in this class
     * computes or checks them.
     */
    @SerializedName("salt")
    public String salt;
    @SerializedName("hash")
    public String hash;


    /**
     * Reads the strings in declaration order, which must match writeToParcel step for step; one
     * swapped pair shifts every later field.
     */
    protected MPayRequest(Parcel in) {
        version = in.readString();
        merchantId = in.readString();
        storeId = in.readString();
        merchantTId = in.readString();
        orderNum = in.readString();
        datetime = in.readString();
        amt = in.readString();
        currency = in.readString();
        payMethod = in.readString();
        customizedData = in.readString();
        returnUrl = in.readString();
        notifyUrl = in.readString();
        locale = in.readString();
        accountType = in.readString();
        customerId = in.readString();
        tokenId = in.readString();
        recurUnit = in.readString();
        // Flag 0 means no value was written, so nothing more is read and the field stays null; any
        // other flag is followed by the int.
        if (in.readByte() == 0) {
            recurInterval = null;
        } else {
            recurInterval = in.readInt();
        }
        recurStartDate = in.readString();
        recurEndDate = in.readString();
        extraField1 = in.readString();
        cardNum = in.readString();
        extraField2 = in.readString();
        extraField3 = in.readString();
        salt = in.readString();
        hash = in.readString();
    }


    @Override
    public String toString() {
        // Lists every field except cardNum; storeId and amt come out without quotes, unlike the
        // rest, and a null field prints as null.
        return "MPayRequest{" +
                "version='" + version + '\'' +
                ", merchantId='" + merchantId + '\'' +
                ", storeId=" + storeId +
                ", merchantTId='" + merchantTId + '\'' +
                ", orderNum='" + orderNum + '\'' +
                ", datetime='" + datetime + '\'' +
                ", amt=" + amt +
                ", currency='" + currency + '\'' +
                ", payMethod='" + payMethod + '\'' +
                ", customizedData='" + customizedData + '\'' +
                ", returnUrl='" + returnUrl + '\'' +
                ", notifyUrl='" + notifyUrl + '\'' +
                ", locale='" + locale + '\'' +
                ", accountType='" + accountType + '\'' +
                ", customerId='" + customerId + '\'' +
                ", tokenId='" + tokenId + '\'' +
                ", recurUnit='" + recurUnit + '\'' +
                ", recurInterval='" + recurInterval + '\'' +
                ", recurStartDate='" + recurStartDate + '\'' +
                ", recurEndDate='" + recurEndDate + '\'' +
                ", extraField1='" + extraField1 + '\'' +
                ", extraField2='" + extraField2 + '\'' +
                ", extraField3='" + extraField3 + '\'' +
                ", salt='" + salt + '\'' +
                ", hash='" + hash + '\'' +
                '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields in the exact order the Parcel constructor reads them.
        dest.writeString(version);
        dest.writeString(merchantId);
        dest.writeString(storeId);
        dest.writeString(merchantTId);
        dest.writeString(orderNum);
        dest.writeString(datetime);
        dest.writeString(amt);
        dest.writeString(currency);
        dest.writeString(payMethod);
        dest.writeString(customizedData);
        dest.writeString(returnUrl);
        dest.writeString(notifyUrl);
        dest.writeString(locale);
        dest.writeString(accountType);
        dest.writeString(customerId);
        dest.writeString(tokenId);
        dest.writeString(recurUnit);
        // recurInterval 3 writes byte 1 and then int 3, while null writes byte 0 alone, since
        // unboxing null for writeInt would throw.
        if (recurInterval == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(recurInterval);
        }
        dest.writeString(recurStartDate);
        dest.writeString(recurEndDate);
        dest.writeString(extraField1);
        dest.writeString(cardNum);
        dest.writeString(extraField2);
        dest.writeString(extraField3);
        dest.writeString(salt);
        dest.writeString(hash);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so the content flags are 0.
        return 0;
    }

    /**
     * Lets Android rebuild the object from a Parcel through the protected constructor and create
     * typed arrays for it.
     */
    public static final Creator<MPayRequest> CREATOR = new Creator<MPayRequest>() {
        @Override
        public MPayRequest createFromParcel(Parcel in) {
            return new MPayRequest(in);
        }

        @Override
        public MPayRequest[] newArray(int size) {
            // Returns an array of nulls of the given size, which the caller fills.
            return new MPayRequest[size];
        }
    };
}
