/*
 * Fetches one image URL off the main thread, decodes it into a bitmap capped at maxWidth by
 * maxHeight, and sets it on the target ImageView. The URL's ending picks the decoding path. With
 * no extension, the downloaded bytes are decrypted with the current user's image key. With a
 * base64 ending, they are URL-safe Base64 decoded and then decrypted. Any other extension is
 * decoded directly. Any exception is logged and gives a null bitmap, which leaves the ImageView
 * unchanged.
 */
package hk.syratro.hktaxidriver.view;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;
import android.util.Log;
import android.widget.ImageView;

import hk.syratro.hktaxidriver.MainActivity;
import hk.syratro.hktaxidriver.Utility;
import hk.syratro.hktaxidriver.util.CryptoHelper.ImageCrypter;

import java.io.ByteArrayOutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Download image and show it on image view
 */
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    ImageView bmImage;
    int maxWidth;
    int maxHeight;
    boolean resize = false;
    private MainActivity mContext;

    public DownloadImageTask(MainActivity context, ImageView bmImage) {
        // The default bounds are 1024 by 1024 pixels, and the final resize is off.
        this(context, bmImage, 1024, 1024, false);
    }

    public DownloadImageTask(MainActivity context, ImageView bmImage, boolean resize) {
        this(context, bmImage, 1024, 1024, resize);
    }

    public DownloadImageTask(MainActivity context, ImageView bmImage, int maxWidth, int maxHeight, boolean resize) {
        this.mContext = context;
        this.bmImage = bmImage;
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        this.resize = resize;
    }

    @Override
    protected Bitmap doInBackground(String... urls) {
        // Only the first URL passed to execute is used.
        String urlDisplay = urls[0];
        Bitmap bm = null;
        try {
            ByteArrayOutputStream iis = Utility.readStream(urlDisplay);
            // URLs without a file extension point to encrypted image data
            Pattern p = Pattern.compile("(\\.{1}[^./]*)$");
            Matcher m = p.matcher(urlDisplay);
            if (!m.find()) {
                // Unlike the branches below, this path runs decrypt even when the stream is null.
                byte[] rawData = new ImageCrypter().decrypt(mContext.getData().me.imageCipherKey, iis);
                if (rawData != null) {
                    bm = Utility.loadBitmap(rawData, maxWidth, maxHeight);
                }
            } else if (iis != null) {
                p = Pattern.compile("(.base64)$");
                m = p.matcher(urlDisplay);
                // For example, a URL ending in photo.base64 takes this branch, while photo.png
                // falls through to a plain decode.
                if (m.find()) {
                    byte[] rawData = new ImageCrypter().decrypt(mContext.getData().me.imageCipherKey, Base64.decode(iis.toByteArray(), Base64.URL_SAFE));
                    if (rawData != null) {
                        bm = Utility.loadBitmap(rawData, maxWidth, maxHeight);
                    }
                } else {
                    bm = Utility.loadBitmap(iis.toByteArray(), maxWidth, maxHeight);
                }

            }

        } catch (Exception e) {
            Log.e("DownloadImageTask Error", String.valueOf(e.getMessage()));
            e.printStackTrace();
        }
        return bm;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // A cancelled task, a failed load or a missing view leaves the image as it was.
        if (bmImage != null && result != null && !isCancelled()) {
            // With resize on, the bitmap is scaled again to the same bounds after loadBitmap has
            // used them.
            bmImage.setImageBitmap(resize ? Utility.resizeBitmap(result, maxWidth, maxHeight) : result);
        }
    }
}
