/*
 * Lets the driver attach a photo of a document, shows it watermarked, and passes it on to the host
 * activity's upload or vehicle-registration tasks. The host's uploadFileType picks the mode: type
 * 3 loads an existing image from license_path and type 4 from driver_card_path, each falling back
 * to a placeholder drawable when no path is stored, while type 5 routes Next to vehicle
 * registration and shows its own skip button. The picked image's path is kept in the host's shared
 * data as photoPath. Gallery and camera picks are started on the host activity, and the public
 * addPhoto overloads watermark a returned image and enable Next. The document text survives
 * recreation as JSON in the saved instance state.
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

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import hk.syratro.hktaxidriver.util.GraphicHelper;
import hk.syratro.hktaxidriver.view.DownloadImageTask;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class UploadDocumentFragment extends BaseFragment {
    private Button btnNext;
    private Button btnSkip;
    private Button btnSkipVehiclePhoto;

    private ImageView iv;

    private Gson gson = new Gson();

    /**
     * Text shown in the header TextView; set only by the one-argument constructor or restored from
     * saved state, so otherwise it stays null and the TextView shows no text.
     */
    private String document;

    private TextView tv;

    private LinearLayout uploadButton;

    /**
     * The image download in flight; it is cancelled before a new one starts and in onDestroyView,
     * so at most one download at a time targets iv.
     */
    private DownloadImageTask mTask;

    public UploadDocumentFragment() {
    }

    /**
     * The system recreates fragments with the no-argument constructor, so the value given here
     * survives recreation only through onSaveInstanceState.
     */
    public UploadDocumentFragment(String document) {
        this.document = document;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The value was written by gson.toJson on a String, so it is a quoted JSON string: abc
            // is stored as "abc" with quotes and parsed back to abc, and a null document
            // round-trips as null.
            document = gson.fromJson(savedInstanceState.getString("savedData"), String.class);
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_upload_document,container,false);

        gson = new Gson();

        if(savedInstanceState != null){
            String json = savedInstanceState.getString("savedData");
            // Reads the same saved key again with a TypeToken; both paths decode it to the same
            // String.
            document = gson.fromJson(json, new TypeToken<String>(){}.getType());
        }

        tv = (TextView) v.findViewById(R.id.text_fragment_upload_document);
        tv.setText(document);

        iv = (ImageView)v.findViewById(R.id.docupview_fragment_upload_document);
        // Show the placeholder image when no document has been uploaded yet
        if(mContext.uploadFileType == 4) {
            if (mContext.getData().me.driver_card_path == null || mContext.getData().me.driver_card_path.length() <= 0) {
                iv.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(),R.drawable.driver_card,null));
            }
        } else if (mContext.uploadFileType == 3) {
            if (mContext.getData().me.license_path == null || mContext.getData().me.license_path.length() <= 0) {
                iv.setImageDrawable(ResourcesCompat.getDrawable(mContext.getResources(),R.drawable.driving_license,null));
            }
        }

        uploadButton = (LinearLayout) v.findViewById(R.id.add_photo);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPhotoUploadDialog();
            }
        });

        btnNext = (Button)v.findViewById(R.id.button_user_info_edit_save);
        // Next is only ever enabled here, never disabled, so without a held photo path it keeps
        // whatever state the layout gives it.
        if(mContext.getData().photoPath != null && mContext.getData().photoPath.length() > 0) {
            btnNext.setEnabled(true);
        }
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 5 registers the vehicle; every other type runs the driver document upload.
                if(mContext.uploadFileType == 5) {
                    mContext.registerVehicleTask();
                } else {
                    // Upload done
                    mContext.uploadDriverDocumentTask2();
                }
            }
        });

        // A stored path counts as an existing document, so Next is enabled as soon as the download
        // starts, without waiting for it to finish.
        switch (mContext.uploadFileType) {
            case 3:
                if (mContext.getData().me.license_path != null && mContext.getData().me.license_path.length() > 0) { //有得pic
                    if (iv != null) {
                        // The previous task is cancelled inside the runnable before the new one is
                        // created, so two downloads never write into iv in turn.
                        mContext.pngRunOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mTask != null) {
                                    mTask.cancel(true);
                                }
                                mTask = new DownloadImageTask(mContext, iv, true);
                                mTask.execute(mContext.getData().me.license_path);
                                btnNext.setEnabled(true);
                            }
                        });
                    }
                }
                break;
            case 4:
                if (mContext.getData().me.driver_card_path != null && mContext.getData().me.driver_card_path.length() > 0) { //有得pic
                    if (iv != null) {
                        mContext.pngRunOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mTask != null) {
                                    mTask.cancel(true);
                                }
                                mTask = new DownloadImageTask(mContext, iv, true);
                                mTask.execute(mContext.getData().me.driver_card_path);
                                btnNext.setEnabled(true);
                            }
                        });
                    }
                }
                break;
            case 5:
                break;
        }

        btnSkip = (Button) v.findViewById(R.id.button_skip);
        // Skipping is offered only for type 4 and reloads the user info instead of uploading.
        if(mContext.uploadFileType == 4) {
            btnSkip.setVisibility(View.VISIBLE);
        }

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.loadUserInfoTask();
            }
        });

        btnSkipVehiclePhoto = (Button) v.findViewById(R.id.button_skip_vehicle_photo);
        if(mContext.uploadFileType == 5) {
            btnSkipVehiclePhoto.setVisibility(View.VISIBLE);
        }

        btnSkipVehiclePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing photoPath first means registration sees an empty path rather than a
                // photo left over from an earlier pick.
                mContext.getData().photoPath = "";
                mContext.registerVehicleTask();
            }
        });

        // Every branch below calls updateToolbar again, so the branch decides the toolbar that is
        // finally shown.
        mContext.updateToolbar(19);

        // A negative status picks 27 for type 3 and 26 for the other types; a status of zero or
        // more picks 23.
        if(mContext.getData().me.status < 0) {
            if(mContext.uploadFileType == 3) {
                mContext.updateToolbar(27);
            } else {
                mContext.updateToolbar(26);
            }
        } else {
            mContext.updateToolbar(23);
        }

        return v;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Serialised with Gson so it matches the decoding in onCreate and onCreateView.
        bundle.putString("savedData", gson.toJson(document));
    }

    /**
     * Handles a camera capture: loads the file at photoPath within 1280 by 1280 limits, points
     * photoPath at a new cache file, and saves the watermarked copy there. If loading returns null
     * nothing changes, so Next stays disabled after a cancelled capture.
     */
    public void addPhoto() {

        Bitmap bmp = Utility.loadBitmap(mContext.getData().photoPath, 1280, 1280);

        if(bmp != null) {

            // photoPath is reassigned before saving, so the watermarked copy goes to the new path
            // and any later reader of photoPath gets that copy, not the raw capture.
            mContext.getData().photoPath = Utility.createCacheFile(mContext) + ".jpg";

            // Add watermark and text
            Point point = new Point();
            point.set(0, 0);
            // Uses the same watermark call as addPhoto(Uri), so gallery and camera images are
            // marked identically.
            Bitmap newBmp = GraphicHelper.waterMark(bmp, "ETAXI COPY", point, Color.WHITE, 85, 100, false);

            Utility.saveBitmap(newBmp, mContext.getData().photoPath);

            iv.setImageBitmap(newBmp);

            btnNext.setEnabled(true);
        }
    }

    /**
     * Handles a gallery pick: resizes the content at uri into one fixed cache file, decodes it,
     * watermarks it and writes it back over the same file. If resizing fails, photoPath, the
     * preview and Next are left unchanged.
     */
    public void addPhoto(Uri uri) {
        // The file name is fixed, so each gallery pick overwrites the previous one.
        String restPhotoPath = mContext.getCacheDir() + "upload.jpg";

        if(Utility.resizeBitmap(mContext, uri, restPhotoPath, 1280, 1280)) {
            // Add watermark and text
            Point point = new Point();
            point.set(0, 0);

            File file = new File(restPhotoPath);

            mContext.getData().photoPath = file.getAbsolutePath();

            Bitmap newBmp = GraphicHelper.waterMark(BitmapFactory.decodeFile(mContext.getData().photoPath), "ETAXI COPY", point, Color.WHITE, 85, 100, false);

            Utility.saveBitmap(newBmp, mContext.getData().photoPath);

            iv.setImageBitmap(newBmp);

            btnNext.setEnabled(true);
        }
    }

    private void showPhotoUploadDialog() {
        mContext.mUploadFileType = "";
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // Item order maps to which: 0 is the gallery entry and 1 the camera, so reordering the
        // strings means reordering the cases.
        builder.setItems(new String[]{"從本機裡選取已有的照片", "拍照"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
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
        builder.show();
    }

    public void choosePhotoFromGallary() {
        // Started on the host activity, so the result arrives in the activity's onActivityResult
        // under REQUEST_GET_FROM_GALLERY, not in this fragment.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        mContext.startActivityForResult(intent, Constant.REQUEST_GET_FROM_GALLERY);
    }

    private void takePhotoFromCamera() {
        // Two permission requests are chained: id 4 is asked only after id 1 is granted, and the
        // camera starts only when both are granted; either denial just shows a toast.
        PermissionHelper.requestPermission(mContext, 1, new PermissionHelper.PermissionHelperCallBack() {
            @Override
            public void onReply(int pid, boolean granted) {

                switch (pid) {
                    case 1:
                        if (granted) {
                            PermissionHelper.requestPermission(mContext, 4, new PermissionHelper.PermissionHelperCallBack()  {
                                @Override
                                public void onReply(int pid, boolean grantd) {
                                    if (grantd) {
                                        try {
                                            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                                            // With no camera app the method returns silently,
                                            // leaving photoPath and Next untouched.
                                            if(cameraIntent.resolveActivity(mContext.getPackageManager()) == null){
                                                return;
                                            }

                                            File file;

                                            // The capture goes under the app's files dir in
                                            // images, named by the time to the second; two
                                            // captures in the same second reuse one file because
                                            // createNewFile is skipped when it exists.
                                            final File path = new File(mContext.getFilesDir(), "images");
                                            if (!path.exists()) path.mkdirs();
                                            String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
                                            file = new File(path, timeStamp + ".jpg");

                                            if(!file.exists()) {
                                                file.createNewFile();
                                            }

                                            // photoPath is set before the camera runs, so the path
                                            // points at an empty file until the capture result
                                            // arrives; Next is disabled until a captured image is
                                            // read back, so a cancelled capture cannot continue.
                                            mContext.getData().photoPath = file.getAbsolutePath();

                                            btnNext.setEnabled(false);


                                            Uri uri;

                                            // The authority must match a provider declared as the
                                            // package name plus .fileprovider, with the images
                                            // directory among its paths, or getUriForFile throws
                                            // IllegalArgumentException.
                                            uri = FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file);

                                            List<ResolveInfo> resInfoList = mContext.getPackageManager().queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
                                            // Read and write access is granted to every activity
                                            // that can handle the capture intent, so whichever one
                                            // the user picks can write the file.
                                            for (ResolveInfo resolveInfo : resInfoList) {
                                                String packageName = resolveInfo.activityInfo.packageName;
                                                mContext.grantUriPermission(packageName, uri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            }

                                            // On API 16 through 21 the URI is also attached as
                                            // ClipData with grant flags, so the grants travel with
                                            // the intent itself.
                                            if(Build.VERSION.SDK_INT <= 21 && Build.VERSION.SDK_INT >= 16) {
                                                cameraIntent.setClipData(ClipData.newRawUri("", uri));
                                                cameraIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                            }

                                            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

                                            // The result goes to the host activity under
                                            // REQUEST_IMAGE_CAPTURE; the camera writes the full
                                            // image into the file photoPath already names.
                                            mContext.startActivityForResult(cameraIntent, Constant.REQUEST_IMAGE_CAPTURE);
                                        } catch (IOException e) {
                                            // The exception can only come from createNewFile,
                                            // which runs before photoPath is set, so a failure
                                            // leaves photoPath and Next as they were.
                                            e.printStackTrace();
                                        }
                                    } else {
                                        Toast.makeText(mContext, "請設置允許權限", Toast.LENGTH_SHORT).show();
                                    }
                                }
                            });
                        } else {
                            Toast.makeText(mContext, "請設置允許權限", Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
            }
        });
    }

    @Override
    public void onDestroyView() {
        // Cancelling and clearing the task stops a download aimed at this view's ImageView, and
        // the next onCreateView starts with no task.
        if(mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }

        super.onDestroyView();
    }
}
