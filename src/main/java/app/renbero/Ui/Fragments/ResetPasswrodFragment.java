/*
 * Resets the password for an account identified by a mobile number, which is typed into or passed
 * to the field named editTextEmail. initSetUp swaps the host activity's logo and title, binds the
 * form, and prefills the number from the email argument when one is given. The submit button runs
 * ResetPasswordWebService. It validates the number, both passwords and the PIN code, converts the
 * number to its 966 form, shows the loading overlay and sends the reset through ConnectionManager.
 * On a response the user is sent to SplashActivity and the host activity is finished.
 */
package app.renbero.Ui.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import app.renbero.CallBack.CallbackConncation;
import app.renbero.Hellper.PinEditText;
import app.renbero.Manager.ConnectionManager;
import app.renbero.Manager.DialogManager;
import app.renbero.R;
import app.renbero.Ui.Activities.SplashActivity;

import com.alimuzaffar.lib.pin.PinEntryEditText;

import retrofit2.Response;

public class ResetPasswrodFragment extends Fragment {
    private FrameLayout layout_loading;
    private EditText edittext_new_password;
    private EditText edittext_re_password;
    private TextView text_name_fragment;
    private Button btn_action;
    private PinEditText pinEntry;
    private EditText editTextEmail;
    private ConnectionManager connectionManager;
    private ImageView img_logo;
    /**
     * Number passed in through the email argument; it stays empty when none is given.
     */
    private String email_intent="";
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reset_passwrod, container, false);
        initSetUp(view);
        return view;
    }

    private void initSetUp(View view) {
        text_name_fragment = view.findViewById(R.id.text_name_fragment);
        // The logo and the loading overlay are looked up in the host activity's layout and used
        // without null checks, so that layout must contain both ids.
        img_logo =  (ImageView)getActivity().findViewById(R.id.img_logo);
        img_logo.setImageResource(R.drawable.img_forget);
        text_name_fragment.setText(""+getResources().getString(R.string.Restore_password));
        connectionManager = new ConnectionManager(getActivity());
        connectionManager = new ConnectionManager(getActivity());

        pinEntry = view.findViewById(R.id.txt_pin_entry);
        editTextEmail = view.findViewById(R.id.editTextEmail);
        layout_loading = (FrameLayout) getActivity().findViewById(R.id.layout_loading);
        btn_action = view.findViewById(R.id.btn_action);
        edittext_new_password = view.findViewById(R.id.edittext_new_password);
        edittext_re_password = view.findViewById(R.id.edittext_re_password);
        // The empty listener makes the shared overlay clickable, so while it is visible it takes
        // taps instead of the form beneath it.
        layout_loading.setOnClickListener(v -> {
        });

        if(getArguments() != null){
            // getString returns null when the key is missing, and TextUtils.isEmpty below treats
            // null and empty alike.
            email_intent =  getArguments().getString("email");
        }
        // The field is made visible only when a number was passed in; otherwise it keeps the
        // visibility set in its layout.
        if(!TextUtils.isEmpty(email_intent)){
            editTextEmail.setVisibility(View.VISIBLE);
            editTextEmail.setText(email_intent);
        }

        if (pinEntry != null) {
            pinEntry.setOnPinEnteredListener(new PinEntryEditText.OnPinEnteredListener() {
                @Override
                public void onPinEntered(CharSequence str) {

                }
            });
        }
        // Tapping the PIN box clears it so the code can be typed again.
        pinEntry.setOnClickListener(v -> pinEntry.setText(null));
        btn_action.setOnClickListener(v -> ResetPasswordWebService());

    }

    /**
     * The value read from editTextEmail is checked and sent as a mobile number. It is rejected
     * when it is 10 characters not starting with "05", longer than 10, or shorter than 9. The
     * passwords are only checked for being non-empty, and both are sent.
     */
    private void ResetPasswordWebService() {
        String newPassword = edittext_new_password.getText().toString().trim();
        String reTypeNewPassword = edittext_re_password.getText().toString().trim();
        String code = pinEntry.getText().toString().trim();

        // There is no separate empty check: an empty value fails the fewer-than-9 test below, and
        // so does any number under 9 characters.
        String mobile = editTextEmail.getText().toString().trim();
        // The mobile checks mirror registration. 0512345678 passes, 1512345678 gets only a dialog,
        // and 00966512345678 gets a dialog naming the country code it starts with.
        if (mobile.length() == 10 && !mobile.startsWith("05")) {
            DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.info), getResources().getString(R.string.mobilenumberdigits));
        } else if (mobile.length() > 9 && mobile.length() != 10) {
            if (mobile.startsWith("00966")) {
                DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.info), getResources().getString(R.string.Dont_put_countrycode_mobile) + "\n00966");
            } else if (mobile.startsWith("966")) {
                DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.info), getResources().getString(R.string.Dont_put_countrycode_mobile) + "\n966");
            } else if (mobile.startsWith("+966")) {
                DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.info), getResources().getString(R.string.Dont_put_countrycode_mobile) + "\n+966");
            } else {
                DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.info), getResources().getString(R.string.mobilenumberdigits));
            }
            editTextEmail.setError(getResources().getString(R.string.required_field));
            editTextEmail.requestFocus();
        } else if (mobile.length() < 9) {
            DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.info), getResources().getString(R.string.mobilenumberdigits));
            editTextEmail.setError(getResources().getString(R.string.required_field));
            editTextEmail.requestFocus();
        } else if (TextUtils.isEmpty(newPassword)) {
            edittext_new_password.setError(getString(R.string.required_field));
            edittext_new_password.requestFocus();
        } else if (TextUtils.isEmpty(reTypeNewPassword)) {
            edittext_re_password.setError(getString(R.string.required_field));
            edittext_re_password.requestFocus();
        } else if (TextUtils.isEmpty(code)) {
            pinEntry.setError(getString(R.string.required_field));
            pinEntry.requestFocus();
        } else {
            // The conversion matches registration, so 0512345678 and 512345678 both become
            // 966512345678.
            if (mobile.length() == 10 && mobile.startsWith("05")) {
                mobile = mobile.substring(1);
            }
            mobile = "966" + mobile;
            Log.e("mobile",mobile);
            // The overlay is shown before the request is sent and blocks the form until the screen
            // changes.
            layout_loading.setVisibility(View.VISIBLE);
            connectionManager.ResetPassword(mobile, newPassword, reTypeNewPassword, code, new CallbackConncation() {
                @Override
                public void onResponse(Response response) {
                    // Once the user has left the screen there is nothing to go on from.
                    if (isAdded()) GoToLoginActivity();
                }
            });
        }
    }

    /**
     * Starts SplashActivity and finishes the host activity, so pressing back does not return to
     * this form.
     */
    private void GoToLoginActivity() {
        startActivity(new Intent(getActivity(), SplashActivity.class));
        getActivity().finish();
    }
}
