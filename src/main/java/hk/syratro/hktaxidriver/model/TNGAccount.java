/*
 * Gson-mapped record with two parallel groups, one for a bank account and one for a TNG account.
 * Each group has a status id and name, a holder name, and timestamps for added, approved, removed
 * and last queried. Any Date absent from the JSON stays null.
 */
package hk.syratro.hktaxidriver.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class TNGAccount {

    @SerializedName("default_acc_type_id")
    public int accountTypeId;

    @SerializedName("bank_code")
    public String bankCode;

    @SerializedName("bank_name")
    public String bankName;

    @SerializedName("bank_account")
    public String bankAccount;

    /**
     * A second copy of the account number, held as its own string; nothing here compares it with
     * bankAccount.
     */
    @SerializedName("bank_account_confirmation")
    public String bankAccountConfirmation;

    @SerializedName("bank_account_status_id")
    public int bankAccountStatusId;

    @SerializedName("bank_account_status_name")
    public String bankAccountStatusName;

    @SerializedName("bank_account_added_at")
    public Date bankAccountAddedAt;

    @SerializedName("bank_account_approved_at")
    public Date bankAccountApprovedAt;

    @SerializedName("bank_account_removed_at")
    public Date bankAccountRemovedAt;

    @SerializedName("bank_account_last_queried_at")
    public Date bankAccountLastQueriedAt;

    @SerializedName("bank_account_holder_name")
    public String bankAccountHolderName;

    /**
     * Shares its name with the class; where a simple name could mean either, Java resolves it to
     * this field.
     */
    @SerializedName("tng_account")
    public String TNGAccount;

    @SerializedName("tng_account_status_id")
    public int TNGAccountStatusId;

    @SerializedName("tng_account_status_name")
    public String TNGAccountStatusName;

    @SerializedName("tng_account_added_at")
    public Date TNGAccountAddedAt;

    @SerializedName("tng_account_approved_at")
    public Date TNGAccountApprovedAt;

    @SerializedName("tng_account_removed_at")
    public Date TNGAccountRemovedAt;

    @SerializedName("tng_account_last_queried_at")
    public Date TNGAccountLastQueriedAt;

    @SerializedName("tng_account_holder_name")
    public String TNGAccountHolderName;

}
