package hk.syratro.hktaxidriver;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.simplify.ink.InkView;

import hk.syratro.hktaxidriver.util.GraphicHelper;

/**
 * The driver's signature pad. Confirm renders the strokes on white, stamps the "ETAXI COPY"
 * watermark as RegisterVehicleFragment does for the owner's signature, saves it as a JPEG in the
 * cache (the path is kept in DataObject.signaturePath) and uploads it as file_type "signature"
 * (the type UserDocumentFragment reads back with getPhotoTask) through uploadDriverSignatureTask2,
 * the encrypted v2 upload the other documents use. On success the worker pops this screen, back
 * to the document list, which then fetches the signature again.
 */
public class SignatureFragment extends BaseFragment {

    private InkView mInkView;

    public SignatureFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_signature, container, false);

        mInkView = (InkView) view.findViewById(R.id.ink_view_fragment_signature);

        ((Button) view.findViewById(R.id.button_clear_fragment_signature)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mInkView.clear();
            }
        });

        ((Button) view.findViewById(R.id.button_confirm_fragment_signature)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                upload();
            }
        });

        mContext.updateToolbar(DataObject.TOOLBAR_STATUS_UPLOAD);
        return view;
    }

    private void upload() {
        // Nothing is saved or sent for an empty pad.
        if (mInkView.isViewEmpty()) {
            Toast.makeText(mContext, getString(R.string.signature_empty), Toast.LENGTH_SHORT).show();
            return;
        }

        // The strokes are drawn on a solid background because the JPEG saved below keeps no
        // transparency.
        Bitmap bitmap = mInkView.getBitmap(getResources().getColor(R.color.pngWhite));
        Point point = new Point();
        point.set(0, 0);
        bitmap = GraphicHelper.waterMark(bitmap, "ETAXI COPY", point, Color.BLACK, 85, 100, false);

        // createCacheFile gives a base path, and the ".jpg" suffix is added here.
        String path = Utility.createCacheFile(mContext) + ".jpg";
        // If saving fails the method ends without a message, and signaturePath keeps its earlier
        // value.
        if (Utility.saveBitmap(bitmap, path)) {
            // Set before the upload starts, so it names this file whatever the upload's outcome.
            mContext.getData().signaturePath = path;
            // The signature workers never call this callback; they pop this screen themselves
            // once the server has the signature.
            mContext.uploadDriverSignatureTask2("signature", path, null);
        }
    }
}
