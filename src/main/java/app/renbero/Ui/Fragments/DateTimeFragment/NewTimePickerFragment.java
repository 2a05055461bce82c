/*
 * Lets the user pick a delivery time and checks it against the delivery date already shown in the
 * activity's deliveryDateTxt, plus a minimum lead time in minutes given to the constructor. When
 * that day is today or earlier, the hour and minute are compared with the current time. For a
 * later day, the date text and chosen time are parsed together and compared with now plus the
 * lead. An accepted time goes through SetTimeHelf into deliveryTimeTxt; a past time shows an error
 * dialog and clears the field, while a time inside the lead window leaves the field unchanged.
 */
package app.renbero.Ui.Fragments.DateTimeFragment;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.DialogFragment;

import app.renbero.Manager.DialogManager;
import app.renbero.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;

public class NewTimePickerFragment extends DialogFragment
        implements TimePickerDialog.OnTimeSetListener {
    private int hours, min1;
    /**
     * Minimum lead time in minutes; it is multiplied by 60 000 to get milliseconds, and the
     * default 0 adds no lead.
     */
    private int MAx_time = 0;

    public NewTimePickerFragment(){

    }

    public NewTimePickerFragment(int maX_time){
        this.MAx_time = maX_time;
        // Kept in the arguments too: a dialog recreated after rotation comes back through the
        // no-argument constructor.
        Bundle args = new Bundle();
        args.putInt("MAx_time", maX_time);
        setArguments(args);
    }



    // Use the current time as the default values for the picker
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Bundle.getInt returns 0 when the key is missing, so a fragment built without a lead time
        // accepts any time that is not past.
        if (getArguments() != null) {
            MAx_time = getArguments().getInt("MAx_time");
        }
        // The picker opens at the current hour and minute and uses 24-hour mode when the device
        // does.
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), TimePickerDialog.THEME_HOLO_LIGHT, this, hour, minute,
                DateFormat.is24HourFormat(getActivity()));
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        // Do something with the time chosen by the user
        Calendar c = Calendar.getInstance();
        // Both views are looked up in the hosting activity, so its layout must contain them.
        TextView timeTxt = Objects.requireNonNull(getActivity()).findViewById(R.id.deliveryTimeTxt);
        TextView dateTxt = Objects.requireNonNull(getActivity()).findViewById(R.id.deliveryDateTxt);
        String DateTxtDate = dateTxt.getText().toString();
        Locale locale = new Locale("en", "US");
        SimpleDateFormat destFormat = new SimpleDateFormat("yyyy-MM-dd",locale);
        try {
            // Parsing gives midnight of the chosen day; empty or malformed text throws
            // ParseException, which is caught below, and the time field is left untouched.
            Date chosenDay = destFormat.parse(DateTxtDate);
            // compareTo gives 1 when now is after the chosen day's midnight, so today or an
            // earlier day takes this branch; a later day gives -1 and goes to the final else.
            if ("1".equals(new Date().compareTo(chosenDay) + "")) {
                if (hourOfDay < c.get(Calendar.HOUR_OF_DAY)) {
                    DialogManager.showErrorDialog(getActivity(), getString(R.string.correct_time));
                    timeTxt.setText("");
                } else if (hourOfDay == c.get(Calendar.HOUR_OF_DAY)) {
                    if (minute < c.get(Calendar.MINUTE)) {
                        DialogManager.showErrorDialog(getActivity(), getString(R.string.correct_time));
                        timeTxt.setText("");
                    } else {
                        // "Now" is the moment c was taken, so the current minute itself is not
                        // counted as past.
                        Calendar now = (Calendar) c.clone();
                        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        c.set(Calendar.MINUTE, minute);
                        if (c.getTimeInMillis() >= now.getTimeInMillis()) {

                            // Minimum Min For delivery
                            Long leadMillis = (long) (MAx_time * 60 * 1000);
                            Long Time_Now = now.getTimeInMillis();
                            // Example: now 10:20 with a 30-minute lead needs 10:50 or later; 10:40
                            // passes the past check but fails here, so nothing is written and no
                            // dialog appears.
                            if (c.getTimeInMillis() >= (Time_Now + leadMillis)) {
                                // careat New Date

                                int hours = hourOfDay % 12;
                                // 12-hour label: hour 0 becomes 12 AM and hour 13 becomes 01 PM.
                                // SetTimeHelf then replaces this text with its own format and also
                                // sets the tag.
                                String datetime = String.format("%02d:%02d %s",
                                        hours == 0 ? 12 : hours,
                                        minute,
                                        hourOfDay < 12 ? "AM" : "PM");
                                timeTxt.setText(datetime);
                                SetTimeHelf(hourOfDay + ":" + minute, timeTxt);
                            }
                        } else {
                            DialogManager.showErrorDialog(getActivity(), getString(R.string.error_time));
                            timeTxt.setText("");
                        }
                    }


                } else {

                    Calendar now = Calendar.getInstance();
                    c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                    c.set(Calendar.MINUTE, minute);
                    // Minimum Min For delivery
                    Long leadMillis = (long) (MAx_time * 60 * 1000);
                    // Example: now 10:50 with a 30-minute lead; choosing 11:10 is before 11:20, so
                    // the field stays as it was.
                    if (c.getTimeInMillis() >= (now.getTimeInMillis() + leadMillis)) {
                        // careat New Date

                        int hours = hourOfDay % 12;
                        String datetime = String.format("%02d:%02d %s",
                                hours == 0 ? 12 : hours,
                                minute,
                                hourOfDay < 12 ? "AM" : "PM");
                        timeTxt.setText(datetime);
                        SetTimeHelf(hourOfDay + ":" + minute, timeTxt);
                    }
                }
            } else {

                Long deadline = System.currentTimeMillis() + (MAx_time * 60 * 1000);


                c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                c.set(Calendar.MINUTE, minute);
                // Uses the same en-US locale as dateTimeFormat, so the AM/PM marker parses back.
                SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a",locale);
                // Only the time part of c is used; for example, hour 14 and minute 5 give "02:05
                // PM".
                String strDate = formatter.format(c.getTimeInMillis());
                String TimeEntry = dateTxt.getText().toString() + " " + strDate;

                SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm a",locale);
                // Joining the date text with that time and parsing with the matching pattern gives
                // the chosen day at the chosen minute.
                Date chosenTime = dateTimeFormat.parse(TimeEntry);

                // A time before the deadline is ignored silently, as in the lead-time cases above.
                if (chosenTime.getTime() >= deadline) {
                    int hours = hourOfDay % 12;
                    String datetime = String.format("%02d:%02d %s",
                            hours == 0 ? 12 : hours,
                            minute,
                            hourOfDay < 12 ? "AM" : "PM");
                    timeTxt.setText(datetime);
                    SetTimeHelf(hourOfDay + ":" + minute, timeTxt);

                }
            }


        } catch (ParseException e) {
            e.printStackTrace();
        }


    }

    /**
     * Static helper: formats epoch milliseconds as day-month-year, three spaces, then 12-hour time
     * with AM/PM, in the default locale.
     */
    public static String getDateChat(long milliSeconds) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(milliSeconds);

        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy   hh:mm a");
        System.out.println(c.getTime());
        return formatter.format(c.getTime());
    }

    /**
     * Takes 24-hour "H:mm" text, for example "14:5". The visible text becomes "02:05 PM" in the
     * default locale, and the tag becomes "14:05:00" in en-US. On a parse failure nothing changes.
     */
    public void SetTimeHelf(String time, TextView timeTxt) {
        try {
            Locale locale = new Locale("en", "US");
            SimpleDateFormat parser = new SimpleDateFormat("H:mm",locale);
            Date date = parser.parse(time);
            System.out.println(date);
            SimpleDateFormat formatter = new SimpleDateFormat("hh:mm a");
            String dateString = formatter.format(date);
            timeTxt.setTag(new SimpleDateFormat("HH:mm",locale).format(date) + ":00");

            timeTxt.setText(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }
    /**
     * Parses "H:mm" and returns it as "HH:mm a", so "14:05" becomes "14:05 PM". It logs the 0-11
     * hour form and returns an empty string when parsing fails.
     */
    public String FristTimeHelf(String time_to_check) {
        String dateString="";
        try {
            SimpleDateFormat parser = new SimpleDateFormat("H:mm");
            Date date = parser.parse(time_to_check);
            System.out.println(date);
            Log.e("SimpleDateFormat", " " + new SimpleDateFormat("K:mm").format(date));
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm a");
            dateString = formatter.format(date);
            return dateString;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }
}
