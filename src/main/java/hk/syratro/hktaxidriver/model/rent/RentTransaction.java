/*
 * Gson model of one rent payment record that maps snake_case JSON keys onto public fields, with
 * one static helper that turns the numeric review status into a display label.
 */
package hk.syratro.hktaxidriver.model.rent;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class RentTransaction {
    public static final int REVIEW_STATUS_ID_DECLINED = 0;
    public static final int REVIEW_STATUS_ID_PENDING = 1;
    public static final int REVIEW_STATUS_ID_REVIEWED = 10;
    @SerializedName("id")
    public int id;
    @SerializedName("invoice_number")
    public String invoiceNumber;
    @SerializedName("review_status_id")
    public int reviewStatusId;
    @SerializedName("amount")
    public double amount;
    @SerializedName("out_rspcode")
    public String outRspCode;
    @SerializedName("created_at")
    public Date createdAt;

    /**
     * Maps 0, 1 and 10 to "Declined", "Pending" and "Reviewed". Any other code, such as 5, falls
     * out of the switch and yields an empty string, so callers never receive null.
     */
    public static String getStringForReviewStatusId(int reviewStatusId) {
        switch (reviewStatusId) {
            case REVIEW_STATUS_ID_DECLINED:
                return "Declined";
            case REVIEW_STATUS_ID_PENDING:
                return "Pending";
            case REVIEW_STATUS_ID_REVIEWED:
                return "Reviewed";
        }
        return "";
    }
}
