/*
 * Feedback entry screen. The submit button shows a confirmation dialog whose OK clears the text
 * and navigates back. hasDataToSubmit lets the host ask whether text is pending: if so it shows a
 * discard dialog and returns true, otherwise it returns false.
 */
package hk.syratro.hktaxidriver;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class FeedBackFragment extends BaseFragment {

    EditText etSuggestion;
    Button btnSubmit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);

        etSuggestion = (EditText) view.findViewById(R.id.edittext_feedback_fragment);
        btnSubmit = (Button) view.findViewById(R.id.button_feedback_fragment);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(mContext, R.style.AlertDialogTheme);
                dialog.setTitle(getResources().getString(R.string.app_name))
                        .setMessage(String.format("%s", getResources().getString(R.string.feed_back_ok)))
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Clearing before onBackPressed means a following hasDataToSubmit call
                        // sees an empty field and returns false.
                        etSuggestion.setText("");
                        mContext.onBackPressed();
                    }
                }).setIcon(R.mipmap.ic_launcher).show();
            }
        });

        // Passes the fixed id 34 to the host's toolbar update each time the view is built.
        mContext.updateToolbar(34);

        return view;
    }

    /**
     * A null etSuggestion, before the view exists, counts as nothing pending. It returns true as
     * soon as the dialog is shown, without waiting for the answer.
     */
    public boolean hasDataToSubmit(){
        if(etSuggestion != null && etSuggestion.getText().length() > 0){

            MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(mContext, R.style.AlertDialogTheme);
            dialog.setTitle(getResources().getString(R.string.app_name))
                    .setMessage(String.format("%s", getResources().getString(R.string.discard_feed_back)))
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                // "No" only closes the dialog and leaves the text in place.
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            }).setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Same order as the submit dialog: the text is cleared first, so the back
                    // press that follows is not held up again.
                    etSuggestion.setText("");
                    mContext.onBackPressed();
                }
            }).setIcon(R.mipmap.ic_launcher).show();

            return true;
        }

        return false;
    }
}
