/*
 * Shows a driver's document rows, each with an uploaded or blocked status icon, plus one shared
 * preview panel, and handles choosing, watermarking and uploading a photo for a row. The
 * license_path and driver_card_path rows are set up in onCreateView from the user data. The other
 * four rows stay hidden until a chain of getPhotoTask callbacks (id_card, bank_account, signature,
 * covid19) has filled idPhoto, bankPhoto, signaturePhoto and covid19Photo and called updateUI.
 * Tapping a row stores its code in option, then either opens the pick-or-capture dialog or
 * previews the stored image. The addPhoto methods prepare a new file at photoPath, and
 * actionDecision then uploads it for the current option or just hides the panel.
 */
package hk.syratro.hktaxidriver;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;

import hk.syratro.hktaxidriver.util.GraphicHelper;
import hk.syratro.hktaxidriver.view.DownloadImageTask;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Reads mContext but does not declare it; every data read, resource lookup, dialog and upload or
 * download task goes through that object.
 */
public class UserDocumentFragment extends BaseFragment {

    /**
     * One preview panel serves every row, so loadPreview, the addPhoto methods and
     * showPhotoUploadDialog each rewrite its title, hint visibility and button label for the row
     * in use.
     */
    private LinearLayout llPreview;
    private TextView tvPreview;
    private TextView tvPreview2;
    private TextView tvPreviewConfirm;
    private ImageView ivPreview;
    private Button btnPreview;
    private TextView tvChangeHint;

    /**
     * Reused for both the license row and the driver card row; after onCreateView they refer to
     * the driver card row's views.
     */
    private TextView tv;
    private ImageView iv;
    private LinearLayout ll;

    /**
     * These four row groups are hidden in onCreateView and only shown by updateUI, once their
     * stored photo URLs are known.
     */
    LinearLayout llIDCard;
    TextView tvIDCard;
    ImageView ivIDCard;

    LinearLayout llBankAccount;
    TextView tvBankAccount;
    ImageView ivBankAccount;

    LinearLayout llSignature;
    TextView tvSignature;
    ImageView ivSignature;

    LinearLayout llCovid19;
    TextView tvCovid19;
    ImageView ivCovid19;

    /**
     * The image download last started by loadPreview, kept so that the next preview can cancel it.
     */
    private DownloadImageTask mTask;

