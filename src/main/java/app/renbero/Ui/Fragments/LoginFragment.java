/*
 * Collects a mobile number and password, validates the number and rewrites it with a 966 prefix,
 * then signs the user in through ConnectionManager. initSetUp wires three clickable views to
 * onClick and starts an asynchronous Firebase token fetch whose result lands in newToken. onClick
 * dispatches by view id to login, the register fragment or the forgot-password screen. On a login
 * response, only customer accounts are saved as JSON under "userJson" and passed to
 * PreferenceUser.GoToActivityMain; any other type gets "0" stored and an error dialog.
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
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import app.renbero.CallBack.CallbackConncation;
import app.renbero.Hellper.PreferenceUser;
import app.renbero.Manager.AppPreferences;
import app.renbero.Manager.ConnectionManager;
import app.renbero.Manager.DialogManager;
import app.renbero.Manager.RootManager;
import app.renbero.Models.Install.User;
import app.renbero.R;
import app.renbero.Ui.Activities.HomeCustomerActivity;
import app.renbero.Ui.Activities.LoginRegisterActivity;
import app.renbero.Ui.Activities.UserActionActivity;
import app.renbero.WebService.model.response.LoginResponse;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import retrofit2.Response;

public class LoginFragment extends Fragment implements View.OnClickListener {
    private TextView textCreateAccount, textForgetPassword;
    private AppCompatEditText editTextMobile, editTextPassword;
    private Button btnAction;
    private ConnectionManager connectionManager;
    private FrameLayout layout_loading;
    /**
     * Empty until the Firebase token callback fills it. A login sent before then uses the
     * two-argument User, without a token or platform.
     */
    private String newToken = "";

    public LoginFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_login, container, false);
        initSetUp(view);
        return view;
    }

    private void initSetUp(View view) {
        connectionManager = new ConnectionManager(getActivity());
        textCreateAccount = view.findViewById(R.id.textCreateAccount);
        editTextMobile = view.findViewById(R.id.editTextMobile);
        editTextPassword = view.findViewById(R.id.editTextPassword);
        btnAction = view.findViewById(R.id.btnAction);

        textForgetPassword = view.findViewById(R.id.textForgetPassword);

        btnAction.setOnClickListener(this::onClick);
        textCreateAccount.setOnClickListener(this::onClick);
        textForgetPassword.setOnClickListener(this::onClick);

        // The loading overlay belongs to the host activity. Giving it an empty click listener
        // makes it clickable, so taps on it are consumed instead of reaching the views underneath.
        layout_loading = (FrameLayout) getActivity().findViewById(R.id.layout_loading);
        layout_loading.setOnClickListener(view1 -> {

        });


        // newToken starts empty on each new instance, so every fresh view setup requests the
        // token. The listener is bound to the activity and is removed when that activity stops.
        if (TextUtils.isEmpty(newToken)) {
            FirebaseMessaging.getInstance().getToken().addOnSuccessListener(getActivity(), new OnSuccessListener<String>() {
                @Override
                public void onSuccess(String s) {
                    newToken = s;
                }
            });

        }

    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The create-account branch casts the host to LoginRegisterActivity, so this fragment must
        // be hosted there to switch to RegisterFragment.
        if (id == R.id.btnAction) {
            CreateLogingWebService();
        } else if (id == R.id.textCreateAccount) {
            ((LoginRegisterActivity) getActivity()).openFragment(new RegisterFragment());
        } else if (id == R.id.textForgetPassword) {
            GoToForgetPasswordActivity();
        }
    }

    private void GoToHomeActivity() {
        Intent intent = new Intent(getActivity(), HomeCustomerActivity.class);
        // CLEAR_TOP only clears activities above an existing HomeCustomerActivity in the task;
        // finish() removes this login screen either way.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        getActivity().finish();
    }

    private void GoToForgetPasswordActivity() {
        Intent intent = new Intent(getActivity(), UserActionActivity.class);
        intent.putExtra("actionIntent", "forget_password");
        startActivity(intent);
    }

    private void CreateLogingWebService() {
        String mobile = editTextMobile.getText().toString().trim();
        String password = editTextPassword.getText().toString().trim();
        // The order of checks matters. With maxdigits at 10, a 10-digit number must start with
        // "05". Any number of 11 or more digits is rejected, and the message names the country
        // code if it begins with 00966, 966 or +966. Fewer than 9 digits is rejected. So only
        // 9-digit numbers, or 10-digit numbers starting with 05, reach the password check.
        int maxdigits = 10;
        // This branch shows only a dialog and, unlike the others, leaves the field's error and
        // focus unchanged.
        if (mobile.length() == maxdigits && !mobile.startsWith("05")) {
            DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.info), getResources().getString(R.string.mobilenumberdigits));

        } else if (mobile.length() > maxdigits - 1 && mobile.length() != maxdigits) {
            if (mobile.startsWith("00966")) {
                DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.info), getResources().getString(R.string.Dont_put_countrycode_mobile) + "\n" + "00966");
            } else if (mobile.startsWith("966")) {
                DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.info), getResources().getString(R.string.Dont_put_countrycode_mobile) + "\n" + "966");
            } else if (mobile.startsWith("+966")) {
                DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.info), getResources().getString(R.string.Dont_put_countrycode_mobile) + "\n" + "+966");
            } else {
                DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.info), getResources().getString(R.string.mobilenumberdigits));
            }
            editTextMobile.setError(getResources().getString(R.string.required_field));
            editTextMobile.requestFocus();

        } else if (mobile.length() < 9) {
            DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.info), "" + getResources().getString(R.string.mobilenumberdigits));
            editTextMobile.setError(getResources().getString(R.string.required_field));
            editTextMobile.requestFocus();

        } else if (TextUtils.isEmpty(password)) {
            editTextPassword.setError(getResources().getString(R.string.required_field));
            editTextPassword.requestFocus();

        } else {
            // Example: "0512345678" loses its leading 0 to become "512345678", then
            // "966512345678". A 9-digit "512345678" gives the same result.
            if (mobile.length() == maxdigits) {
                if (mobile.startsWith("05")) {
                    mobile = mobile.substring(1);
                }
            }
            mobile = "966" + mobile;
            Log.e("mobile", mobile);

            // The token-carrying User is built first and then replaced by the two-argument one
            // when no token has arrived yet.
            User user = null;
            user = new User(mobile, password, newToken, "android");

            if (TextUtils.isEmpty(newToken)) {
                user = new User(mobile, password);
            }


            connectionManager.createLogin(user, new CallbackConncation() {
                @Override
                public void onResponse(Response response) {
                    // The body must be a LoginResponse that carries a user, since both are
                    // dereferenced straight away.
                    LoginResponse loginResponse = (LoginResponse) response.body();
                    User user1 = loginResponse.getUser();
                    Gson gson = new Gson();
                    String json = gson.toJson(user1);
                    // Only UserTypesCustomer accounts are kept. Any other type has "0" written to
                    // "userJson" and is shown the use_app_partner_to_login message.
                    if (user1.getType() == RootManager.UserTypesCustomer) {

                        AppPreferences.saveString(getActivity(), "userJson", json);

                        if (!json.isEmpty()) {
                            if (user1 != null) {
                                PreferenceUser.GoToActivityMain(getActivity(), user1);
                            } else {
                                PreferenceUser.GoToActivityMain(getActivity(), null);
                            }
                        }
                    } else {
                        AppPreferences.saveString(getActivity(), "userJson", "0");

                        DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.info), getResources().getString(R.string.use_app_partner_to_login));
                    }


                }
            });
        }
    }


}
