/*
 * Builds dialogs from an AppDialog description. createDialog1 inflates R.layout.app_dialog into a
 * Material alert dialog and copies the AppDialog's image, texts and button settings into the
 * views, hiding each part whose value is missing. It returns the dialog unshown, so the caller
 * decides when to call show(). getLargestWidth is a standalone helper that picks the widest of
 * several views.
 */
package hk.syratro.hktaxidriver.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import hk.syratro.hktaxidriver.R;

public class AppDialogHelper {

    /**
     * Returns the largest getWidth() among the views, or 0 when none are passed; for example,
     * widths 120, 80 and 200 give 200. Widths are 0 until a layout pass has run, so the result
     * means something only for views already laid out.
     */
    private static int getLargestWidth(View... views) {
        int largestWidth = 0;
        for (int i = 0; i < views.length; i++) {
            if (views[i].getWidth() > largestWidth) {
                largestWidth = views[i].getWidth();
            }
        }
        return largestWidth;
    }

    public static AlertDialog createDialog1(Context context, AppDialog appDialog) {
        final AlertDialog alertDialog = new MaterialAlertDialogBuilder(context, R.style.AlertDialogTheme).create();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.app_dialog, null);
        alertDialog.setView(view);

        AppCompatImageView ivView = view.findViewById(R.id.app_dialog_iv);
        AppCompatTextView titleView = view.findViewById(R.id.app_dialog_title_tv);
        AppCompatTextView subtitleView = view.findViewById(R.id.app_dialog_subtitle_tv);
        AppCompatButton btnAffirm = view.findViewById(R.id.app_dialog_positive_btn);
        AppCompatButton btnNeutral = view.findViewById(R.id.app_dialog_neutral_btn);
        AppCompatButton btnNegative = view.findViewById(R.id.app_dialog_negative_btn);

        // A transparent window background removes the default dialog background, so only what the
        // layout itself draws is visible.
        alertDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));


        // A null drawable, title or subtitle hides its view; non-null values are copied in.
        if (appDialog.drawable == null) {
            ivView.setVisibility(View.GONE);
        } else {
            ivView.setVisibility(View.VISIBLE);
            ivView.setImageDrawable(appDialog.drawable);
        }

        if (appDialog.title == null) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(appDialog.title);
        }

        if (appDialog.subtitle == null) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(appDialog.subtitle);
        }

        // Unlike AppDialog.init, a button is hidden only when both its title and its listener are
        // null; a title "OK" with no listener, or a listener with no title, still shows the
        // button.
        if (appDialog.positiveTitle == null && appDialog.onPositiveClick == null) {
            btnAffirm.setVisibility(View.GONE);
        } else {
            btnAffirm.setVisibility(View.VISIBLE);
            btnAffirm.setText(appDialog.positiveTitle);
            // appDialog.onPositiveClick is read when the button is tapped, not when the dialog is
            // built, so later changes to that field take effect; the same holds for the other two
            // buttons.
            btnAffirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    appDialog.onPositiveClick.onClick(alertDialog);
                }
            });
        }

        if (appDialog.neutralTitle == null && appDialog.onNeutralClick == null) {
            btnNeutral.setVisibility(View.GONE);
        } else {
            btnNeutral.setVisibility(View.VISIBLE);
            btnNeutral.setText(appDialog.neutralTitle);
            btnNeutral.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    appDialog.onNeutralClick.onClick(alertDialog);
                }
            });
        }

        if (appDialog.negativeTitle == null && appDialog.onNegativeClick == null) {
            btnNegative.setVisibility(View.GONE);
        } else {
            btnNegative.setVisibility(View.VISIBLE);
            btnNegative.setText(appDialog.negativeTitle);
            btnNegative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    appDialog.onNegativeClick.onClick(alertDialog);
                }
            });
        }

        // Returned without calling show(); the caller displays it.
        return alertDialog;


    }
}
