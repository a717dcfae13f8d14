/*
 * Runs a yes/no lucky-draw quiz: Submit requires one of two radio buttons, "yes" opens a prize
 * dialog showing luckyDrawAmount from the host's data, and "no" reveals the wrong-answer layout.
 */
package hk.syratro.hktaxidriver;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class LuckyDrawQuizFragment extends BaseFragment{
    private RadioButton rdYes, rdNo;
    private Button btnSubmit, btnOK;
    private LinearLayout llWA, llAt, llBf;
    private TextView tvCongrat;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        final View view = inflater.inflate(R.layout.fragment_lucky_draw_quiz, container, false);

        rdYes = view.findViewById(R.id.radiobutton_yes_fragment_lucky_draw_quiz);
        rdNo = view.findViewById(R.id.radiobutton_no_fragment_lucky_draw_quiz);
        btnSubmit = view.findViewById(R.id.button_submit_fragment_lucky_draw_quiz);
        llWA = view.findViewById(R.id.layout_wrong_answer_fragment_lucky_draw_quiz);

        btnOK = view.findViewById(R.id.button_back_fragment_lucky_draw_quiz);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // With neither button checked, a toast asks for an answer and nothing else
                // happens.
                if (!rdYes.isChecked() && !rdNo.isChecked())
                    Toast.makeText(mContext, "請選擇答案!", Toast.LENGTH_SHORT).show();
                else {
                   if (rdYes.isChecked()) {
                         // An amount of 0 still passes the check; with 50 the dialog message reads
                         // "恭喜你抽中了 50 元!…".
                         if (mContext.getData().luckyDrawAmount >= 0) {

                            MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(mContext, R.style.AlertDialogTheme);
                            builder.setTitle("成功獲獎")
                                    .setMessage(String.format("恭喜你抽中了 %d 元! 金額已存入您的eTaxi獎賞。",mContext.getData().luckyDrawAmount))
                                    .setIcon(R.drawable.gift_red)
                                    .setPositiveButton("是", new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // Confirming the prize leaves the quiz through the
                                                    // host activity's Back handling.
                                                    mContext.onBackPressed();
                                                }
                                            }).show();
                        }
                    } else if(rdNo.isChecked()) {
                        // The wrong answer only reveals this layout; the quiz stays open.
                        llWA.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        mContext.updateToolbar(41);

        return view;
    }

}
