package hk.syratro.hktaxidriver;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Contact support: a phone call to Constant.SUPPORT_CONTACT_NUMBER through MainActivity.phoneCall
 * (permission, then its phone / WhatsApp choice), or a WhatsApp chat with
 * Constant.SUPPORT_WHATSAPP_NUMBER through the same api.whatsapp.com link phoneCallDirect opens.
 */
public class SupportFragment extends BaseFragment {

    public SupportFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_support, container, false);

        ((TextView) view.findViewById(R.id.textview_phone_fragment_support)).setText(Constant.SUPPORT_CONTACT_NUMBER);
        ((TextView) view.findViewById(R.id.textview_whatsapp_fragment_support)).setText(Constant.SUPPORT_WHATSAPP_NUMBER);

        ((Button) view.findViewById(R.id.button_call_fragment_support)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.phoneCall(Constant.SUPPORT_CONTACT_NUMBER);
            }
        });

        ((Button) view.findViewById(R.id.button_whatsapp_fragment_support)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                whatsApp(Constant.SUPPORT_WHATSAPP_NUMBER);
            }
        });

        mContext.updateToolbar(DataObject.TOOLBAR_STATUS_SUPPORT);
        return view;
    }

    /**
     * The WhatsApp branch of MainActivity.phoneCallDirect: opens the chat link when WhatsApp is
     * installed, otherwise asks for it to be installed.
     */
    private void whatsApp(String phone) {
        if (isWhatsAppInstalled()) {
            String url = "https://api.whatsapp.com/send?phone=" + phone.trim();
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse(url));
            startActivity(i);
        } else {
            Toast.makeText(mContext, getString(R.string.please_install_whatsapp_before_proceeding), Toast.LENGTH_SHORT).show();
        }
    }

    private boolean isWhatsAppInstalled() {
        try {
            mContext.getPackageManager().getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