    /**
     * Code of the row last tapped: 3 license, 4 driver card, 2 ID card, 7 bank account, 8
     * signature, 9 COVID-19. It stays -1 until a tap, and actionDecision(int) does nothing for -1
     * or any other unlisted value.
     */
    private int option = -1;

@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_user_document, container, false);

    llPreview = view.findViewById(R.id.layout_preview_and_upload_fragment_document);
    tvPreview = view.findViewById(R.id.textview_preview_text_fragment_document);
    tvPreview2 = view.findViewById(R.id.textview_2_preview_text_fragment_document);
    tvPreviewConfirm = view.findViewById(R.id.textview_preview_confirm_hint_fragment_document);
    ivPreview = view.findViewById(R.id.imageview_preview_fragment_document);
    btnPreview = view.findViewById(R.id.button_ok_fragment_document);
    tvChangeHint = view.findViewById(R.id.textview_change_hint_fragment_document);

    // The button has two roles. After loadPreview it reads "返回" and only closes the panel, because
    // the row already has a path. After a new photo it reads "上傳" and starts the upload.
    // actionDecision tells the two apart by checking that stored path, not the label.
    btnPreview.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                actionDecision(option);
            }
        });

    tv = view.findViewById(R.id.textview_driving_license_status_fragment_document);
    iv = view.findViewById(R.id.imageview_driving_license_status_fragment_document);
    ll = view.findViewById(R.id.layout_driving_license_fragment_document);

    // A null path and an empty path both count as not uploaded; then the status text keeps its
    // layout default and only the block icon is set.
    if( (mContext.getData().me.license_path != null) && (mContext.getData().me.license_path.length() > 0) ) {
        tv.setText("(已上傳)");
        iv.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.tick_green, null));
    } else {
        iv.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.block, null));
    }
    // The path is checked again at tap time, so the branch follows the current data even though
    // the status icon above is set only once.
    ll.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
            option = 3;
            if( (mContext.getData().me.license_path == null) || (mContext.getData().me.license_path.length() == 0) ) {
                showPhotoUploadDialog();
            } else {
                loadPreview("駕駛執照", mContext.getData().me.license_path);
            }
        }
    });

    // Same pattern for driver_card_path, with option code 4.
    tv = view.findViewById(R.id.textview_driver_card_status_fragment_document);
    iv = view.findViewById(R.id.imageview_driver_card_status_fragment_document);
    ll = view.findViewById(R.id.layout_driver_card_fragment_document);
    if( (mContext.getData().me.driver_card_path != null) && (mContext.getData().me.driver_card_path.length() > 0) ) {
        tv.setText("(已上傳)");
        iv.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.tick_green, null));
    } else {
        iv.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.block, null));
    }
    ll.setOnClickListener(new View.OnClickListener() {
        public void onClick(View view) {
            option = 4;
            if( (mContext.getData().me.driver_card_path == null) || (mContext.getData().me.driver_card_path.length() == 0) ) {
                showPhotoUploadDialog();
            } else {
                loadPreview("的士司機證", mContext.getData().me.driver_card_path);
            }
        }
    });

    llIDCard = view.findViewById(R.id.layout_id_card_fragment_document);
    tvIDCard = view.findViewById(R.id.textview_id_card_status_fragment_document);
    ivIDCard = view.findViewById(R.id.imageview_id_card_status_fragment_document);
    // Kept GONE so the user cannot tap a row before its stored URL has been fetched and its
    // listener attached.
    llIDCard.setVisibility(View.GONE);

    llBankAccount = view.findViewById(R.id.layout_bank_account_fragment_document);
    tvBankAccount = view.findViewById(R.id.textview_bank_account_status_fragment_document);
    ivBankAccount = view.findViewById(R.id.imageview_bank_account_status_fragment_document);
    llBankAccount.setVisibility(View.GONE);

    llSignature = view.findViewById(R.id.layout_signature_fragment_document);
    tvSignature = view.findViewById(R.id.textview_signature_status_fragment_document);
    ivSignature = view.findViewById(R.id.imageview_signature_status_fragment_document);
    llSignature.setVisibility(View.GONE);

    llCovid19 = view.findViewById(R.id.layout_covid19_fragment_document);
    tvCovid19 = view.findViewById(R.id.textview_covid19_status_fragment_document);
    ivCovid19 = view.findViewById(R.id.imageview_covid19_status_fragment_document);
    llCovid19.setVisibility(View.GONE);

    mContext.updateToolbar(40);

    return view;
}

