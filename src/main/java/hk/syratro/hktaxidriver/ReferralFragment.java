/*
 * Shows the driver's referral code from the shared mContext.getData() record and shares it, with a
 * download link, as plain text through the system chooser.
 */
package hk.syratro.hktaxidriver;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import hk.syratro.hktaxidriver.model.Driver;

public class ReferralFragment extends BaseFragment {

    private Button mButtonShare;
    private TextView mTextViewInvite;
    private Driver me;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_referral, container, false);

        mTextViewInvite = (TextView) view.findViewById(R.id.edittext_user_info_edit_invite);
        mButtonShare = (Button)view.findViewById(R.id.share_button);

        // me must already be set in the shared data when this view is built, because its code
        // fills both the text field and the shared message.
        me = mContext.getData().me;

        mTextViewInvite.setText(me.code);
        mButtonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The code goes into the link as a query parameter, and the link is appended after
                // the formatted text.
                String link = String.format("https://share.example/driver/share/share_invite_code?code=%s", me.code);

                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "eTaxi Driver" + "\n");

                // The text has a single %s, so String.format uses the first code argument and
                // ignores the second.
                sendIntent.putExtra(Intent.EXTRA_TEXT,
                        String.format("eTaxi Driver移動應用程序就在Google Play / iOS App Store中！立即下載並使用它可獲得30美元的eTaxi Driver獎勵。越來越多的特別優惠即將推出。" +
                                "\n\n" +
                                        "輸入推薦代碼[%s]以接收和享受eTaxi獎勵。您也可以邀請朋友使用eTaxi Driver App來獲得更多獎勵。" +
                                "\n\n" +
                                        "下載e的士 / Download eTaxi Driver:\n", me.code, me.code)
                                + link + "\n\n");
                sendIntent.setType("text/plain");

                // createChooser makes the system offer the app picker on each share instead of a
                // saved default app.
                startActivity(Intent.createChooser(sendIntent, "分享邀請碼至... / Share code to..."));
            }
        });

        mContext.updateToolbar(48);
        return view;
    }
}
