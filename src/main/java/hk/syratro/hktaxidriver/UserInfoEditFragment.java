/*
 * Shows the signed-in driver's name, email, phone and round avatar for editing, reading the driver
 * and any pending photo path from the host activity's shared data. Save sends an updated copy of
 * the driver and uploads a new avatar only if the shared photo path changed since the view was
 * built. Tapping the avatar offers a gallery pick or a camera capture; both are started through
 * the host activity, and the public addPhoto methods turn an image into a resized cache file,
 * store its path in shared data and display it. loadPhoto downloads the remote avatar on the UI
 * thread, keeping at most one download alive, and onDestroyView cancels it.
 */
package hk.syratro.hktaxidriver;

import android.content.ClipData;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import de.hdodenhof.circleimageview.CircleImageView;

import hk.syratro.hktaxidriver.model.Driver;
import hk.syratro.hktaxidriver.view.DownloadImageTask;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UserInfoEditFragment extends BaseFragment {

    private static final String TAG = "UserInfoEditFragment";
    private TextView mTextViewName;
    private EditText mEditTextEmail;
    private EditText mEditTextPhone;
    private Button mButtonSave;
    /**
     * Driver taken from shared data at view creation; Save builds a copy of it instead of changing
     * this object.
     */
    private Driver me;
    private CircleImageView mImageViewPhoto;
    private DownloadImageTask mTask;
    /**
     * Snapshot of the shared photo path when the view was built, used by Save to detect a newly
     * chosen photo.
     */
    private String currentPhotoPath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_info_edit, container, false);
        mTextViewName = (TextView) view.findViewById(R.id.textview_user_info_edit_name);
        mEditTextEmail = (EditText) view.findViewById(R.id.edittext_user_info_edit_email);
        mEditTextPhone = (EditText) view.findViewById(R.id.edittext_user_info_edit_phone);
        mButtonSave = (Button) view.findViewById(R.id.button_user_info_edit_save);
        me = mContext.getData().me;
        // A null path is stored as an empty string, so the equals check in Save never runs on
        // null.
        currentPhotoPath = mContext.getData().photoPath==null ? "" : mContext.getData().photoPath;
        mTextViewName.setText(me.forename);
        mEditTextEmail.setText(me.email);
        mEditTextPhone.setText(me.phone);
        mButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the email is copied from the form into the new driver before it is sent.
                Driver d = new Driver(me);
                d.email = mEditTextEmail.getText().toString();
                mContext.updateUserInfoTask(d);
                // Upload only when a non-empty path differs from the snapshot: a snapshot of ""
                // and a path set by addPhoto uploads, while an unchanged path skips upload and
                // reload.
                if(mContext.getData().photoPath!=null && mContext.getData().photoPath.length()>0 && !mContext.getData().photoPath.equals(currentPhotoPath)) {
                    mContext.uploadPhotoTask2("avatar", mContext.getData().photoPath);
                    loadPhoto();
                }
            }
        });
        mImageViewPhoto = (CircleImageView) view.findViewById(R.id.imageview_user_info_edit_photo);
        // The avatar is fetched only when the driver already has a non-empty photo URL.
        if(me.photoUrl!=null && me.photoUrl.length()>0){
            loadPhoto();
        }
        mImageViewPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhotoUploadDialog();
            }
        });
        mContext.updateToolbar(9);
        return view;
    }

    private void showPhotoUploadDialog() {
        // Marks the pending upload as an avatar on the host activity before either option is
        // started.
        mContext.mUploadFileType = "avatar";
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mContext, R.style.AlertDialogTheme);
        builder.setItems(new String[] {"從本機裡選取已有的照片", "拍照"}, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The index matches the item array: 0 is the gallery, 1 is the camera, and any
                // other index does nothing.
                switch (which){
                    case 0:
                        choosePhotoFromGallery();
                        break;
                    case 1:
                        takePhotoFromCamera();

                }
            }
        });
        builder.show();
    }

    public void addPhoto(Uri photoUri){
        Log.d(TAG, "addPhoto: " + photoUri + " path: " + photoUri.getPath());
        // nanoTime keeps the name distinct across calls; the cache directory path and the number
        // are joined with no separator.
        final String photoName = mContext.getCacheDir() + "" + System.nanoTime() + ".jpg";
        // The image is scaled to fit within 1280 by 1280; on failure the shared path stays as it
        // was, so Save does not upload.
        boolean isSuccess = Utility.resizeBitmap(mContext, photoUri, photoName, 1280, 1280);
        if(isSuccess) {
            mContext.getData().photoPath = new File(photoName).getAbsolutePath();
            Bitmap mImageBitmap = BitmapFactory.decodeFile(photoName);
            if(Utility.saveBitmap(mImageBitmap,mContext.getData().photoPath)){
                mImageViewPhoto.setImageBitmap(mImageBitmap);
            }
        }

    }

    /**
     * Works on the image already at the shared photo path, such as the camera file set below, and
     * moves the path to a new resized cache file; a null bitmap leaves the path untouched.
     */
    public void addPhoto(){
        Bitmap mImageBitmap = Utility.loadBitmap(mContext.getData().photoPath,1280,1280);
        mImageBitmap = Utility.resizeBitmap(mImageBitmap,1280,1280);
        if(mImageBitmap!=null) {
            mContext.getData().photoPath = Utility.createCacheFile(mContext) + ".jpg";
            Utility.saveBitmap(mImageBitmap, mContext.getData().photoPath);
            mImageViewPhoto.setImageBitmap(mImageBitmap);
        }
    }

    private void choosePhotoFromGallery() {
        Intent intent  = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        mContext.startActivityForResult(intent, Constant.REQUEST_GET_FROM_GALLERY);
    }

    private void takePhotoFromCamera() {
        // Two permission requests run in sequence, 1 and then 4, and the camera starts only if
        // both are granted; a denial at either step shows the same toast.
        PermissionHelper.requestPermission(mContext, 1, new PermissionHelper.PermissionHelperCallBack() {
            @Override
            public void onReply(int requestCode, boolean success) {
                if(requestCode == 1){
                    if(success){
                        PermissionHelper.requestPermission(mContext, 4, new PermissionHelper.PermissionHelperCallBack() {
                            @Override
                            public void onReply(int requestCode, boolean success) {
                                if(success) {
                                    try {
                                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                        // With no app able to take a picture the request ends
                                        // silently.
                                        if (takePictureIntent.resolveActivity(mContext.getPackageManager()) == null) {
                                            return;
                                        }
                                        File pictureFileDir = new File(mContext.getFilesDir(), "images");
                                        if (!pictureFileDir.exists()) {
                                            pictureFileDir.mkdirs();
                                        }
                                        // The name has one-second resolution, so two captures in
                                        // the same second share one file, and createNewFile is
                                        // skipped for the second.
                                        String photoFileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date())+ ".jpg";
                                        File photoFile = new File(pictureFileDir, photoFileName);
                                        if (!photoFile.exists()) {
                                            photoFile.createNewFile();
                                        }
                                        // The path is recorded before launching the camera, since
                                        // the capture result itself does not say where the image
                                        // was written.
                                        mContext.getData().photoPath = photoFile.getAbsolutePath();
                                        // The camera app writes through a content URI from
                                        // FileProvider, whose authority is the package name plus
                                        // ".fileprovider".
                                        Uri pictureUri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider",photoFile);
                                        List<ResolveInfo> resInfoList = mContext.getPackageManager().queryIntentActivities(
                                                takePictureIntent,
                                                PackageManager.MATCH_DEFAULT_ONLY);
                                        // Each app that can handle the capture intent is given
                                        // write access to the URI.
                                        for (ResolveInfo resolveInfo : resInfoList) {
                                            String packageName = resolveInfo.activityInfo.packageName;
                                            mContext.grantUriPermission(packageName, pictureUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        }
                                        // On API 16 to 21 access is also passed through ClipData
                                        // and intent flags, in addition to the explicit grants
                                        // above.
                                        if (Build.VERSION.SDK_INT <= 21 && Build.VERSION.SDK_INT >= 16) {
                                            takePictureIntent.setClipData(ClipData.newRawUri("", pictureUri));
                                            takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                        }
                                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
                                        mContext.startActivityForResult(takePictureIntent,
                                                Constant.REQUEST_IMAGE_CAPTURE);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    Toast.makeText(mContext, "請設置允許權限", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });
                    }
                    else {
                        Toast.makeText(mContext, "請設置允許權限", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    public void loadPhoto(){
        // Reads the driver again from shared data instead of the field, so a driver updated after
        // Save is used.
        mContext.pngRunOnUiThread(new Runnable() {
            @Override
            public void run() {
                final Driver d = mContext.getData().me;
                if (d != null && d.photoUrl!=null && d.photoUrl.length()>0 && mImageViewPhoto!=null) {
                    // Cancelling the previous task leaves only the newest download to set the
                    // image.
                    if(mTask!=null)
                        mTask.cancel(true);
                    mTask = new DownloadImageTask(mContext,mImageViewPhoto,true);
                    mTask.execute(d.photoUrl);
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Cancelled here so a download finishing later does not target the destroyed view; nulling
        // lets loadPhoto start fresh.
        if(mTask!=null){
            mTask.cancel(true);
            mTask = null;
        }
        super.onDestroyView();
    }
}