@Override
    public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Starts the fetch chain here, after the view exists, because the last callback calls
    // updateUI, which writes to views found in onCreateView.
    getIdCardPhoto();
}

    /**
     * Called only from the covid19 callback, so all four stored URLs have been assigned by then,
     * possibly null. Shows the rows, sets each status icon and attaches the tap listeners.
     */
    private void updateUI() {
        llIDCard.setVisibility(View.VISIBLE);
        llBankAccount.setVisibility(View.VISIBLE);
        llSignature.setVisibility(View.VISIBLE);
        llCovid19.setVisibility(View.VISIBLE);

        if(idPhoto != null && idPhoto.length() > 0) {
            tvIDCard.setText("(已上傳)");
            ivIDCard.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.tick_green, null));
        } else {
            ivIDCard.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.block, null));
        }
        // Each listener reads the field at tap time, using the same null-or-empty test as the icon
        // above.
        llIDCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                option = 2;
                if (idPhoto == null || idPhoto.length() == 0) {
                    showPhotoUploadDialog();
                } else {
                    loadPreview("身份證", idPhoto);
                }
            }
        });

        if(bankPhoto != null && bankPhoto.length() > 0) {
            tvBankAccount.setText("(已上傳)");
            ivBankAccount.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.tick_green, null));
        } else {
            ivBankAccount.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.block, null));
        }
        llBankAccount.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                option = 7;
                if (bankPhoto == null || bankPhoto.length() == 0) {
                    showPhotoUploadDialog();
                } else {
                    // Only this row uses the three-argument loadPreview, adding a second hint line
                    // under the title.
                    loadPreview("銀行戶口", "(請提供本人的「月結單」或「提款卡」或 「存摺」的相片，需清楚顯示銀行戶口號碼及持有人名稱)", bankPhoto);
                }
            }
        });

        if(signaturePhoto != null && signaturePhoto.length() > 0) {
            tvSignature.setText("(已上傳)");
            ivSignature.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.tick_green, null));
        } else {
            ivSignature.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.block, null));
        }
        // Unlike the other rows, a missing signature opens SignatureAgreementFragment in place of
        // the photo dialog; option is still set to 8 first.
        llSignature.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                option = 8;
                if (signaturePhoto == null || signaturePhoto.length() == 0) {
                    mContext.replaceContainerFragment(new SignatureAgreementFragment());
                } else {
                    loadPreview("簽署", signaturePhoto);
                }
            }
        });

        if(covid19Photo != null && covid19Photo.length() > 0) {
            tvCovid19.setText("(已上傳)");
            ivCovid19.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.tick_green, null));
        } else {
            ivCovid19.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(), R.drawable.block, null));
        }
        llCovid19.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                option = 9;
                if (covid19Photo == null || covid19Photo.length() == 0) {
                    showPhotoUploadDialog();
                } else {
                    loadPreview("冠狀病毒病檢測", covid19Photo);
                }
            }
        });

    }

    /**
     * Decodes the image at the current photoPath, bounded to 1280 by 1280. It then points
     * photoPath at a fresh cache file so the watermarked copy is written there and the source file
     * is left as is. If decoding returns null, nothing changes and the panel stays as it was.
     */
    public void addPhoto() {
    if (mContext != null && mContext.getData() != null) {
        Bitmap bitmap = Utility.loadBitmap(mContext.getData().photoPath, 1280, 1280);

        if (bitmap != null) {
            // From here on photoPath names the file that actionDecision will upload.
            mContext.getData().photoPath = Utility.createCacheFile(mContext) + ".jpg";

            Point p = new Point();
            p.set(0, 0);

            Bitmap b2 = GraphicHelper.waterMark(bitmap, "ETAXI COPY", p, Color.WHITE, 85, 100, false);

            Utility.saveBitmap(b2, mContext.getData().photoPath);

            // Shows the new photo with the button set to "上傳" and the change hint hidden, so the
            // next button press uploads instead of closing.
            ivPreview.setImageBitmap(b2);
            llPreview.setVisibility(View.VISIBLE);
            tvChangeHint.setVisibility(View.INVISIBLE);
            btnPreview.setText("上傳");
        }
    }
}

/**
 * photoPath is moved to a new cache file before resizing, because resizeBitmap writes its output
 * there. The result is decoded, watermarked and saved back over the same file. If resizeBitmap
 * returns false, photoPath has still changed but no preview is shown.
 */
public void addPhoto(Uri uri) {
    if (mContext != null && mContext.getData() != null) {
        mContext.getData().photoPath = Utility.createCacheFile(mContext) + ".jpg";

        if (Utility.resizeBitmap(mContext, uri, mContext.getData().photoPath, 1280, 1280)) {
            Point p = new Point();
            p.set(0, 0);

            Bitmap b2 = BitmapFactory.decodeFile(mContext.getData().photoPath);
            Bitmap b3 = GraphicHelper.waterMark(b2, "ETAXI COPY", p, Color.WHITE, 85, 100, false);

            Utility.saveBitmap(b3, mContext.getData().photoPath);

            ivPreview.setImageBitmap(b3);
            llPreview.setVisibility(View.VISIBLE);
            tvChangeHint.setVisibility(View.INVISIBLE);
            btnPreview.setText("上傳");

        }
    }
}

