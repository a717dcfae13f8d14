/*
 * Guides a driver through setting up an electronic payout account, using four stacked LinearLayout
 * pages of which changePage shows one at a time. On activity creation it runs a chain of four
 * MainActivity tasks: account type list, bank code list, current account, then a photo check. Each
 * task starts the next from its callback, and next() opens the terms page when no account exists
 * or the account-type page otherwise. Taps on the account-type page pass through
 * handleAccountTypeSelect and selectAction, which unlock a form only while no type is set. The TNG
 * and bank forms validate input, build a fresh TNGAccount, send it through setTNGAccountTask, then
 * route to documents or a new fragment.
 */
package hk.syratro.hktaxidriver;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textview.MaterialTextView;

import hk.syratro.hktaxidriver.model.BankCode;
import hk.syratro.hktaxidriver.model.DriverPhotoCheckResult;
import hk.syratro.hktaxidriver.model.TNGAccount;
import hk.syratro.hktaxidriver.model.TNGAccountType;
import hk.syratro.hktaxidriver.util.Validation;

public class BeneficiaryFragment extends BaseFragment {
    private static final String TAG = "BeneficiaryFragment";
    /**
     * Page indexes into llList; NUMBER_OF_PAGE sizes that array, and changePage makes visible only
     * the layout whose index equals the requested page.
     */
    public static int PAGE_TNC = 0, PAGE_BENEFICIARY_ACCOUNT_TYPE = 1, PAGE_TNG = 2, PAGE_BANK = 3, NUMBER_OF_PAGE = 4;

    LinearLayout[] llList;

    Button btnTutorial1, btnTutorial2, btnTutorial3, btnTutorial4, btnTutorial5, btnTutorial6;
    Button btnAgree, btnBack;

    Button btnDownloadTNG;
    LinearLayout llChooseTNG, llChooseBank;
    TextView tvTNG1, tvTNG2, tvTNG3, tvBank1, tvBank1Extra, tvBank2, tvBank3, tvBank4;
    View vBankSeparator;
    Button btnBank4;

    /**
     * Boxed flags filled by checkPhotos and null until that callback runs; changePage and the TNG
     * upload callback unbox them.
     */
    Boolean hasIDPhoto, hasDrivingLicense, hasDriverCard, hasBankPhoto, hasSignaturePhoto;
    /**
     * Set when the type list arrives; a null list from the first task stops the load chain, so no
     * page is ever shown.
     */
    TNGAccountType[] _TNGAccountTypeList;
    /**
     * Holds the account loaded by getData3, or the object an upload handler has just built; null
     * means the driver has no account, which changePage treats as fully editable.
     */
    TNGAccount _TNGAccount;
    /**
     * Values of TNGAccount.accountTypeId; handleAccountTypeSelect treats an id of 0 as no type
     * chosen.
     */
    public static int ACC_TYPE_TNG = 1, ACC_TYPE_BANK = 2;
    int currentPage;

    /**
     * True only after the user confirms data entry in selectAction; together with a null account
     * it unlocks the form fields. A successful upload or a back press resets it.
     */
    boolean editMode;
    EditText etTNGAccount, etTNGAccountHolderName;
    Button btnEditTNGInfo, btnUploadTNGInfo;

