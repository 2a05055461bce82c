/*
 * Shows the app's dialogs, from plain message boxes to form, filter, rating and gallery dialogs,
 * and hands what the user picked or typed back through callback interfaces. The first five methods
 * use AlertDialog.Builder buttons and widen the message's line spacing. Most of the others inflate
 * a layout, create the dialog without showing it, clear the window background, wire the layout's
 * clickable views, and call show() only at the end, after an isFinishing check and inside a catch
 * for BadTokenException. Per-dialog state that listeners change, such as a chosen city, a rating
 * tag or a gallery position, lives in one-element arrays captured by those listeners. No state is
 * shared between calls.
 */
package app.renbero.Manager;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.renbero.CallBack.FilterCallback;
import app.renbero.CallBack.InstallCallback;
import app.renbero.CallBack.InstallTwoStringCallback;
import app.renbero.CallBack.InstallTwoValueCallback;
import app.renbero.CallBack.WithDrawCallback;
import app.renbero.Hellper.InstallPreference;
import app.renbero.Hellper.OnSwipeTouchListener;
import app.renbero.Models.Install.City;
import app.renbero.Models.Install.InstallClass;
import app.renbero.Models.Media;
import app.renbero.Models.Portfolio;
import app.renbero.R;
import app.renbero.Ui.Activities.YoutubeActivity;
import app.renbero.Ui.Adapters.AdapterList;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields. Each method builds a new dialog on every call, and that dialog lives only as long
 * as the listeners and the caller's callback keep it.
 */
public class DialogManager {


