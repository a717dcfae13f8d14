// Stand-in for the Tencent TRTC call screen com.tencent.rtc.RTCActivity (the Tencent RTC module is
// not served). A plain activity: no audio, it shows the room and user it was started with
// (extras "room_id" and "user_id", both strings, as MainActivity.startRTCActivity passes them).
package com.tencent.rtc;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class RTCActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView textView = new TextView(this);
        textView.setGravity(Gravity.CENTER);
        textView.setText("語音通話\n房間 " + getIntent().getStringExtra("room_id")
                + "\n用戶 " + getIntent().getStringExtra("user_id"));
        setContentView(textView);
    }
}
