/*
 * Shows a date picker that starts on today and disables earlier days. It writes the chosen day as
 * yyyy-MM-dd into the activity's deliveryDateTxt view, as both text and tag, and clears any error
 * on that view. NewTimePickerFragment parses that text with the same pattern, so the two formats
 * must stay in step.
 */
package app.renbero.Ui.Fragments.DateTimeFragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import app.renbero.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // Use the current date as the default date in the picker.
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, which is what DatePickerDialog expects, so the value is
        // passed through unchanged.
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it.
        DatePickerDialog dpd = new DatePickerDialog(Objects.requireNonNull(getActivity()), this, year, month, day);
        // The minimum is the current instant, so today stays selectable while every earlier day is
        // greyed out.
        dpd.getDatePicker().setMinDate(c.getTimeInMillis());
        return dpd;
    }


    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {

        Log.e("yea", "" + year);
        // Do something with the date chosen by the user
        final Calendar c = Calendar.getInstance();
        // Clearing to epoch first zeroes the milliseconds that set() leaves alone, so the result
        // is exactly midnight of the chosen day.
        c.setTimeInMillis(0);
        c.set(year, month, dayOfMonth, 0, 0, 0);
        Date chosenDate = c.getTime();
        Locale locale = new Locale("en", "US");
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd",locale);
        String strDate = formatter.format(chosenDate);
        Log.e("yea//", "" + strDate);
        TextView dateTxt = Objects.requireNonNull(getActivity()).findViewById(R.id.deliveryDateTxt);
        dateTxt.setText(strDate);
        dateTxt.setTag(strDate);
        dateTxt.setError(null);
    }


}