    /**
     * Takes any Context and checks only for null. The Activity overloads below also skip
     * activities that are finishing. Title and OK label come from string resources, and OK only
     * dismisses.
     */
    public static void showErrorDialog(Context context, String error) {
        if (context != null) {
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.error))
                    .setMessage(error)
                    .setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }).show();
            // The lookup must run after show(), because an AlertDialog's content views are only
            // created once it is shown. Before that, findViewById returns null.
            TextView messageView = alertDialog.findViewById(android.R.id.message);
            // findViewById can return null when the dialog has no message view, so the spacing is
            // applied only when the view is found.
            if (messageView != null) {
                // Arguments are extra pixels, then a multiplier, so each line is 1.5 times its
                // normal height and gets no added pixels.
                messageView.setLineSpacing(0.0F, 1.5f);
            }
        }
    }

    /**
     * The caller's listener runs on OK. Builder buttons dismiss the dialog after their listener,
     * so the listener does not have to close it. A null listener gives a button that only closes.
     */
    public static void showErrorDialog(Activity context, String error, DialogInterface.OnClickListener onClickListener) {
        if (context != null && !context.isFinishing()) {
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle(R.string.error)
                    .setMessage(error)
                    .setPositiveButton(R.string.ok, onClickListener)
                    .show();
            TextView messageView = alertDialog.findViewById(android.R.id.message);
            if (messageView != null) {
                messageView.setLineSpacing(0.0F, 1.5f);
            }
        }
    }

    /**
     * Uses the LLDialog theme. The third argument is shown as the message body, and Confirm and
     * Cancel each call their own listener.
     */
    public static void showSuccessDialog(Activity context, String title, String error, DialogInterface.OnClickListener onClickListener, DialogInterface.OnClickListener cancelClickListener) {
        if (context != null && !context.isFinishing()) {
            AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.LLDialog)
                    .setTitle(title)
                    .setMessage(error)
                    .setPositiveButton(context.getString(R.string.confirm), onClickListener)
                    .setNegativeButton(context.getString(R.string.cancel), cancelClickListener)
                    .show();
            TextView messageView = alertDialog.findViewById(android.R.id.message);
            if (messageView != null) {
                messageView.setLineSpacing(0.0F, 1.5f);
            }
        }
    }


    /**
     * One Close button that runs the caller's listener. The title is passed in instead of being
     * taken from resources.
     */
    public static void showDescriptionDialog(Activity context, String title, String error, DialogInterface.OnClickListener onClickListener) {
        if (context != null && !context.isFinishing()) {
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setMessage(error)
                    .setPositiveButton(context.getString(R.string.close), onClickListener)
                    .show();
            TextView messageView = alertDialog.findViewById(android.R.id.message);
            if (messageView != null) {
                messageView.setLineSpacing(0.0F, 1.5f);
            }
        }
    }

    /**
     * Same shape as the error overload, but with the Info title. The listener decides what happens
     * after OK.
     */
    public static void showSuccessDialog(Activity context, String error, DialogInterface.OnClickListener onClickListener) {
        if (context != null && !context.isFinishing()) {
            AlertDialog alertDialog = new AlertDialog.Builder(context)
                    .setTitle(context.getString(R.string.info))
                    .setMessage(error)
                    .setPositiveButton(context.getString(R.string.ok), onClickListener)
                    .show();
            TextView messageView = alertDialog.findViewById(android.R.id.message);
            if (messageView != null) {
                messageView.setLineSpacing(0.0F, 1.5f);
            }
        }
    }


    /**
     * title must not be null, because isEmpty() is called on it. The close view is the only
     * control wired here, and no callback reports the close. Back or an outside tap can also
     * dismiss, since the dialog keeps the default cancelable setting.
     */
    public static void showCustomErrorDialog(Activity context, String title, String error) {

        // With a null parent the inflated root's XML layout params are not applied. The dialog
        // window gives the view its size.
        View dialoglayout = context.getLayoutInflater().inflate(R.layout.dialog_custom_error_layout, null);

        // create() rather than show(), so views and listeners can be set up before the window
        // appears. show() is called only at the end, when the activity is still alive.
        final AlertDialog alertDialogBuilder = new AlertDialog.Builder(context, R.style.LLDialog).create();

        // A transparent window background leaves only what the inflated layout draws, without the
        // default dialog panel behind it.
        alertDialogBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialogBuilder.setView(dialoglayout);

        TextView head = dialoglayout.findViewById(R.id.text_title_error_dialog);
        TextView body = dialoglayout.findViewById(R.id.text_body_error_dialog);
        TextView backTxt = dialoglayout.findViewById(R.id.close_dialog);

        backTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogBuilder.dismiss();
            }
        });

        // An empty title keeps whatever text the layout already gives the title view. A non-empty
        // one replaces it.
        if (!title.isEmpty()) {
            head.setText(title);
        }
        body.setText(error);

        // show() throws BadTokenException when the activity's window token is no longer valid.
        // Catching it means the call simply shows nothing in that case.
        if (!context.isFinishing() && context != null) {
            try {
                alertDialogBuilder.show();
            } catch (WindowManager.BadTokenException e) {
            }
        }


    }

    /**
     * Accept reports "yes" and then dismisses. Close only dismisses and calls nothing, so a caller
     * that needs to react to a decline gets no signal. The accept label is the yes argument.
     */
    public static void showTwoActionDialog(Activity context, String title, String error, String yes, final InstallCallback installCallback) {

        View dialoglayout = context.getLayoutInflater().inflate(R.layout.dialog_two_action_layout, null);

        final AlertDialog alertDialogBuilder = new AlertDialog.Builder(context).create();

        alertDialogBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialogBuilder.setView(dialoglayout);

        TextView head = dialoglayout.findViewById(R.id.text_title_error_dialog);
        TextView body = dialoglayout.findViewById(R.id.text_body_error_dialog);
        TextView backTxt = dialoglayout.findViewById(R.id.close_dialog);
        TextView accept = dialoglayout.findViewById(R.id.accept_dialog);
        accept.setText(yes);
        // Forces the accept label to white, whatever colour the layout gives it.
        accept.setTextColor(context.getResources().getColor(R.color.white));

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback runs while the dialog is still on screen, and dismiss follows right
                // after.
                installCallback.onStatusDone("yes");
                alertDialogBuilder.dismiss();
            }
        });
        backTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogBuilder.dismiss();
            }
        });

        if (!title.isEmpty()) {
            head.setText(title);
        }
        body.setText(error);

        if (!context.isFinishing() && context != null) {
            try {
                alertDialogBuilder.show();
            } catch (WindowManager.BadTokenException e) {
            }
        }


    }

    /**
     * Asks for a payment type through three tappable card images. The close view acts as the
     * confirm button and stays open until one image has been picked.
     */
    public static void showSelectTypePayDialog(Activity context, InstallTwoStringCallback installCallback) {

        View dialoglayout = context.getLayoutInflater().inflate(R.layout.dialog_type_pay_layout, null);

        final AlertDialog alertDialogBuilder = new AlertDialog.Builder(context).create();

        alertDialogBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialogBuilder.setView(dialoglayout);

        TextView accept = dialoglayout.findViewById(R.id.close_dialog);
        ImageView img_visa = dialoglayout.findViewById(R.id.img_visa);
        ImageView img_mada = dialoglayout.findViewById(R.id.img_mada);
        ImageView img_master = dialoglayout.findViewById(R.id.img_master);
        TextView text_hint_select_type = dialoglayout.findViewById(R.id.text_hint_select_type);

        // Holds the chosen type code as an array so the lambdas can change it. 0 means nothing
        // picked yet.
        final int[] TypeSelect = {0};

        // Each tap stores its code and sets the selected state on its own image only, so the other
        // two images show as unselected.
        img_visa.setOnClickListener(view -> {
            TypeSelect[0] = 1;
            img_visa.setSelected(true);
            img_master.setSelected(false);
            img_mada.setSelected(false);
        });
        img_master.setOnClickListener(view -> {
            TypeSelect[0] = 1;
            img_visa.setSelected(false);
            img_master.setSelected(true);
            img_mada.setSelected(false);
        });
        img_mada.setOnClickListener(view -> {
            TypeSelect[0] = 2;
            img_visa.setSelected(false);
            img_master.setSelected(false);
            img_mada.setSelected(true);
        });
        FontManager.applyFont(context, dialoglayout);

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no pick the error is set on the hint text and the dialog stays open.
                // Nothing is sent.
                if (TypeSelect[0] == 0) {
                    text_hint_select_type.setError("" + context.getResources().getString(R.string.required_field));
                    text_hint_select_type.requestFocus();
                    return;
                } else {
                    // The first value is always "0" and the second is the type code as text. For
                    // example, tapping mada and then confirming sends ("0", "2").
                    installCallback.onStatusDone("0", TypeSelect[0] + "");
                    alertDialogBuilder.dismiss();
                }


            }
        });


        if (!context.isFinishing() && context != null) {
            try {
                alertDialogBuilder.show();
            } catch (WindowManager.BadTokenException e) {
            }
        }


    }

    /**
     * Cancel-or-reject form. The reason field must hold non-blank text before accept sends it.
     * Close dismisses without a callback.
     */
    public static void showRejectCancelOrderDialog(Activity context, String title, String error, String yes, final InstallCallback installCallback) {

        View dialoglayout = context.getLayoutInflater().inflate(R.layout.dialog_cancel_order_layout, null);

        final AlertDialog alertDialogBuilder = new AlertDialog.Builder(context).create();

        alertDialogBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialogBuilder.setView(dialoglayout);

        TextView head = dialoglayout.findViewById(R.id.text_title_error_dialog);
        TextView body = dialoglayout.findViewById(R.id.text_body_error_dialog);
        TextView backTxt = dialoglayout.findViewById(R.id.close_dialog);
        TextView accept = dialoglayout.findViewById(R.id.accept_dialog);
        TextView editText_reason = dialoglayout.findViewById(R.id.editText_reason);
        accept.setText(yes);
        accept.setTextColor(context.getResources().getColor(R.color.white));

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trimming first means a reason made only of spaces counts as empty and is
                // refused.
                if (TextUtils.isEmpty(editText_reason.getText().toString().trim())) {
                    editText_reason.setError("" + context.getResources().getString(R.string.required_field));
                    editText_reason.requestFocus();
                    return;
                } else {
                    // The callback gets the trimmed reason, so surrounding spaces never reach the
                    // caller.
                    installCallback.onStatusDone(editText_reason.getText().toString().trim());
                    alertDialogBuilder.dismiss();
                }


            }
        });
        backTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogBuilder.dismiss();
            }
        });

        if (!title.isEmpty()) {
            head.setText(title);
        }
        body.setText(error);

        if (!context.isFinishing() && context != null) {
            try {
                alertDialogBuilder.show();
            } catch (WindowManager.BadTokenException e) {
            }
        }


    }

    /**
     * Filter form with a city spinner and five mutually exclusive checkboxes. Accept sends
     * (cityId, tag of the checked box, false). Close sends (0, 0, true), so the third value tells
     * a cancel apart from a real filter.
     */
    public static void showFilterSearchDialog(Activity context, final FilterCallback installCallback) {

        View dialoglayout = context.getLayoutInflater().inflate(R.layout.dialog_filter_search_layout, null);

        final AlertDialog alertDialogBuilder = new AlertDialog.Builder(context, R.style.LLDialog).create();

        alertDialogBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialogBuilder.setView(dialoglayout);

        TextView head = dialoglayout.findViewById(R.id.text_title_error_dialog);
        TextView body = dialoglayout.findViewById(R.id.text_body_error_dialog);
        TextView backTxt = dialoglayout.findViewById(R.id.close_dialog);
        TextView accept = dialoglayout.findViewById(R.id.accept_dialog);
        accept.setTextColor(context.getResources().getColor(R.color.white));

        Spinner spinner_city = dialoglayout.findViewById(R.id.spinner_city);

        // 0 is the "no city" id, and it is also the id given to the placeholder entry added below.
        final int[] cityId = {0};
        // Cities come only from the first country in the stored install data. No other country is
        // read.
        InstallClass installClass = InstallPreference.GetInstall(context);
        List<City> cityList = new ArrayList<>();
        // Each link in the chain is checked, so a missing install, country list, country or city
        // list leaves cityList empty. The spinner then offers only the placeholder.
        if (installClass != null && installClass.getCountries() != null && installClass.getCountries().size() > 0 && installClass.getCountries().get(0).getCities() != null) {
            cityList = installClass.getCountries().get(0).getCities();
        }
        // The placeholder sits at position 0, so spinner position i matches index i of
        // finalCityList. The selection listener depends on this.
        cityList.add(0, new City(0, context.getString(R.string.SelectCity)));
        // A final copy is needed because the anonymous listener can only capture effectively final
        // locals.
        List<City> finalCityList = cityList;
        spinner_city.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the placeholder and is not copied. Picking it again after a real
                // city leaves cityId holding the last real city's id; it stays 0 only if no city
                // was ever chosen.
                if (i != 0) {
                    cityId[0] = finalCityList.get(i).getId();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // ArrayAdapter shows each City through its toString().
        ArrayAdapter<City> dataAdapter = new ArrayAdapter<City>(context, android.R.layout.simple_spinner_item, cityList);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_city.setAdapter(dataAdapter);


        CheckBox checkbox_1 = dialoglayout.findViewById(R.id.checkbox_1);
        CheckBox checkbox_2 = dialoglayout.findViewById(R.id.checkbox_2);
        CheckBox checkbox_3 = dialoglayout.findViewById(R.id.checkbox_3);
        CheckBox checkbox_4 = dialoglayout.findViewById(R.id.checkbox_4);
        CheckBox checkbox_5 = dialoglayout.findViewById(R.id.checkbox_5);

        // Box n sits at index n-1. SetCheckedToView depends on this order to map a selection
        // number to a box.
        List<CheckBox> checkBoxList = new ArrayList<>();
        checkBoxList.add(checkbox_1);
        checkBoxList.add(checkbox_2);
        checkBoxList.add(checkbox_3);
        checkBoxList.add(checkbox_4);
        checkBoxList.add(checkbox_5);

        // Starts at "5", so accepting without ticking any box sends filterType 5.
        final String[] rating = {"5"};
        // Only a change to checked does anything. The setChecked(false) calls that
        // SetCheckedToView makes on the other boxes arrive here with false and are ignored, so the
        // listeners do not feed back into each other.
        checkbox_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rating[0] = SetCheckedToView(checkBoxList, 1);
                }

            }
        });
        checkbox_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rating[0] = SetCheckedToView(checkBoxList, 2);
                }

            }
        });
        checkbox_3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rating[0] = SetCheckedToView(checkBoxList, 3);
                }

            }
        });
        checkbox_4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rating[0] = SetCheckedToView(checkBoxList, 4);
                }

            }
        });
        checkbox_5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rating[0] = SetCheckedToView(checkBoxList, 5);
                }

            }
        });

        /// تنفيذ الزر
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Parses the tag of the checked box. A tag that is not an integer would throw
                // NumberFormatException here.
                int filterType = Integer.parseInt(rating[0]);
                // false marks a real filter request, as opposed to the close path below.
                installCallback.onStatusDone(cityId[0], filterType, false);
                alertDialogBuilder.dismiss();

            }
        });
        backTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends zeros and true so the caller can tell the dialog was closed without
                // filtering.
                installCallback.onStatusDone(0, 0, true);
                alertDialogBuilder.dismiss();
            }
        });


        if (!context.isFinishing() && context != null) {
            try {
                alertDialogBuilder.show();
            } catch (WindowManager.BadTokenException e) {
            }
        }


    }

    /**
     * Leaves only the box at 1-based position selected checked and returns that box's tag as text.
     * i is increased inside the test, so it runs 1 to size while index i-1 reaches each box. For
     * example, with selected 3, boxes 1 and 2 are unchecked, box 3 is checked and gives its tag,
     * and boxes 4 and 5 are unchecked. A selected value outside 1..size unchecks every box and
     * returns "1".
     */
    private static String SetCheckedToView(List<CheckBox> checkBoxList, int selected) {
        String res = "1";
        int i = 0;
        while (i < checkBoxList.size()) {
            if (++i == selected) {
                checkBoxList.get(i - 1).setChecked(true);
                // getTag() must be set on each box. A box with no tag would throw here.
                res = checkBoxList.get(i - 1).getTag().toString();
            } else {
                checkBoxList.get(i - 1).setChecked(false);
            }

        }
        return res;
    }


    /**
     * Video upload form with a link field and a name field, both required. Close dismisses with no
     * callback.
     */
    public static void showUplodeVideoDialog(Activity context, final InstallTwoStringCallback installCallback) {

        View dialoglayout = context.getLayoutInflater().inflate(R.layout.dialog_uplode_video_layout, null);

        final AlertDialog alertDialogBuilder = new AlertDialog.Builder(context).create();

        alertDialogBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialogBuilder.setView(dialoglayout);

        TextView backTxt = dialoglayout.findViewById(R.id.close_dialog);
        TextView accept = dialoglayout.findViewById(R.id.accept_dialog);
        EditText edit_video_path = dialoglayout.findViewById(R.id.edit_video_path);
        EditText edit_name = dialoglayout.findViewById(R.id.edit_name);
        accept.setTextColor(context.getResources().getColor(R.color.white));

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The text is not trimmed, so a field holding only spaces passes this check. Only
                // the first empty field is marked.
                if (TextUtils.isEmpty(edit_video_path.getText().toString())) {
                    edit_video_path.requestFocus();
                    edit_video_path.setError(context.getResources().getString(R.string.required_field));
                } else if (TextUtils.isEmpty(edit_name.getText().toString())) {
                    edit_name.requestFocus();
                    edit_name.setError(context.getResources().getString(R.string.required_field));
                } else {
                    // Both values are passed as typed, without trimming.
                    installCallback.onStatusDone(edit_video_path.getText().toString(), edit_name.getText().toString());
                    alertDialogBuilder.dismiss();
                }

            }
        });
        backTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogBuilder.dismiss();
            }
        });


        if (!context.isFinishing() && context != null) {
            try {
                alertDialogBuilder.show();
            } catch (WindowManager.BadTokenException e) {
            }
        }


    }

    /**
     * Reuses the video layout for an image upload. The link field and its label are hidden and the
     * title is replaced, which leaves only the name field.
     */
    public static void showUplodeImageDialog(Activity context, final InstallCallback installCallback) {

        View dialoglayout = context.getLayoutInflater().inflate(R.layout.dialog_uplode_video_layout, null);

        final AlertDialog alertDialogBuilder = new AlertDialog.Builder(context).create();

        alertDialogBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialogBuilder.setView(dialoglayout);

        TextView backTxt = dialoglayout.findViewById(R.id.close_dialog);
        TextView accept = dialoglayout.findViewById(R.id.accept_dialog);
        EditText edit_video_path = dialoglayout.findViewById(R.id.edit_video_path);
        edit_video_path.setVisibility(View.GONE);
        TextView table_video_path = dialoglayout.findViewById(R.id.table_video_path);
        table_video_path.setVisibility(View.GONE);
        TextView text_title_dialog = dialoglayout.findViewById(R.id.text_title_dialog);
        text_title_dialog.setText("" + context.getResources().getString(R.string.Uplode_Portfolio));
        EditText edit_name = dialoglayout.findViewById(R.id.edit_name);
        accept.setTextColor(context.getResources().getColor(R.color.white));

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the name is checked here, since the link field is hidden.
                if (TextUtils.isEmpty(edit_name.getText().toString())) {
                    edit_name.requestFocus();
                    edit_name.setError(context.getResources().getString(R.string.required_field));
                } else {
                    // Sends the name untrimmed. The callback carries no image data.
                    installCallback.onStatusDone(edit_name.getText().toString());
                    alertDialogBuilder.dismiss();
                }

            }
        });
        backTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogBuilder.dismiss();
            }
        });


        if (!context.isFinishing() && context != null) {
            try {
                alertDialogBuilder.show();
            } catch (WindowManager.BadTokenException e) {
            }
        }


    }


    // Change Status
    public static void showChangeStatusStoreDialog(Activity context, String title, String error, String btnName, final InstallCallback installCallback) {

        // Same two-action layout as showTwoActionDialog, but close reports "no", so the caller
        // always hears either "yes" or "no".
        View dialoglayout = context.getLayoutInflater().inflate(R.layout.dialog_two_action_layout, null);

        final AlertDialog alertDialogBuilder = new AlertDialog.Builder(context).create();

        alertDialogBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialogBuilder.setView(dialoglayout);

        TextView head = dialoglayout.findViewById(R.id.text_title_error_dialog);
        TextView body = dialoglayout.findViewById(R.id.text_body_error_dialog);
        TextView backTxt = dialoglayout.findViewById(R.id.close_dialog);
        TextView accept = dialoglayout.findViewById(R.id.accept_dialog);
        accept.setText(btnName);
        // Colours the accept label with the primary colour, where showTwoActionDialog uses white.
        accept.setTextColor(context.getResources().getColor(R.color.colorPrimary));

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installCallback.onStatusDone("yes");
                alertDialogBuilder.dismiss();
            }
        });
        backTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                installCallback.onStatusDone("no");
                alertDialogBuilder.dismiss();
            }
        });

        if (!title.isEmpty()) {
            head.setText(title);
        }
        body.setText(error);
        if (!context.isFinishing() && context != null) {
            try {
                alertDialogBuilder.show();
                // Set after show() and still honoured, so back presses and outside taps no longer
                // close it. Only the two buttons end the dialog.
                alertDialogBuilder.setCancelable(false);
            } catch (WindowManager.BadTokenException e) {
            }
        }


    }


    /**
     * Error dialog that must be closed through its button. The close view dismisses and then
     * reports "Close".
     */
    public static void showCustomErrorDialogNotCancel(Activity context, String title, String error, final InstallCallback installCallback) {

        View dialoglayout = context.getLayoutInflater().inflate(R.layout.dialog_custom_error_layout, null);

        final AlertDialog alertDialogBuilder = new AlertDialog.Builder(context).create();

        alertDialogBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialogBuilder.setView(dialoglayout);

        TextView head = dialoglayout.findViewById(R.id.text_title_error_dialog);
        TextView body = dialoglayout.findViewById(R.id.text_body_error_dialog);
        TextView backTxt = dialoglayout.findViewById(R.id.close_dialog);

        backTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogBuilder.dismiss();
                installCallback.onStatusDone("Close");
            }
        });

        if (!title.isEmpty()) {
            head.setText(title);
        }
        body.setText(error);

        if (!context.isFinishing() && context != null) {
            try {
                // Set before show(), so from its first frame the dialog cannot be closed by back
                // or an outside tap.
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.show();
            } catch (WindowManager.BadTokenException e) {
            }
        }


    }


    /**
     * Shows one image from a URI or URL. Tapping the image closes the dialog, and no callback is
     * called.
     */
    public static void showImage(Activity context, String imageUri) {

        View dialoglayout = context.getLayoutInflater().inflate(R.layout.dialog_view_image_layout, null);

        final AlertDialog alertDialogBuilder = new AlertDialog.Builder(context).create();

        alertDialogBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialogBuilder.setView(dialoglayout);

        ImageView imageView = dialoglayout.findViewById(R.id.imageView);

        // Glide.with(activity) ties the load to the activity's lifecycle, and the image is set
        // once the load finishes.
        Glide.with(context).load(imageUri).into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogBuilder.dismiss();
            }
        });

        if (!context.isFinishing() && context != null) {
            try {
                alertDialogBuilder.show();
            } catch (WindowManager.BadTokenException e) {
            }
        }
    }

    /**
     * Gallery over mediaList starting at index. index must be within the list, and the list must be
     * non-empty, or get() throws before anything is shown.
     */
    public static void showImage(Activity context, List<Media> mediaList, int index) {

        View dialoglayout = context.getLayoutInflater().inflate(R.layout.dialog_view_image_layout, null);

        final AlertDialog alertDialogBuilder = new AlertDialog.Builder(context).create();

        alertDialogBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // Current gallery index, kept in an array so both arrow lambdas can change it.
        int[] pos = {index};
        alertDialogBuilder.setView(dialoglayout);
        ImageView imageView = dialoglayout.findViewById(R.id.imageView);
        ImageView img_start = dialoglayout.findViewById(R.id.img_start);
        ImageView img_end = dialoglayout.findViewById(R.id.img_end);
        RelativeLayout layout_option = dialoglayout.findViewById(R.id.layout_option);
        // Shows the arrow bar. The single-image showImage leaves it as the layout defines it.
        layout_option.setVisibility(View.VISIBLE);

        // Moves forward and wraps past the last item to the first. With 3 items, taps go 0, 1, 2,
        // 0.
        img_start.setOnClickListener(view -> {
            if (mediaList.size() - 1 > pos[0]) {
                pos[0] = pos[0] + 1;
                String image_ = mediaList.get(pos[0]).getFile();
                Glide.with(context).load(image_).into(imageView);

            } else {
                pos[0] = 0;
                String image_ = mediaList.get(pos[0]).getFile();
                Glide.with(context).load(image_).into(imageView);

            }
        });
        // Moves back and wraps from the first item to the last. With 3 items and pos 0, one tap
        // goes to 2.
        img_end.setOnClickListener(view -> {
            if (pos[0] > 0) {
                pos[0] = pos[0] - 1;
                String image_ = mediaList.get(pos[0]).getFile();
                Glide.with(context).load(image_).into(imageView);

            } else {
                pos[0] = mediaList.size() - 1;
                String image_ = mediaList.get(pos[0]).getFile();
                Glide.with(context).load(image_).into(imageView);
            }
        });
        // Loads the starting item after the listeners are set. Both arrows change pos, while index
        // is read only here.
        String image_ = mediaList.get(index).getFile();
        Glide.with(context).load(image_).into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogBuilder.dismiss();
            }
        });

        if (!context.isFinishing() && context != null) {
            try {
                alertDialogBuilder.show();
            } catch (WindowManager.BadTokenException e) {
            }
        }
    }

    /**
     * A DialogImageClickListener's click: opens the portfolio gallery at the first of its ids.
     */
    static void onImagePortfolioClicked(List items, int[] ids, Activity activity, ImageView imageView, ImageView secondImageView, View view) {
        // Reads only ids[0] and the activity. items must hold Portfolio objects, because the
        // gallery casts each one it shows.
        showImagePortfolio(activity, items, ids[0]);
    }

    /**
     * Portfolio gallery. Entries whose media contains "youtu" show a thumbnail through
     * RootManager.SetImageYoutube, and all others load through Glide. The play button appears only
     * when a YouTube entry has type 2, and tapping the image closes the dialog.
     */
    public static void showImagePortfolio(Activity context, List<Portfolio> portfolioList, int index) {

        View dialoglayout = context.getLayoutInflater().inflate(R.layout.dialog_view_image_layout, null);

        final AlertDialog alertDialogBuilder = new AlertDialog.Builder(context).create();

        alertDialogBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        int[] pos = {index};
        alertDialogBuilder.setView(dialoglayout);
        ImageView imageView = dialoglayout.findViewById(R.id.imageView);
        ImageView img_start = dialoglayout.findViewById(R.id.img_start);
        ImageView img_end = dialoglayout.findViewById(R.id.img_end);
        RelativeLayout layout_option = dialoglayout.findViewById(R.id.layout_option);
        ImageView image_paly_tube = dialoglayout.findViewById(R.id.image_paly_tube);
        // Hidden at first and shown again only when the current entry is a YouTube link of type 2.
        image_paly_tube.setVisibility(View.GONE);
        layout_option.setVisibility(View.VISIBLE);

        // Same forward wrap as the media gallery. Every step sets the play button again, so it
        // never carries over from the entry before.
        img_start.setOnClickListener(view -> {
            if (portfolioList.size() - 1 > pos[0]) {
                pos[0] = pos[0] + 1;
                String image_ = portfolioList.get(pos[0]).getMedia();
                // "youtube" contains "youtu", so any media string with "youtu" in it takes the
                // YouTube path.
                if (image_.contains("youtube") || image_.contains("youtu")) {
                    RootManager.SetImageYoutube(context, image_, imageView);
                    if (portfolioList.get(pos[0]).getType() == 2) {
                        image_paly_tube.setVisibility(View.VISIBLE);
                    } else {
                        image_paly_tube.setVisibility(View.GONE);
                    }
                } else {
                    image_paly_tube.setVisibility(View.GONE);
                    Glide.with(context).load(image_).into(imageView);

                }
            } else {
                pos[0] = 0;
                String image_ = portfolioList.get(pos[0]).getMedia();
                if (image_.contains("youtube") || image_.contains("youtu")) {
                    RootManager.SetImageYoutube(context, image_, imageView);
                    if (portfolioList.get(pos[0]).getType() == 2) {
                        image_paly_tube.setVisibility(View.VISIBLE);
                    } else {
                        image_paly_tube.setVisibility(View.GONE);
                    }
                } else {
                    image_paly_tube.setVisibility(View.GONE);
                    Glide.with(context).load(image_).into(imageView);

                }

            }
        });
        img_end.setOnClickListener(view -> {
            if (pos[0] > 0) {
                pos[0] = pos[0] - 1;
                String image_ = portfolioList.get(pos[0]).getMedia();
                if (image_.contains("youtube") || image_.contains("youtu")) {
                    RootManager.SetImageYoutube(context, image_, imageView);
                    if (portfolioList.get(pos[0]).getType() == 2) {
                        image_paly_tube.setVisibility(View.VISIBLE);
                    } else {
                        image_paly_tube.setVisibility(View.GONE);
                    }
                } else {
                    image_paly_tube.setVisibility(View.GONE);
                    Glide.with(context).load(image_).into(imageView);

                }


            } else {
                pos[0] = portfolioList.size() - 1;
                String image_ = portfolioList.get(pos[0]).getMedia();
                if (image_.contains("youtube") || image_.contains("youtu")) {
                    RootManager.SetImageYoutube(context, image_, imageView);
                    if (portfolioList.get(pos[0]).getType() == 2) {
                        image_paly_tube.setVisibility(View.VISIBLE);
                    } else {
                        image_paly_tube.setVisibility(View.GONE);
                    }
                } else {
                    image_paly_tube.setVisibility(View.GONE);
                    Glide.with(context).load(image_).into(imageView);

                }

            }
        });
        // Starting entry. pos[0] still equals index here, so both reads point at the same item.
        String image_ = portfolioList.get(index).getMedia();
        if (image_.contains("youtube") || image_.contains("youtu")) {
            if (portfolioList.get(pos[0]).getType() == 2) {
                image_paly_tube.setVisibility(View.VISIBLE);
            } else {
                image_paly_tube.setVisibility(View.GONE);
            }
            RootManager.SetImageYoutube(context, image_, imageView);
        } else {
            image_paly_tube.setVisibility(View.GONE);
            Glide.with(context).load(image_).into(imageView);

        }

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogBuilder.dismiss();
            }
        });
        // The video id is taken from the current entry's media. When it is null the tap does
        // nothing. Otherwise the player opens with the whole list and the current position, and
        // the gallery stays open behind it.
        image_paly_tube.setOnClickListener(view -> {
            String video_id = RootManager.GetIDYoutubeNew(portfolioList.get(pos[0]).getMedia());
            if (video_id != null) {
                image_paly_tube.setVisibility(View.VISIBLE);
                GoToYouTubeActivity(context, portfolioList, portfolioList.get(pos[0]).getDescription(), video_id, pos[0]);
            }

        });

        if (!context.isFinishing() && context != null) {
            try {
                alertDialogBuilder.show();
            } catch (WindowManager.BadTokenException e) {
            }
        }
    }

    /**
     * The player screen gets the video id, the position, the entry description as title and the
     * whole list as Gson JSON. The receiving activity has to read the same four keys.
     */
    private static void GoToYouTubeActivity(Context context, List<Portfolio> portfolioList, String description, String video_id, int pos) {

        Intent intent = new Intent(context, YoutubeActivity.class);
        Gson gson = new Gson();
        String strMediaList = gson.toJson(portfolioList);
        intent.putExtra("id_tube", video_id);
        intent.putExtra("str_media_list", strMediaList);
        intent.putExtra("pos", pos);
        intent.putExtra("title", description);
        context.startActivity(intent);

    }

    /**
     * Offline notice. Both buttons dismiss first, then report "close" or "retry". The dialog keeps
     * the default cancelable setting, so a back press closes it with no callback.
     */
    public static void InternetUnAvailableDialog(Activity context, String title, String error, InstallCallback installCallback) {


        View dialoglayout = context.getLayoutInflater().inflate(R.layout.dialog_no_internet_layout, null);

        final AlertDialog alertDialogBuilder = new AlertDialog.Builder(context).create();

        alertDialogBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialogBuilder.setView(dialoglayout);

        TextView head = dialoglayout.findViewById(R.id.text_title_error_dialog);
        TextView body = dialoglayout.findViewById(R.id.text_body_error_dialog);
        TextView closeTxt = dialoglayout.findViewById(R.id.close_dialog);
        TextView retryTxt = dialoglayout.findViewById(R.id.retry_dialog);

        closeTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogBuilder.dismiss();
                installCallback.onStatusDone("close");
            }
        });
        retryTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogBuilder.dismiss();
                installCallback.onStatusDone("retry");
            }
        });

        if (!title.isEmpty()) {
            head.setText(title);
        }
        body.setText(error);

        if (!context.isFinishing() && context != null) {
            try {
                alertDialogBuilder.show();
            } catch (WindowManager.BadTokenException e) {
            }
        }


    }


    /**
     * Logout prompt. Its buttons dismiss and report "Close" or "Exit". It is made cancelable
     * below, so back or an outside tap closes it without a report.
     */
    public static void showLogOutsDialogNotCancel(Activity context, String title, String error, final InstallCallback installCallback) {

        View dialoglayout = context.getLayoutInflater().inflate(R.layout.dialog_logout_layout, null);

        final AlertDialog alertDialogBuilder = new AlertDialog.Builder(context).create();

        alertDialogBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialogBuilder.setView(dialoglayout);

        TextView head = dialoglayout.findViewById(R.id.text_title_error_dialog);
        TextView body = dialoglayout.findViewById(R.id.text_body_error_dialog);
        TextView backTxt = dialoglayout.findViewById(R.id.close_dialog);
        TextView exitTxt = dialoglayout.findViewById(R.id.close_logout);
        // The exit label is set from resources, so the Exit string always replaces the layout's
        // text.
        exitTxt.setText(context.getResources().getText(R.string.Exit));

        backTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogBuilder.dismiss();
                installCallback.onStatusDone("Close");
            }
        });
        exitTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogBuilder.dismiss();
                installCallback.onStatusDone("Exit");
            }
        });

        if (!title.isEmpty()) {
            head.setText(title);
        }
        body.setText(error);

        if (!context.isFinishing() && context != null) {
            try {
                alertDialogBuilder.setCancelable(true);
                alertDialogBuilder.show();
            } catch (WindowManager.BadTokenException e) {
            }
        }

    }


    /**
     * Notification card pinned to the top. Tapping its body reports "open" and close reports
     * "Close". A swipe in the reading direction slides it away and dismisses it without any
     * callback.
     */
    public static void showCustomErrorDialogTop(Activity context, String title, String error, final InstallCallback installCallback) {

        View dialoglayout = context.getLayoutInflater().inflate(R.layout.dialog_notfication_layout, null);

        final AlertDialog alertDialogBuilder = new AlertDialog.Builder(context).create();

        alertDialogBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialogBuilder.setView(dialoglayout);

        TextView head = dialoglayout.findViewById(R.id.text_title_error_dialog);
        TextView body = dialoglayout.findViewById(R.id.text_body_error_dialog);
        TextView backTxt = dialoglayout.findViewById(R.id.close_dialog);
        LinearLayout layout_body = dialoglayout.findViewById(R.id.layout_body);
        layout_body.setOnClickListener(view -> {
            alertDialogBuilder.dismiss();
            installCallback.onStatusDone("open");
        });

        backTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogBuilder.dismiss();
                installCallback.onStatusDone("Close");
            }
        });

        // Swipe to dismiss, direction depends on the app language

        String lang = AppLanguage.getLanguage(context);
        // The swipe listener is on the root view, so a swipe anywhere on the card is caught.
        dialoglayout.setOnTouchListener(new OnSwipeTouchListener(context) {
            @Override
            public void onSwipeRight() {
                // Only English reacts to a right swipe. The card slides one width to the right
                // over 600 ms, then is hidden and dismissed once the animation ends.
                if (TextUtils.equals("en", lang)) {
                    dialoglayout.animate().translationXBy(dialoglayout.getWidth()).setDuration(600).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void
                        onAnimationEnd(Animator animation) {
                            dialoglayout.setVisibility(View.GONE);
                            alertDialogBuilder.dismiss();
                        }
                    });

                }

            }

            @Override
            public void onSwipeLeft() {
                // Only Arabic reacts to a left swipe, mirroring the English case. Other languages
                // have no swipe-to-dismiss.
                if (TextUtils.equals("ar", lang)) {
                    dialoglayout.animate().translationXBy(-dialoglayout.getWidth()).setDuration(600).setInterpolator(new AccelerateDecelerateInterpolator()).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void
                        onAnimationEnd(Animator animation) {
                            dialoglayout.setVisibility(View.GONE);
                            alertDialogBuilder.dismiss();
                        }
                    });
                }
            }
        });
        if (!title.isEmpty()) {
            head.setText(title);
        }
        body.setText(error);

        if (!context.isFinishing() && context != null) {
            try {
                // Not cancelable, so the card leaves only through a tap, close or a swipe.
                alertDialogBuilder.setCancelable(false);
                Window window = alertDialogBuilder.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                // The attributes object is changed in place before show(), so the window is added
                // at the top with zero offsets.
                wlp.gravity = Gravity.TOP;
                wlp.x = 0;
                wlp.y = 0;
                alertDialogBuilder.show();
            } catch (WindowManager.BadTokenException e) {
            }
        }

    }


    /**
     * The caller passes in the AlertDialog and owns it, so it can keep a reference and dismiss it
     * elsewhere. The caller's adapter fills the list, and the dialog sits at the bottom and can be
     * cancelled.
     */
    public static void showListDialog(Activity context, AlertDialog alertDialogBuilder,
                                      String title, AdapterList adapterList,
                                      final InstallCallback installCallback) {


        View dialoglayout = context.getLayoutInflater().inflate(R.layout.dialog_list_layout, null);

        alertDialogBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        alertDialogBuilder.setView(dialoglayout);

        TextView head = dialoglayout.findViewById(R.id.text_title_error_dialog);
        ImageView img_close = dialoglayout.findViewById(R.id.img_close);

        RecyclerView recyclerView = dialoglayout.findViewById(R.id.recyclerView);


        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // RecyclerView draws nothing without a layout manager. A vertical LinearLayoutManager
        // stacks the rows.
        recyclerView.setLayoutManager(layoutManager);
        adapterList.notifyDataSetChanged();
        recyclerView.setAdapter(adapterList);

        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogBuilder.dismiss();
                // Reports "Close" only through the close icon. A back press or an outside tap
                // dismisses without a callback.
                installCallback.onStatusDone("Close");
            }
        });

        // With an empty title the layout's own title text stays. No body text is set in this
        // dialog.
        if (!title.isEmpty()) {
            head.setText(title);
        }


        if (!context.isFinishing() && context != null) {
            try {
                alertDialogBuilder.setCancelable(true);
                Window window = alertDialogBuilder.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.gravity = Gravity.BOTTOM;
                wlp.x = 0;
                wlp.y = 0;
                alertDialogBuilder.show();
            } catch (WindowManager.BadTokenException e) {
            }
        }


    }

    /**
     * Bottom rating sheet. The stars change a word label, and the button sends the whole-number
     * rating with a required note.
     */
    public static void showRateDialogBottom(Activity context, final InstallTwoValueCallback installCallback) {


        View dialoglayout = context.getLayoutInflater().inflate(R.layout.dialog_rate_dialog, null);

        final AlertDialog alertDialogBuilder = new AlertDialog.Builder(context, R.style.BottomLLDialog).create();

        alertDialogBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialogBuilder.setView(dialoglayout);

        TextView messageTxt = dialoglayout.findViewById(R.id.text_dialog_message);
        TextView title = dialoglayout.findViewById(R.id.text_dialog_rate);
        AppCompatRatingBar MyRating = dialoglayout.findViewById(R.id.MyRating);
        MyRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float ratingValue, boolean fromUser) {
                // Labels are set only for exact values 1 to 5. Any other value, such as 2.5 or 0,
                // leaves the previous label.
                if (ratingValue == 5) {
                    title.setText(context.getResources().getString(R.string.Excellent) + "");
                } else if (ratingValue == 4) {
                    title.setText(context.getResources().getString(R.string.veryGood) + "");
                } else if (ratingValue == 3) {
                    title.setText(context.getResources().getString(R.string.good) + "");
                } else if (ratingValue == 2) {
                    title.setText(context.getResources().getString(R.string.Acceptable) + "");
                } else if (ratingValue == 1) {
                    title.setText(context.getResources().getString(R.string.Bad) + "");
                }
            }
        });
        Button dialogButton = dialoglayout.findViewById(R.id.btn_dialog);
        EditText noteEditText = dialoglayout.findViewById(R.id.noteEditText);

        dialogButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String note = noteEditText.getText().toString().trim();
                // The note is trimmed first, so a note of only spaces is refused and the dialog
                // stays open.
                if (TextUtils.isEmpty(note)) {
                    noteEditText.setError(context.getResources().getString(R.string.required_field));
                    noteEditText.requestFocus();
                } else {
                    // The cast drops the fraction. For example, 3.5 stars is sent as 3.
                    int rating = (int) MyRating.getRating();
                    installCallback.onStatusDone(rating, note);
                    alertDialogBuilder.dismiss();
                }

            }
        });


        if (!context.isFinishing() && context != null) {
            try {
                Window window = alertDialogBuilder.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.gravity = Gravity.BOTTOM;
                wlp.x = 0;
                wlp.y = 0;
                alertDialogBuilder.show();
            } catch (WindowManager.BadTokenException e) {
            }
        }

    }


    /**
     * Bottom thank-you sheet with a close button, not cancelable. It plays a thumb animation, and
     * nothing is reported to the caller.
     */
    public static void showThanksRateDialog(Activity context, String title, String error) {

        View dialoglayout = context.getLayoutInflater().inflate(R.layout.dialog_thanks_rate_layout, null);

        final AlertDialog alertDialogBuilder = new AlertDialog.Builder(context, R.style.BottomLLDialog).create();

        alertDialogBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialogBuilder.setView(dialoglayout);

        TextView head = dialoglayout.findViewById(R.id.text_title_error_dialog);
        TextView body = dialoglayout.findViewById(R.id.text_body_error_dialog);
        TextView backTxt = dialoglayout.findViewById(R.id.close_dialog);

        backTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogBuilder.dismiss();
            }
        });

        if (!title.isEmpty()) {
            head.setText(title);
        }
        body.setText(error);

        if (!context.isFinishing() && context != null) {
            try {
                alertDialogBuilder.setCancelable(false);
                Window window = alertDialogBuilder.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                wlp.gravity = Gravity.BOTTOM;
                wlp.x = 0;
                wlp.y = 0;
                alertDialogBuilder.show();
            } catch (WindowManager.BadTokenException e) {
            }
        }
        // The animation is started after the show step, on the view inflated above.
        LottieAnimationView animationView = dialoglayout.findViewById(R.id.lav_thumbUp);
        animationView.playAnimation();
    }

    /**
     * Ticket form with a title and a body, both required after trimming. Submit sends (title,
     * body). Nothing else is wired, so a back press closes it with no callback.
     */
    public static void showAddTicketDialog(Activity context, InstallTwoStringCallback installCallback) {

        View dialoglayout = context.getLayoutInflater().inflate(R.layout.dialog_add_ticket_layout, null);

        final AlertDialog alertDialogBuilder = new AlertDialog.Builder(context).create();

        alertDialogBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialogBuilder.setView(dialoglayout);

        EditText edit_dialog_title = dialoglayout.findViewById(R.id.edit_dialog_title);
        EditText edit_dialog_body = dialoglayout.findViewById(R.id.edit_dialog_body);
        TextView accept = dialoglayout.findViewById(R.id.close_dialog);


        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The title is checked before the body, and only the first empty field gets the
                // error.
                if (TextUtils.isEmpty(edit_dialog_title.getText().toString().trim())) {
                    edit_dialog_title.setError("" + context.getResources().getString(R.string.required_field));
                    edit_dialog_title.requestFocus();
                } else if (TextUtils.isEmpty(edit_dialog_body.getText().toString().trim())) {
                    edit_dialog_body.setError("" + context.getResources().getString(R.string.required_field));
                    edit_dialog_body.requestFocus();
                } else {
                    String title = edit_dialog_title.getText().toString().trim();
                    String body = edit_dialog_body.getText().toString().trim();
                    installCallback.onStatusDone(title, body);
                    alertDialogBuilder.dismiss();
                }


            }
        });

        if (!context.isFinishing() && context != null) {
            try {
                alertDialogBuilder.show();
            } catch (WindowManager.BadTokenException e) {
            }
        }

    }

    /**
     * Balance top-up form. The amount only has to be non-blank, and the callback gets it as
     * trimmed text without parsing it as a number.
     */
    public static void showAddBalanceDialog(Activity context, InstallCallback installCallback) {

        View dialoglayout = context.getLayoutInflater().inflate(R.layout.dialog_add_balance_layout, null);

        final AlertDialog alertDialogBuilder = new AlertDialog.Builder(context, R.style.LLDialog).create();

        alertDialogBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialogBuilder.setView(dialoglayout);

        EditText edit_dialog_amount = dialoglayout.findViewById(R.id.edit_dialog_amount);
        TextView accept = dialoglayout.findViewById(R.id.close_dialog);


        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (TextUtils.isEmpty(edit_dialog_amount.getText().toString().trim())) {
                    edit_dialog_amount.setError("" + context.getResources().getString(R.string.required_field));
                    edit_dialog_amount.requestFocus();
                } else {
                    String amount = edit_dialog_amount.getText().toString().trim();
                    installCallback.onStatusDone(amount);
                    alertDialogBuilder.dismiss();
                }


            }
        });

        if (!context.isFinishing() && context != null) {
            try {
                alertDialogBuilder.show();
            } catch (WindowManager.BadTokenException e) {
            }
        }

    }

    /**
     * Withdrawal form. A non-null iban is pre-filled and locked, so the user cannot edit it.
     * balance pre-fills the amount only when non-empty.
     */
    public static void showRequestWithdraweDialog(Activity context, String balance, String iban, WithDrawCallback installCallback) {

        View dialoglayout = context.getLayoutInflater().inflate(R.layout.dialog_request_withdrawe_layout, null);

        final AlertDialog alertDialogBuilder = new AlertDialog.Builder(context).create();

        alertDialogBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialogBuilder.setView(dialoglayout);

        // The title view is filled from resources below, so the layout text never shows.
        TextView title = dialoglayout.findViewById(R.id.text_title_error_dialog);
        EditText edit_dialog_amount = dialoglayout.findViewById(R.id.edit_dialog_amount);
        EditText edit_dialog_name = dialoglayout.findViewById(R.id.edit_dialog_name);
        EditText edit_dialog_swift_code = dialoglayout.findViewById(R.id.edit_dialog_swift_code);
        EditText edit_dialog_IBAN = dialoglayout.findViewById(R.id.edit_dialog_IBAN);
        EditText edit_dialog_address1 = dialoglayout.findViewById(R.id.edit_dialog_address1);
        EditText edit_dialog_address2 = dialoglayout.findViewById(R.id.edit_dialog_address2);
        EditText edit_dialog_address3 = dialoglayout.findViewById(R.id.edit_dialog_address3);
        title.setText("" + context.getResources().getString(R.string.request_withdraw));
        // A non-null IBAN fills the field and disables it. A null one leaves the field empty and
        // editable.
        if (iban != null) {
            edit_dialog_IBAN.setText(iban + "");
            edit_dialog_IBAN.setEnabled(false);
        }
        // A blank balance leaves the amount field as the layout has it.
        if (balance != null && !TextUtils.isEmpty(balance)) {
            edit_dialog_amount.setText(balance + "");
        }
        TextView accept = dialoglayout.findViewById(R.id.close_dialog);


        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Fields are checked in order: amount, name, swift code, IBAN, then
                // RootManager.CheckIBAN, then the first address line. Only the first failure is
                // marked. address2 and address3 are optional and may be passed back empty.
                if (TextUtils.isEmpty(edit_dialog_amount.getText().toString().trim())) {
                    edit_dialog_amount.setError("" + context.getResources().getString(R.string.required_field));
                    edit_dialog_amount.requestFocus();
                } else if (TextUtils.isEmpty(edit_dialog_name.getText().toString().trim())) {
                    edit_dialog_name.setError("" + context.getResources().getString(R.string.required_field));
                    edit_dialog_name.requestFocus();
                } else if (TextUtils.isEmpty(edit_dialog_swift_code.getText().toString().trim())) {
                    edit_dialog_swift_code.setError("" + context.getResources().getString(R.string.required_field));
                    edit_dialog_swift_code.requestFocus();
                } else if (TextUtils.isEmpty(edit_dialog_IBAN.getText().toString().trim())) {
                    edit_dialog_IBAN.setError("" + context.getResources().getString(R.string.required_field));
                    edit_dialog_IBAN.requestFocus();
                } else if (RootManager.CheckIBAN(context, edit_dialog_IBAN.getText().toString().trim(), edit_dialog_IBAN)) {
                    // The first address line is required. address2 and address3 are read without a
                    // check.
                    if (TextUtils.isEmpty(edit_dialog_address1.getText().toString().trim())) {
                        edit_dialog_address1.setError("" + context.getResources().getString(R.string.required_field));
                        edit_dialog_address1.requestFocus();
                    }

                    else {

                        String amount = edit_dialog_amount.getText().toString().trim();
                        String name = edit_dialog_name.getText().toString().trim();
                        String swiftCode = edit_dialog_swift_code.getText().toString().trim();
                        String IBAN = edit_dialog_IBAN.getText().toString().trim();
                        String address1 = edit_dialog_address1.getText().toString().trim();
                        String address2 = edit_dialog_address2.getText().toString().trim();
                        String address3 = edit_dialog_address3.getText().toString().trim();

                        String EnglishIban=IBAN;
                        // replace changes every "sa" in the string, not only the prefix. For
                        // example, "sa12sa" becomes "SA12SA". A value starting with "Sa" or "SA"
                        // is passed on unchanged.
                        if (IBAN.startsWith("sa")){
                            EnglishIban=IBAN.replace("sa","SA");
                        }


                        // Sends the seven trimmed values in form order and closes only after every
                        // required check has passed.
                        installCallback.onStatusDone(amount, name, swiftCode, EnglishIban, address1, address2, address3);
                        alertDialogBuilder.dismiss();
                    }
                }



            }
        });

        if (!context.isFinishing() && context != null) {
            try {
                alertDialogBuilder.show();
            } catch (WindowManager.BadTokenException e) {
            }
        }

    }

    /**
     * Wallet success notice, not cancelable. Its close button dismisses and then reports "Close".
     */
    public static void showWalletSuccessDialogNotCancel(Activity context, String title, String error, final InstallCallback installCallback) {

        View dialoglayout = context.getLayoutInflater().inflate(R.layout.dialog_wallet_success_layout, null);

        final AlertDialog alertDialogBuilder = new AlertDialog.Builder(context).create();

        alertDialogBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialogBuilder.setView(dialoglayout);

        TextView head = dialoglayout.findViewById(R.id.text_title_error_dialog);
        TextView body = dialoglayout.findViewById(R.id.text_body_error_dialog);
        TextView backTxt = dialoglayout.findViewById(R.id.close_dialog);

        backTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogBuilder.dismiss();
                installCallback.onStatusDone("Close");
            }
        });

        if (!title.isEmpty()) {
            head.setText(title);
        }
        body.setText(error);

        if (!context.isFinishing() && context != null) {
            try {
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.show();
            } catch (WindowManager.BadTokenException e) {
            }
        }


    }


    /**
     * Same flow as the wallet notice, but in the bottom-sheet theme and pinned to the bottom of
     * the window.
     */
    public static void showCreateSuccessDialogNotCancel(Activity context, String title, String error, final InstallCallback installCallback) {

        View dialoglayout = context.getLayoutInflater().inflate(R.layout.dialog_create_success_layout, null);

        final AlertDialog alertDialogBuilder = new AlertDialog.Builder(context, R.style.BottomLLDialog).create();

        alertDialogBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialogBuilder.setView(dialoglayout);

        TextView head = dialoglayout.findViewById(R.id.text_title_error_dialog);
        TextView body = dialoglayout.findViewById(R.id.text_body_error_dialog);
        TextView backTxt = dialoglayout.findViewById(R.id.close_dialog);

        backTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogBuilder.dismiss();
                installCallback.onStatusDone("Close");
            }
        });

        if (!title.isEmpty()) {
            head.setText(title);
        }
        body.setText(error);

        if (!context.isFinishing() && context != null) {
            try {
                alertDialogBuilder.setCancelable(false);
                Window window = alertDialogBuilder.getWindow();
                WindowManager.LayoutParams wlp = window.getAttributes();
                // Bottom gravity with zero offsets, set before show(), places the sheet against
                // the bottom edge.
                wlp.gravity = Gravity.BOTTOM;
                wlp.x = 0;
                wlp.y = 0;
                alertDialogBuilder.show();
            } catch (WindowManager.BadTokenException e) {
            }
        }


    }

    /**
     * Promo-code notice, not cancelable. Closing dismisses and reports "Close", like the other
     * success notices.
     */
    public static void showSussussPromoCodeDialog(Activity context, String title, String error, final InstallCallback installCallback) {

        View dialoglayout = context.getLayoutInflater().inflate(R.layout.dialog_promo_code_layout, null);

        final AlertDialog alertDialogBuilder = new AlertDialog.Builder(context).create();

        alertDialogBuilder.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alertDialogBuilder.setView(dialoglayout);

        TextView head = dialoglayout.findViewById(R.id.text_title_error_dialog);
        TextView body = dialoglayout.findViewById(R.id.text_body_error_dialog);
        TextView backTxt = dialoglayout.findViewById(R.id.close_dialog);

        backTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialogBuilder.dismiss();
                installCallback.onStatusDone("Close");
            }
        });

        if (!title.isEmpty()) {
            head.setText(title);
        }
        body.setText(error);

        if (!context.isFinishing() && context != null) {
            try {
                alertDialogBuilder.setCancelable(false);
                alertDialogBuilder.show();
            } catch (WindowManager.BadTokenException e) {
            }
        }


    }


}