/**
 * Same resize, watermark and save as addPhoto(Uri), but with no preview. It then runs
 * actionDecision straight away with the current option, so the upload starts without a button
 * press.
 */
public void addPhotoAndUpload(Uri uri) {
    if (mContext != null && mContext.getData() != null) {
        mContext.getData().photoPath = Utility.createCacheFile(mContext) + ".jpg";

        if (Utility.resizeBitmap(mContext, uri, mContext.getData().photoPath, 1280, 1280)) {
            Point p = new Point();
            p.set(0, 0);

            Bitmap b2 = BitmapFactory.decodeFile(mContext.getData().photoPath);
            Bitmap b3 = GraphicHelper.waterMark(b2, "ETAXI COPY", p, Color.WHITE, 85, 100, false);

            Utility.saveBitmap(b3, mContext.getData().photoPath);

            btnPreview.setText("上傳");
        }
        // Runs whether or not resizeBitmap returned true, so it sees whichever file photoPath now
        // names.
        actionDecision();
    }
}

    private void loadPreview(final String s, String link){
    // Passing an empty second line makes the three-argument version hide tvPreview2.
    loadPreview(s, "", link);
}

    /**
     * Opens the panel in view mode. The button reads "返回", and since the row's path is already
     * set, pressing it makes actionDecision hide the panel. The image itself is loaded from link
     * by DownloadImageTask into ivPreview.
     */
    private void loadPreview(final String s, String s2, final String link) {
        llPreview.setVisibility(View.VISIBLE);
        tvChangeHint.setVisibility(View.VISIBLE);
        btnPreview.setText("返回");
        tvPreview.setText(s);
        tvPreview2.setText(s2);
        tvPreview2.setVisibility(s2.length() == 0 ? View.GONE : View.VISIBLE);

        if (ivPreview != null) {
            // The download is started inside a runnable handed to mContext; the null check above
            // only guards ivPreview.
            mContext.pngRunOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // cancel a still running download so it cannot overwrite the new preview
                    if (mTask != null) {
                        mTask.cancel(true);
                    }
                    mTask = new DownloadImageTask(mContext, ivPreview, false);
                    mTask.execute(link);
                }
            });
        }
    }

    /**
     * Public entry that uses the stored option, so callers outside the row listeners need not know
     * which row is active.
     */
    public void actionDecision(){
    actionDecision(option);
}

    /**
     * For 3 and 4 it re-reads the user data path: if it is empty it calls
     * reUploadDriverDocumentTask2(option), otherwise it hides the panel. For 2, 7, 8 and 9 it
     * checks the matching fetched field and calls uploadPhotoTask2 with that row's type string and
     * photoPath. Example: option 7 with bankPhoto null calls uploadPhotoTask2("bank_account",
     * photoPath).
     */
    private void actionDecision(int option) {
    if (option == 3 || option == 4) {
        String tmp = null;

        if (option == 3) {
            tmp = mContext.getData().me.license_path;
        } else if (option == 4) {
            tmp = mContext.getData().me.driver_card_path;
        }

        // Unlike the other rows, this call passes only the option code, not photoPath.
        if(tmp == null || tmp.length() == 0) {
            mContext.reUploadDriverDocumentTask2(option);
        } else {
            llPreview.setVisibility(View.GONE);
        }
    }

    if (option == 2) {
        if(idPhoto != null && idPhoto.length() > 0) {
            llPreview.setVisibility(View.GONE);
        } else {
            // The type strings match the keys used by the getPhotoTask chain below.
            mContext.uploadPhotoTask2("id_card", mContext.getData().photoPath);
        }
    }

    if (option == 7) {
        if(bankPhoto != null && bankPhoto.length() > 0) {
            llPreview.setVisibility(View.GONE);
        } else {
            mContext.uploadPhotoTask2("bank_account", mContext.getData().photoPath);
        }
    }

    if (option == 8) {
        if(signaturePhoto != null && signaturePhoto.length() > 0) {
            llPreview.setVisibility(View.GONE);
        } else {
            mContext.uploadPhotoTask2("signature", mContext.getData().photoPath);
        }
    }

    if (option == 9) {
        if(covid19Photo != null && covid19Photo.length() > 0) {
            llPreview.setVisibility(View.GONE);
        } else {
            mContext.uploadPhotoTask2("covid19", mContext.getData().photoPath);
        }
    }
}

    /**
     * Clears mUploadFileType, sets the panel title for the current row and hides the confirm hint,
     * then offers gallery or camera. Option 8 never gets here, because the signature row opens
     * another fragment, so it has no case.
     */
    private void showPhotoUploadDialog() {
    mContext.mUploadFileType = "";
    if (option == 3) {
        tvPreview.setText("上載駕駛執照");
        tvPreviewConfirm.setVisibility(View.GONE);
    }

    if (option == 4) {
        tvPreview.setText("上載的士司機證");
        tvPreviewConfirm.setVisibility(View.GONE);
    }

    if (option == 2) {
        tvPreview.setText("上載身份證");
        tvPreviewConfirm.setVisibility(View.GONE);
    }

    if (option == 7) {
        tvPreview.setText("上載銀行戶口");
        tvPreviewConfirm.setVisibility(View.GONE);
    }

    if (option == 9) {
        tvPreview.setText("上載冠狀病毒病檢測");
        tvPreviewConfirm.setVisibility(View.GONE);
    }

    AlertDialog.Builder b1 = new AlertDialog.Builder(mContext);

    // The order matters: the dialog listener maps index 0 to the gallery and 1 to the camera.
    final String[] items = { "從本機裡選取已有的照片", "拍照" };

    // Rows 7 and 9 replace the plain dialog with a custom title view carrying an extra message on
    // a dark red background.
    if (option == 7) {
        TextView msg = new TextView(mContext);
        msg.setText("請提供本人的「月結單」或「提款卡」或「存摺」的相片");
        msg.setPadding(20, 30, 20, 30);
        msg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        msg.setBackgroundColor(getResources().getColor(R.color.et_gradient_dark_red));
        msg.setTextColor(getResources().getColor(R.color.et_white));
        b1.setCustomTitle(msg);
    }

    if (option == 9) {
        TextView msg = new TextView(mContext);
        msg.setText("本人確定所填報及上傳的資料均屬真確和完備");
        msg.setPadding(20, 30, 20, 30);
        msg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        msg.setBackgroundColor(getResources().getColor(R.color.et_gradient_dark_red));
        msg.setTextColor(getResources().getColor(R.color.et_white));
        b1.setCustomTitle(msg);
    }

    b1.setItems(items, new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface arg0, int which) {
            switch (which) {
                case 0:
                    choosePhotoFromGallary();
                    break;
                case 1:
                    takePhotoFromCamera();
                    break;
            }
        }
    });
    b1.show();
}

    /**
     * Started through mContext, so the picked image comes back to the activity's result handler
     * under REQUEST_GET_FROM_GALLERY, not to this fragment.
     */
    public void choosePhotoFromGallary() {
    Intent intent = new Intent(Intent.ACTION_PICK,
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
    mContext.startActivityForResult(intent, Constant.REQUEST_GET_FROM_GALLERY);
}

    /**
     * Asks for permission code 1 and then, only if granted, code 4, before building the capture
     * intent; a denial at either step shows the same toast and nothing is launched.
     */
    private void takePhotoFromCamera() {
    PermissionHelper.requestPermission(mContext, 1, new PermissionHelper.PermissionHelperCallBack() {
        @Override
        public void onReply(int requestCode, boolean permitted) {
            if (requestCode == 1) {
                if (permitted) {
                    PermissionHelper.requestPermission(mContext, 4, new PermissionHelper.PermissionHelperCallBack() {
                        @Override
                        public void onReply(int requestCode, boolean permitted) {
                            if (permitted) {
                                try {
                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // With no activity able to handle the capture intent, it
                                    // returns without any message.
                                    if (intent.resolveActivity(mContext.getPackageManager()) == null) {
                                        return ;
                                    }
                                    File storageDir = new File(mContext.getFilesDir(), "images");
                                    if (!storageDir.exists()) {
                                        storageDir.mkdirs();
                                    }
                                    // The file name is the current time to the second, so two
                                    // captures in the same second use the same file.
                                    String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                                    String jpgName = timeStamp + ".jpg";
                                    File image = new File(storageDir, jpgName);
                                    if (!image.exists()) {
                                        image.createNewFile();
                                    }
                                    // Set before launching the camera so the later addPhoto() call
                                    // reads the captured file from this path.
                                    mContext.getData().photoPath = image.getAbsolutePath();

                                    // The authority must match the one declared for the
                                    // FileProvider, or getUriForFile throws.
                                    Uri imgUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", image);

                                    // The file is in app-internal storage, so each activity that
                                    // can handle the intent is given write access to the content
                                    // URI.
                                    List<ResolveInfo> resInfoList = mContext.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                                    for (ResolveInfo resolveInfo : resInfoList) {
                                        String packageName = resolveInfo.activityInfo.packageName;
                                        mContext.grantUriPermission(packageName, imgUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                    }

                                    // On API 16 to 21 the URI is also attached as clip data with
                                    // grant flags, so the permission travels with the intent
                                    // itself.
                                    if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
                                        intent.setClipData(ClipData.newRawUri("",imgUri));
                                        intent.addFlags (Intent.FLAG_GRANT_WRITE_URI_PERMISSION|Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    }

                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);
                                    mContext.startActivityForResult(intent, Constant.REQUEST_IMAGE_CAPTURE);

                                } catch (IOException ex) {
                                    // Only createNewFile throws IOException here; the error is
                                    // printed and no camera is launched.
                                    ex.printStackTrace();
                                }
                            }else {
                                Toast.makeText(mContext, "請設置允許權限", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }else {
                    Toast.makeText(mContext, "請設置允許權限", Toast.LENGTH_SHORT).show();
                }
            }
        }
    });
}

    /**
     * Start of the fetch chain. Each callback stores its URL and starts the next fetch, and the
     * last one calls updateUI. If mContext is null at any step, the chain stops and the hidden
     * rows stay hidden.
     */
    private void getIdCardPhoto() {
    if (mContext != null) {
        mContext.getPhotoTask("id_card", new MainActivity.GetPhotoCallBack() {
            @Override
            public void callback(String url) {
                idPhoto = url;
                getBankAccountPhoto();
            }
        });
    }
}

    private void getBankAccountPhoto() {
    if (mContext != null) {
        mContext.getPhotoTask("bank_account", new MainActivity.GetPhotoCallBack() {
            @Override
            public void callback(String url) {
                bankPhoto = url;
                getSignaturePhoto();
            }
        });
    }
}

    private void getSignaturePhoto() {
    if (mContext != null) {
        mContext.getPhotoTask("signature", new MainActivity.GetPhotoCallBack() {
            @Override
            public void callback( String url) {
                signaturePhoto = url;
                getCovid19Photo();
            }
        });
    }
}
    private void getCovid19Photo() {
    if (mContext != null) {
        mContext.getPhotoTask("covid19", new MainActivity.GetPhotoCallBack() {
            @Override
            public void callback(String url) {
                covid19Photo = url;
                updateUI();
            }
        });
    }
}

/**
 * Filled by the fetch chain; null or empty means the row has no stored photo, both for the status
 * icon and in actionDecision.
 */
String idPhoto;
    String bankPhoto;
    String signaturePhoto;
    String covid19Photo;
    String covidThroatPhoto;
}
