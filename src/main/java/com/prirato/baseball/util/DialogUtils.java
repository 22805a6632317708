package com.prirato.baseball.util;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;

import com.prirato.baseball.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Dialogs shared by several screens: the e-mail confirmation and the date of birth picker.
 */
public class DialogUtils {

    /**
     * Called with the address the user confirmed (it may have been edited in the dialog).
     */
    public interface IEmailConfirm {
        void onEmailConfirm(String email);
    }

    /**
     * Called with the date of birth the user picked.
     */
    public interface ILocationDobVerify {
        void onDateOfBirthPicked(Date date);
    }

    /**
     * Asks the user to confirm the e-mail address the confirmation is sent to. The address is
     * editable; OK hands on the text as typed, Cancel only closes the dialog.
     */
    public static AlertDialog showEmailDialog(Activity activity, String email, final IEmailConfirm callback) {
        final EditText editText = (EditText) activity.getLayoutInflater().inflate(R.layout.dialog_new_email, (ViewGroup) activity.getWindow().getDecorView(), false);
        editText.setText(email);

        return new AlertDialog.Builder(activity, R.style.dialog_prirato)
                .setTitle(R.string.confirm_email_dialog_title)
                .setMessage(R.string.confirm_email_dialog_msg)
                .setView(editText)
                .setNegativeButton(R.string.btnLabelCancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                })
                .setPositiveButton(R.string.btnLabelOK, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        callback.onEmailConfirm(editText.getText().toString().trim());
                    }
                })
                .show();
    }

    /**
     * A date picker that starts from the given date (today when null) and allows no date after
     * today.
     */
    public static void showDobDialog(Activity activity, Date date, final ILocationDobVerify callback) {
        Calendar calendar = Calendar.getInstance();
        if (date != null) {
            calendar.setTime(date);
        }

        DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                picked.clear();
                picked.set(year, month, dayOfMonth);
                callback.onDateOfBirthPicked(picked.getTime());
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dialog.getDatePicker().setMaxDate(System.currentTimeMillis());
        dialog.show();
    }
}