    TextView tvBankName;
    PopupMenu pmBankName;
    /**
     * Filled by getData2; popup menu item ids are positions in this array, so selectedBank indexes
     * it directly.
     */
    BankCode[] bankCodeList;
    EditText etBankAccountHolderName, etBankAccount, etBankAccountConfirmation;
    Button btnEditBankInfo, btnUploadBankInfo;
    /**
     * Position in bankCodeList of the chosen bank, or -1 when none is chosen; the bank upload
     * handler refuses to continue at -1.
     */
    int selectedBank;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_beneficiary, container, false);

        llList = new LinearLayout[NUMBER_OF_PAGE];
        llList[PAGE_TNC] = view.findViewById(R.id.ll_0_fragment_beneficiary);
        llList[PAGE_BENEFICIARY_ACCOUNT_TYPE] = view.findViewById(R.id.ll_1_fragment_beneficiary);
        llList[PAGE_TNG] = view.findViewById(R.id.ll_2_fragment_beneficiary);
        llList[PAGE_BANK] = view.findViewById(R.id.ll_3_fragment_beneficiary);

        // Every page starts hidden, so the screen stays empty until the load chain ends in next().
        for (int i = 0; i < NUMBER_OF_PAGE; i++) {
            llList[i].setVisibility(View.GONE);
        }

        //initiate elements
        btnTutorial1 = view.findViewById(R.id.btn_eTutorial_1);
        btnTutorial2 = view.findViewById(R.id.btn_eTutorial_2);
        btnTutorial3 = view.findViewById(R.id.btn_eTutorial_3);
        btnTutorial4 = view.findViewById(R.id.btn_eTutorial_4);
        btnTutorial5 = view.findViewById(R.id.btn_eTutorial_5);
        btnTutorial6 = view.findViewById(R.id.btn_eTutorial_6);
        // Each tutorial button replaces the container with a WebTutorialFragment for a fixed
        // address; the first three pass null as the second argument, the last three pass a title
        // from resources.
        btnTutorial1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View version) {
                WebTutorialFragment webTutorialFragment = new WebTutorialFragment(Constant.URI_TNG_WALLET_TUTORIAL, null);
                mContext.replaceContainerFragment(webTutorialFragment);
            }
        });
        btnTutorial2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View version) {
                WebTutorialFragment webTutorialFragment = new WebTutorialFragment(Constant.URI_EPAYMNET_REGISTRATION_TUTORIAL, null);
                mContext.replaceContainerFragment(webTutorialFragment);
            }
        });
        btnTutorial3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View version) {
                WebTutorialFragment webTutorialFragment = new WebTutorialFragment("http://yahoo.com.hk", null);
                mContext.replaceContainerFragment(webTutorialFragment);
            }
        });

        btnTutorial4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebTutorialFragment webTutorialFragment = new WebTutorialFragment(Constant.URI_REGISTER_FOR_EPAYMENT_TUTORIAL, getString(R.string.beneficiary_register_for_epayment_tutorial));
                mContext.replaceContainerFragment(webTutorialFragment);
            }
        });
        btnTutorial5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebTutorialFragment webTutorialFragment = new WebTutorialFragment(Constant.URI_EPAYMENT_USE_TUTORIAL, getString(R.string.beneficiary_epayment_use_tutorial));
                mContext.replaceContainerFragment(webTutorialFragment);
            }
        });
        btnTutorial6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebTutorialFragment webTutorialFragment = new WebTutorialFragment(Constant.URI_TRAVELLER_ORDER_USE_TUTORIAL, getString(R.string.beneficiary_traveller_order_tutorial));
                mContext.replaceContainerFragment(webTutorialFragment);
            }
        });

        btnAgree = view.findViewById(R.id.btn_agree_fragment_beneficiary);
        btnBack = view.findViewById(R.id.btn_back_fragment_beneficiary);
        // Agreeing to the terms moves straight to the account-type page without a server call.
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePage(PAGE_BENEFICIARY_ACCOUNT_TYPE);
            }
        });
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.onBackPressed();
            }
        });

        llChooseTNG = view.findViewById(R.id.ll_choose_tng_fragment_beneficiary);
        llChooseBank = view.findViewById(R.id.ll_choose_bank_fragment_beneficiary);
        tvTNG1 = view.findViewById(R.id.tv_tng1_fragment_beneficiary);
        tvTNG2 = view.findViewById(R.id.tv_tng2_fragment_beneficiary);
        tvTNG3 = view.findViewById(R.id.tv_tng3_fragment_beneficiary);
        tvBank1 = view.findViewById(R.id.tv_bank1_fragment_beneficiary);
        tvBank1Extra = view.findViewById(R.id.tv_bank1_extra_fragment_beneficiary);
        tvBank2 = view.findViewById(R.id.tv_bank2_fragment_beneficiary);
        tvBank3 = view.findViewById(R.id.tv_bank3_fragment_beneficiary);
        tvBank4 = view.findViewById(R.id.tv_bank4_fragment_beneficiary);
        vBankSeparator = view.findViewById(R.id.v_separater_fragment_beneficiary);
        btnBank4 = view.findViewById(R.id.btn_bank4_fragment_beneficiary);

        // Reset on every view creation, so forms open read-only unless the account is null or the
        // user confirms editing again.
        editMode = false;

        // Both choice rows go through handleAccountTypeSelect, which decides from the loaded
        // account whether any form may open.
        llChooseTNG.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAccountTypeSelect(ACC_TYPE_TNG);
            }
        });
        llChooseBank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleAccountTypeSelect(ACC_TYPE_BANK);
            }
        });
        // Jumps to the document upload screen; changePage shows this button only when an account
        // exists and at least one document photo is missing.
        btnBank4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.replaceContainerFragment(new UserDocumentFragment());
            }
        });

        //TNG pages input elements and button
        etTNGAccount = view.findViewById(R.id.et_tng_account_fragment_beneficiary);
        etTNGAccountHolderName = view.findViewById(R.id.et_tng_account_holder_name_fragment_beneficiary);
        btnUploadTNGInfo = view.findViewById(R.id.btn_upload_tng_info_fragment_beneficiary);
        btnEditTNGInfo = view.findViewById(R.id.btn_edit_tng_info_fragment_beneficiary);
        btnDownloadTNG = view.findViewById(R.id.btn_download_tng_fragment_beneficiary);

        btnDownloadTNG.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View version) {
                // The store-app URI is tried first; when no activity can handle it,
                // ActivityNotFoundException leads to the web store page instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.sinodynamic.tng.consumer")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.sinodynamic.tng.consumer")));
                }
            }
        });

        btnEditTNGInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePage(PAGE_BENEFICIARY_ACCOUNT_TYPE);
            }
        });

        btnUploadTNGInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View version) {
                // format checking
                if (!Validation.isValid(etTNGAccount, "\\d{16}", "為16位數字", true)) {
                    return;
                }
                // The pattern needs at least one non-whitespace character, so an empty or
                // spaces-only holder name is rejected.
                if (!Validation.isValid(etTNGAccountHolderName, ".*\\S.*", "必填", true)) {
                    return;
                }
                // A new object replaces the loaded account, so only the type id and the two TNG
                // fields are set on what gets sent.
                _TNGAccount = new TNGAccount();
                _TNGAccount.accountTypeId = ACC_TYPE_TNG;
                _TNGAccount.TNGAccount = etTNGAccount.getText().toString().trim();
                _TNGAccount.TNGAccountHolderName = etTNGAccountHolderName.getText().toString().trim();
                // The callback takes no arguments; when it runs, the form is locked again and a
                // dialog picks the next screen.
                mContext.setTNGAccountTask(_TNGAccount, new MainActivity.SetTNGAccountCallBack() {
                    @Override
                    public void callback() {
                        editMode = false;
                        // hasIDPhoto comes from the photo check at load time. With an ID photo the
                        // user lands in a new BeneficiaryFragment, which reruns the load chain and
                        // shows the saved account read-only; without one they go to document
                        // upload.
                        String msg = hasIDPhoto ? "已設定電子收款賬戶資料" : "已設定電子收款賬戶資料,請上載身份證";
                        new MaterialAlertDialogBuilder(mContext, R.style.AlertDialogTheme)
                                .setMessage(msg)
                                .setPositiveButton("好", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int version) {
                                        if (hasIDPhoto) {
                                            mContext.replaceContainerFragment(new BeneficiaryFragment());
                                        } else {
                                            mContext.replaceContainerFragment(new UserDocumentFragment());
                                        }
                                    }
                                }).show();
                    }
                });
            }
        });

        //Bank pages input elements and button
        tvBankName = view.findViewById(R.id.tv_bank_name_fragment_beneficiary);
        etBankAccountHolderName = view.findViewById(R.id.et_bank_account_holder_name_fragment_beneficiary);
        etBankAccount = view.findViewById(R.id.et_bank_account_fragment_beneficiary);
        etBankAccountConfirmation = view.findViewById(R.id.et_bank_account_confirmation_fragment_beneficiary);
        btnUploadBankInfo = view.findViewById(R.id.btn_upload_bank_info_fragment_beneficiary);
        btnEditBankInfo = view.findViewById(R.id.btn_edit_bank_info_fragment_beneficiary);

        // No bank is chosen until the popup menu or changePage's prefill sets an index.
        selectedBank = -1;

        btnEditBankInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changePage(PAGE_BENEFICIARY_ACCOUNT_TYPE);
            }
        });
        btnUploadBankInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the label text and the index must be set, because the label alone does not
                // tell which bankCodeList entry to send.
                if (tvBankName.getText().length() == 0 || selectedBank == -1) {
                    Toast.makeText(mContext, "請輸入銀行名稱", Toast.LENGTH_LONG).show();
                    return;
                }
                // The account number and its repeat must each be 4 to 12 digits before they are
                // compared.
                if (!Validation.isValid(etBankAccount, "\\d{4,12}", "為4-12位數字", true)) {
                    return;
                }
                if (!Validation.isValid(etBankAccountConfirmation, "\\d{4,12}", "為4-12位數字", true)) {
                    return;
                }
                // The first entry's text is passed as the pattern for the repeat field. After the
                // digit checks it holds only digits, so it matches literally: entering 00123 twice
                // passes, while 00123 then 00124 fails with the mismatch message.
                if (!Validation.isValid(etBankAccountConfirmation, etBankAccount.getText().toString(), "重複輸入的戶口號碼不一致，請重新輸入。", true)) {
                    return;
                }
                if (!Validation.isValid(etBankAccountHolderName, ".*\\S.*", "必填", true)) {
                    return;
                }
                // As on the TNG form, a fresh object carries only the bank fields and the bank
                // type id.
                _TNGAccount = new TNGAccount();
                _TNGAccount.accountTypeId = ACC_TYPE_BANK;
                _TNGAccount.bankAccount = etBankAccount.getText().toString().trim();
                _TNGAccount.bankAccountConfirmation = etBankAccountConfirmation.getText().toString().trim();
                _TNGAccount.bankAccountHolderName = etBankAccountHolderName.getText().toString().trim();
                // selectedBank cannot be -1 here because of the earlier check, and menu ids are
                // bankCodeList positions, so both lookups stay in range.
                _TNGAccount.bankName = bankCodeList[selectedBank].name;
                _TNGAccount.bankCode = bankCodeList[selectedBank].code;

                // The data is only shown for confirmation at this point; nothing is submitted
                // until the positive button in the custom layout is pressed.
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mContext);
                View alertLayout = inflater.inflate(R.layout.dialog_confirm_bank, null);
                builder.setView(alertLayout);

                // This local tvBankName shadows the field of the same name, so these three views
                // and setText calls affect only the dialog.
                final MaterialTextView tvBankName = alertLayout.findViewById(R.id.dialog_confirm_bank_tv_bank_name);
                final MaterialTextView tvBankNumber = alertLayout.findViewById(R.id.dialog_confirm_bank_tv_bank_number);
                final MaterialTextView tvBankHolderName = alertLayout.findViewById(R.id.dialog_confirm_bank_tv_name);
                MaterialButton btnPositive = alertLayout.findViewById(R.id.dialog_confirm_bank_btn_positive);
                MaterialButton btnNegative = alertLayout.findViewById(R.id.dialog_confirm_bank_btn_negative);

                tvBankName.setText(_TNGAccount.bankName);
                tvBankNumber.setText(_TNGAccount.bankCode);
                tvBankHolderName.setText(_TNGAccount.bankAccountHolderName);
                // The dialog is created before the button listeners are attached so both listeners
                // can capture it and dismiss it.
                AlertDialog dialog = builder.create();
                // Confirming closes the dialog first and then submits; on the callback the form
                // locks and the user is always sent to document upload, whatever photos are
                // already on file.
                btnPositive.setOnClickListener(positiveView -> {
                    dialog.dismiss();
                    mContext.setTNGAccountTask(_TNGAccount, new MainActivity.SetTNGAccountCallBack() {
                    @Override
                    public void callback() {
                        editMode = false;
                        new MaterialAlertDialogBuilder(mContext, R.style.AlertDialogTheme)
                                .setMessage("已設定電子收款賬戶資料,請往「文件」上載駕駛執照、的士司機證、身份證、銀行戶口和簽署")
                                .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int version) {
                                        mContext.replaceContainerFragment(new UserDocumentFragment());
                                    }
                                }).show();
                    }
                    });
                });

                btnNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });
        // The TNG choice row is hidden every time the view is built, so the account-type page
        // offers only the bank choice.
        llChooseTNG.setVisibility(View.GONE);
        mContext.updateToolbar(45);
        return view;
    }

    /**
     * Clears editMode so the next visit opens read-only, and returns false in every case.
     */
    public boolean handleBackPressed() {
        editMode = false;
        return false;
    }

    /**
     * Maps the loaded account to an action code. A null account or type id 0 gives 1 (allow
     * entry), the same type as tapped gives 3, and any other type gives 2. For example, a saved
     * bank account (type 2) with the bank row tapped gives 3.
     */
    private void handleAccountTypeSelect(int targetTypeId) {
        int action;
        if (_TNGAccount == null) {
            action = 1;
        } else {
            if (_TNGAccount.accountTypeId == 0) {
                action = 1;
            } else if (_TNGAccount.accountTypeId == targetTypeId) {
                action = 3;
            } else {
                action = 2;
            }
        }
        selectAction(action, targetTypeId);
    }

    /**
     * Action 1 asks for confirmation, then sets editMode before changePage so the form opens
     * editable. Actions 2 and 3 show the same contact-support notice and change nothing, and any
     * other code shows nothing.
     */
    private void selectAction(int action, int targetTypeId) {
        final int page = targetTypeId == ACC_TYPE_TNG ? PAGE_TNG : PAGE_BANK;
        if (action == 1) { // enter account info
            new MaterialAlertDialogBuilder(mContext, R.style.AlertDialogTheme)
                    .setMessage("電子收款戶口設定")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("輸入戶口資料", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            editMode = true;
                            changePage(page);
                        }
                    })
                    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        // The cancel button only closes the dialog; editMode and the page stay as
                        // they were.
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        }
        if (action == 3 || action == 2) { // account type already set
            new MaterialAlertDialogBuilder(mContext, R.style.AlertDialogTheme)
                    .setMessage("如需更改電子收款設定，請聯絡快車通客服。")
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setPositiveButton("好", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }).show();
        }
    }


    /**
     * Shows one page and refreshes its views from _TNGAccount, the photo flags and bankCodeList,
     * so it must run only after the load chain has filled them.
     */
    private void changePage(int page) {
        currentPage = page;
        // Taken once at the start, so every branch below uses the same account state.
        boolean noAccount = _TNGAccount == null;
        for (int i = 0; i < llList.length; i++) {
            LinearLayout ll = llList[i];
            ll.setVisibility(i == page ? View.VISIBLE : View.GONE);
        }
        if (page == PAGE_BENEFICIARY_ACCOUNT_TYPE) {
            // A status suffix in full-width brackets is appended only when the account carries a
            // TNG status name; otherwise the title is followed directly by the description line.
            String s1 = String.format("%s%s\n%s", getResources().getString(R.string.tng_account),
                    noAccount || _TNGAccount.TNGAccountStatusName == null ? "" : ("（" + _TNGAccount.TNGAccountStatusName + "）"),
                    getResources().getString(R.string.tng_account_description));
            String s2 = String.format("%s\n%s", getResources().getString(R.string.bank_account),
                    getResources().getString(R.string.bank_account_description));
            tvTNG1.setText(s1);
            tvBank1.setText(s2);
            tvBank1Extra.setText("(點擊此處開始登記)");

            // Details are written only when both TNG fields exist; otherwise tvTNG2 keeps whatever
            // text it had before.
            if (_TNGAccount != null
                    && _TNGAccount.TNGAccount != null
                    && _TNGAccount.TNGAccountHolderName != null) {
                String s = String.format("\nTNG 戶口：\n%s\n%s", _TNGAccount.TNGAccount, _TNGAccount.TNGAccountHolderName);
                tvTNG2.setText(s);
            }
            if (_TNGAccount != null
                    && _TNGAccount.bankAccount != null
                    && _TNGAccount.bankAccountHolderName != null
                    && _TNGAccount.bankName != null) {
                // The default-account tag goes on the bank line only when the account's type id is
                // the bank type.
                String s = String.format("\n銀行賬號%s：\n%s\n%s\n%s",
                        (noAccount || _TNGAccount.accountTypeId != ACC_TYPE_BANK ? ""
                                : "（" + getResources().getString(R.string.default_account) + "）"),
                        _TNGAccount.bankName,
                        _TNGAccount.bankAccountHolderName, _TNGAccount.bankAccount
                );
                tvBank2.setText(s);
            }

            // s6 is the default-account tag for the TNG type, and s5 is the ID-photo note; s6
            // comes first in the combined line. Both are empty when there is no account.
            String s6 = noAccount || _TNGAccount.accountTypeId != ACC_TYPE_TNG ? "" : "（" + getResources().getString(R.string.default_account) + "）";
            String s5 = noAccount ? "" : (hasIDPhoto ? "(已上載身份證)" : "(未上載身份證)");
            s5 = s6 + s5;

            tvTNG3.setText(s5);
            // Unboxes all five flags; one missing document makes this false.
            boolean allYes = hasIDPhoto && hasDrivingLicense && hasDriverCard && hasBankPhoto && hasSignaturePhoto;
            // tvBank4 is only rewritten when an account exists, so without one it keeps its
            // earlier or layout text.
            if (!noAccount) {
                String s = allYes ? "(齊資料，等待驗證)" : "(未完成登記)";
                // the server status replaces the local completeness note when present
                s = "電子支付收款驗證狀態" + (noAccount || _TNGAccount.bankAccountStatusName == null ? s : "（" + _TNGAccount.bankAccountStatusName + "）");
                // Builds the list of missing documents: the first missing item carries the leading
                // phrase and later ones are joined with the list separator. With only the driver
                // card and signature missing, the result names those two inside parentheses; with
                // none missing, t stays empty.
                String t = "";
                if (!hasDrivingLicense) {
                    t += "未上載駕駛執照";
                }
                if (!hasDriverCard) {
                    t += (t.length() == 0 ? "未上載" : "、") + "的士司機證";
                }
                if (!hasIDPhoto) {
                    t += (t.length() == 0 ? "未上載" : "、") + "身份證";
                }
                if (!hasBankPhoto) {
                    t += (t.length() == 0 ? "未上載" : "、") + "銀行戶口";
                }
                if (!hasSignaturePhoto) {
                    t += (t.length() == 0 ? "未上載" : "、") + "簽署";
                }
                t = (t.length() > 0 ? "(" + t + ")" : "");
                tvBank4.setText(s + "\n" + t);
            }
            // The shortcut to the document screen appears only for an existing account with at
            // least one photo missing.
            boolean isVisible = !noAccount && !allYes;
            btnBank4.setVisibility(isVisible ? View.VISIBLE : View.GONE);
            // The separator follows whether tvBank4 has any text, including text left from before
            // when there is no account.
            vBankSeparator.setVisibility(tvBank4.getText().toString().length() > 0 ? View.VISIBLE : View.GONE);
        }
        if (page == PAGE_TNG) {
            // A form is editable when there is no account at all or when selectAction has set
            // editMode.
            boolean canEdit = noAccount || editMode;
            etTNGAccount.setEnabled(canEdit);
            etTNGAccountHolderName.setEnabled(canEdit);
            btnUploadTNGInfo.setVisibility(canEdit ? View.VISIBLE : View.GONE);
            btnEditTNGInfo.setVisibility(canEdit ? View.GONE : View.VISIBLE);
            // Prefill happens only when both TNG values exist; partial data leaves the fields as
            // they are.
            if (_TNGAccount != null
                    && _TNGAccount.TNGAccount != null
                    && _TNGAccount.TNGAccountHolderName != null) {
                etTNGAccount.setText(_TNGAccount.TNGAccount);
                etTNGAccountHolderName.setText(_TNGAccount.TNGAccountHolderName);
            }
        }
        if (page == PAGE_BANK) {
            boolean canEdit = noAccount || editMode;
            etBankAccount.setEnabled(canEdit);
            etBankAccountConfirmation.setEnabled(canEdit);
            etBankAccountHolderName.setEnabled(canEdit);
            btnUploadBankInfo.setVisibility(canEdit ? View.VISIBLE : View.GONE);
            btnEditBankInfo.setVisibility(canEdit ? View.GONE : View.VISIBLE);
            if (_TNGAccount != null
                    && _TNGAccount.bankAccount != null
                    && _TNGAccount.bankAccountHolderName != null
                    && _TNGAccount.bankCode != null) {
                etBankAccount.setText(_TNGAccount.bankAccount);
                etBankAccountHolderName.setText(_TNGAccount.bankAccountHolderName);
                // Maps the saved bank code back to a position for selectedBank and the label.
                // There is no break, so a code listed twice resolves to its last position, and no
                // match leaves selectedBank unchanged.
                for (int i = 0; i < bankCodeList.length; i++) {
                    if (bankCodeList[i].code.equals(_TNGAccount.bankCode)) {
                        selectedBank = i;
                        tvBankName.setText(bankCodeList[i].name);
                    }
                }
            }
            // The popup is rebuilt on each editable visit, so it always lists the current
            // bankCodeList.
            if (canEdit) {
                pmBankName = new PopupMenu(mContext, tvBankName);
                for (int i = 0; i < bankCodeList.length; i++) {
                    // The item id is the array position, so the click handler can store it
                    // directly as selectedBank.
                    pmBankName.getMenu().add(0, i, 0, bankCodeList[i].name);
                }
                pmBankName.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        selectedBank = menuItem.getItemId();
                        tvBankName.setText(menuItem.getTitle());
                        return true;
                    }
                });
                tvBankName.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        pmBankName.show();
                    }
                });
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Only exceptions thrown while starting the chain are caught here; errors inside later
        // callbacks are not.
        try {
            getData1();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First link of the load chain; a missing activity or a null type list ends the chain and
     * leaves every page hidden.
     */
    private void getData1() {
        if (mContext != null) {
            mContext.getTNGAccountTypeListTask(new MainActivity.GetTNGAccountTypeListCallBack() {
                @Override
                public void callback(TNGAccountType[] TNGAccountTypeList) {
                    if (TNGAccountTypeList != null) {
                        _TNGAccountTypeList = TNGAccountTypeList;
                        getData2();
                    }
                }
            });
        }
    }

    /**
     * Second link; a null bank list stops the chain, so bankCodeList is never null once a page is
     * shown.
     */
    private void getData2() {
        if (mContext != null) {
            mContext.getBankCodeListTask(new MainActivity.GetBankCodeListCallBack() {
                @Override
                public void callback(BankCode[] bankCodeList) {
                    if (bankCodeList != null) {
                        BeneficiaryFragment.this.bankCodeList = bankCodeList;
                        getData3();
                    }
                }
            });
        }
    }

    /**
     * Third link; unlike the earlier links it forwards a null account, because null means the
     * driver has no account yet.
     */
    private void getData3() {
        if (mContext != null) {
            mContext.getTNGAccountTask(new MainActivity.GetTNGAccountCallBack() {
                @Override
                public void callback(TNGAccount TNGAccount) {
                    _TNGAccount = TNGAccount;
                    checkPhotos();
                }
            });
        }
    }

    /**
     * Last link; copies the five photo flags for changePage and then shows the first visible page.
     */
    private void checkPhotos() {
        if (mContext != null) {
            mContext.checkAllPhotosTask(new MainActivity.CheckAllPhotosCallBack() {
                @Override
                public void callback(DriverPhotoCheckResult result) {
                    hasIDPhoto = result.hasIdCard;
                    hasDrivingLicense = result.hasDrivingLicense;
                    hasDriverCard = result.hasDriverCard;
                    hasBankPhoto = result.hasBankAccount;
                    hasSignaturePhoto = result.hasSignaturePhoto;
                    next();
                }
            });
        }
    }

    /**
     * Drivers without an account must pass the terms page first; drivers with one go straight to
     * the account-type page.
     */
    private void next() {
        if (_TNGAccount == null) {
            changePage(PAGE_TNC);
        } else {
            changePage(PAGE_BENEFICIARY_ACCOUNT_TYPE);
        }
    }
}
