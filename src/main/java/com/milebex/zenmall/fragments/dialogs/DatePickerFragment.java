/*
 * Shows a date picker set to today's date and passes the picked date, as a Date, to the target
 * fragment's onDateSet. The target fragment must be an EditProfileFragment set before the dialog
 * is shown. A cancel flag, set only by the replaced negative button, keeps a cancelled pick from
 * being forwarded.
 */
package com.milebex.zenmall.fragments.dialogs;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.milebex.zenmall.R;
import com.milebex.zenmall.fragments.EditProfileFragment;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener
{
    private EditProfileFragment mParentFrag;
    /**
     * Becomes true only when the negative button is pressed and is checked by onDateSet before
     * forwarding.
     */
    private boolean cancel;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Fetched here so onDateSet can reach it; the cast fails if the target is another fragment
        // type.
        mParentFrag = (EditProfileFragment) getTargetFragment();

        // Create a new instance of DatePickerDialog and return it
        final DatePickerDialog datePickerDialog = new DatePickerDialog(getActivity(), this, year, month, day);
        datePickerDialog.setCancelable(true);
        datePickerDialog.setCanceledOnTouchOutside(true);
        // Replaces the picker's own negative button so that the cancel flag is set before the
        // dialog is dismissed.
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string._cancel)
                , new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                if(which == DialogInterface.BUTTON_NEGATIVE)
                {
                    cancel = true;
                    dismiss();
                }
            }
        });
        return datePickerDialog;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day)
    {
        if(!cancel)
        {
            Calendar calendar = Calendar.getInstance();
            // Only year, month and day are set, so the time of day stays at the current time. The
            // month is zero-based, as in both the picker and Calendar.
            calendar.set(year, month, day);
            mParentFrag.onDateSet(calendar.getTime());
        }
    }
}
