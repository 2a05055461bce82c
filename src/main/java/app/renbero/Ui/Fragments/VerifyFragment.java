/*
 * Shows a code-entry screen for verifying the user's email or mobile. The mode comes from the
 * TypeVerify argument and sets the title, the message and whether the skip button is made visible.
 * Submitting a non-empty code calls ConnectionManager.Verify; on a success status the returned
 * user is saved as JSON in AppPreferences, and once the info dialog finishes PreferenceUser opens
 * the main screen. The resend label doubles as a button: it acts only while its text equals
 * Request_verification_code, and startTimer swaps that text for a one-minute countdown and
 * restores it at the end. Pulling to refresh in the host activity clears the PIN after two
 * seconds.
 */
package app.renbero.Ui.Fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.renbero.CallBack.CallbackConncation;
import app.renbero.CallBack.InstallCallback;
import app.renbero.Hellper.PinEditText;
import app.renbero.Hellper.PreferenceUser;
import app.renbero.Manager.AppPreferences;
import app.renbero.Manager.ConnectionManager;
import app.renbero.Manager.DialogManager;
import app.renbero.Manager.RootManager;
import app.renbero.Models.Install.User;
import app.renbero.R;
import app.renbero.WebService.model.response.LoginResponse;
import app.renbero.WebService.model.response.RootResponse;

import com.alimuzaffar.lib.pin.PinEntryEditText;
import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.google.gson.Gson;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Response;

public class VerifyFragment extends Fragment implements RecyclerRefreshLayout.OnRefreshListener  {
    private static final int REQ_USER_CONSENT = 200;
    /**
     * Defaults to mobile when the TypeVerify argument is missing.
     */
    private int TypeVerify = RootManager.VerificationTypeMobile;
    private PinEditText pinEntry;
    private TextView text_new_code;
    private FrameLayout layout_loading;
    private ImageView img_logo;
    private Button btn_action, btn_skip;
    private TextView text_name_fragment;
    private RecyclerRefreshLayout swipeRefreshLayout;

    private TextView text_tag_new_send;
    private TextView text_body;
    private  ConnectionManager connectionManager;

    public VerifyFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_verify, container, false);
        initSetUp(view);

        return view;
    }



    private void initSetUp(View view) {
        // A new ConnectionManager, bound to the hosting activity, is built each time the view is
        // created.
        connectionManager=new ConnectionManager(getActivity());
        //  get data From Bundel
        if (getArguments() != null) {
            // Read on every view creation, so the mode always follows the fragment's current
            // arguments.
            TypeVerify = getArguments().getInt("TypeVerify", RootManager.VerificationTypeMobile);
        }
        text_name_fragment = view.findViewById(R.id.text_name_fragment);
        // This title stays only when TypeVerify matches neither branch at the end of this method;
        // otherwise it is replaced.
        String TitleText = getResources().getString(R.string.VerifyEmail);
        text_name_fragment.setText("" + TitleText);

        pinEntry = view.findViewById(R.id.txt_pin_entry);


        text_new_code = view.findViewById(R.id.text_new_code);
        // img_logo, layout_loading and swipeRefreshLayout come from the hosting activity, not from
        // this fragment's view, so the activity's layout must provide them.
        img_logo = getActivity().findViewById(R.id.img_logo);
        img_logo.setImageResource(R.drawable.ic_sms);

        btn_action = view.findViewById(R.id.btn_action);
        btn_skip = view.findViewById(R.id.btn_skip);

        layout_loading = getActivity().findViewById(R.id.layout_loading);
        text_body = view.findViewById(R.id.text_body);
        text_tag_new_send = view.findViewById(R.id.text_tag_new_send);
        // The stored user may be null; it only adds the email or mobile to the message and is
        // handed to the skip action.
        final User currentRegister = PreferenceUser.User(getActivity());

        if (pinEntry != null) {
            // Completing the PIN does nothing on its own; verification starts only from
            // btn_action.
            pinEntry.setOnPinEnteredListener(new PinEntryEditText.OnPinEnteredListener() {
                @Override
                public void onPinEntered(CharSequence str) {

                }
            });
        }

        // Tapping the PIN field wipes whatever was typed.
        pinEntry.setOnClickListener((v -> pinEntry.setText(null)));
        text_new_code.setOnClickListener((v -> {
            final String resText = getResources().getString(R.string.Request_verification_code);
            // During the countdown the label shows mm:ss, which differs from this string, so taps
            // are ignored; the timer also disables the view.
            if (!TextUtils.equals(resText, text_new_code.getText().toString()))
                return;
            // The one-minute countdown starts before the request is sent, so repeated taps cannot
            // queue a second resend.
            startTimer(getActivity(), 60000, text_new_code);
            ResendVerifyWebService();
        }));


        btn_action.setOnClickListener((v -> {
            pinEntry.clearFocus();
            pinEntry.setError(null);

            // Only emptiness is checked; a code of any length is sent to the server.
            String code = "" + pinEntry.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                pinEntry.setError(getResources().getString(R.string.required_field));
                pinEntry.requestFocus();
            } else {
                VerifyWebService(code);
            }

        }));
        // Skip is handed the stored user, or null when none is saved.
        btn_skip.setOnClickListener((v -> {
            if (currentRegister != null)
                PreferenceUser.GoToActivityMainSKip(getActivity(), currentRegister);

            else PreferenceUser.GoToActivityMainSKip(getActivity(), null);
        }));


        swipeRefreshLayout = getActivity().findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);

        // In email mode, when a user exists, the body reads the message, the your_email label and
        // the stored email.
        if (TypeVerify == RootManager.VerificationTypeEmail) {
            TitleText = getResources().getString(R.string.Confirm_Email);
            text_name_fragment.setText("" + TitleText);
            String MessageText = getResources().getString(R.string.Confirm_Email_message);
            String MessageTextCode = getResources().getString(R.string.Did_receive_code_Email);
            text_body.setText("" + MessageText);

            text_tag_new_send.setText("" + MessageTextCode);
            if (currentRegister != null) {
                String MessageText2 = getResources().getString(R.string.Confirm_Email_message);
                String your_email = getResources().getString(R.string.your_email);

                text_body.setText(MessageText2 + " " + your_email + " " + currentRegister.getEmail());

            }


        } else if (TypeVerify == RootManager.VerificationTypeMobile) {
            // Only mobile mode makes the skip button visible; in email mode it keeps its layout
            // visibility.
            btn_skip.setVisibility(View.VISIBLE);
            TitleText = getResources().getString(R.string.Confirm_mobile);
            text_name_fragment.setText("" + TitleText);

            String MessageText = getResources().getString(R.string.Confirm_mobile_message);
            String MessageTextCode = getResources().getString(R.string.Did_receive_code_phone);
            text_body.setText("" + MessageText);
            text_tag_new_send.setText("" + MessageTextCode);
            if (currentRegister != null) {
                String MessageText2 = getResources().getString(R.string.Confirm_mobile_message);
                String your_mobile = getResources().getString(R.string.your_phone);

                text_body.setText(MessageText2 + " " + your_mobile + " " + currentRegister.getMobile());

            }
        } else if (TypeVerify == RootManager.VerificationTypeMobile) {
            TitleText = getResources().getString(R.string.Confirm_mobile);
            text_name_fragment.setText("" + TitleText);

            String MessageText = getResources().getString(R.string.Confirm_mobile_message);
            String MessageTextCode = getResources().getString(R.string.Did_receive_code_phone);
            text_body.setText("" + MessageText);
            text_tag_new_send.setText("" + MessageTextCode);
            if (currentRegister != null) {
                String MessageText2 = getResources().getString(R.string.Confirm_mobile_message);
                String your_mobile = getResources().getString(R.string.your_phone);

                text_body.setText(MessageText2 + " " + your_mobile + " " + currentRegister.getMobile());

            }

        }

    }
    private void ResendVerifyWebService() {
        // Asks the server to send a new code for the current TypeVerify.
        connectionManager.ResendVerify(TypeVerify, new CallbackConncation() {
            @Override
            public void onResponse(Response res) {

                // An answer that comes after the user left the screen is dropped.
                if (res != null && isAdded()) {
                    String message = getResources().getString(R.string.create_success);
                    // The default create_success text is replaced by the server's message list
                    // when the status and its message are both present.
                    if (((RootResponse) res.body()).getStatus() != null && ((RootResponse) res.body()).getStatus().getMessage() != null) {
                        message = ((RootResponse) res.body()).getStatus().getMessageList();
                    }
                    String finalMessage = message;
                    // Only a "success" status shows the dialog; any other answer shows nothing,
                    // and closing the dialog triggers nothing further.
                    if ("success".equals(((RootResponse) res.body()).getStatus().getStatus())) {

                        DialogManager.showCustomErrorDialogNotCancel(getActivity(), getResources().getString(R.string.info), finalMessage, new InstallCallback() {
                            @Override
                            public void onStatusDone(String status) {

                            }
                        });
                    }
                }


            }


        });

    }
    /**
     * The timer is not stored anywhere, so once started it runs to its end and re-enables the
     * label in onFinish.
     */
    public static void startTimer(final Context context, long time, final TextView text_new_code) {

        text_new_code.setEnabled(false);


        // A 1 ms tick interval makes the label refresh as often as the main looper allows.
        new CountDownTimer(time, 1) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.d("counter_label", "Counter text should be changed");
                // Example: 59 500 ms left gives 59 seconds and 0 minutes, shown as "00:59"; at the
                // start, 60 000 ms shows "01:00". The modulo by 3600 keeps minutes under 60.
                long seconds = millisUntilFinished / 1000;
                long minutes = (seconds % 3600) / 60;
                seconds %= 60;

                String timeText = String.format("%02d:%02d", minutes, seconds);
                text_new_code.setText("" + timeText);
            }

            @Override
            public void onFinish() {

                // The label ends on Request_verification_code, the text the click handler compares
                // against, so another resend is accepted.
                String s = context.getResources().getString(R.string.Request_verification_code);
                text_new_code.setText(s);
                text_new_code.setEnabled(true);
            }
        }.start();
    }

    private void VerifyWebService(String code) {



        // Sends the typed code with the current type; the screen reacts only to a non-null
        // response.
        connectionManager.Verify(TypeVerify, code, new CallbackConncation() {
            @Override
            public void onResponse(Response res) {

                if (res != null) {
                    // The message is read before the status check and is shown in the success
                    // dialog.
                    String message = ((LoginResponse) res.body()).getStatus().getMessageList();
                    // Any status other than "success" leaves the user on this screen with no
                    // message shown.
                    if ("success".equals(((LoginResponse) res.body()).getStatus().getStatus())) {
                        User user = ((LoginResponse) res.body()).getUser();
                        // Creat JSon Object Profile
                        Gson gson = new Gson();
                        String userJson = gson.toJson(user);
                        // The user returned by the server is saved under "userJson" before the
                        // dialog opens, so it is stored even if the dialog is never closed.
                        AppPreferences.saveString(getActivity(), "userJson", userJson);

                        DialogManager.showCustomErrorDialogNotCancel(getActivity(), getResources().getString(R.string.info), message, new InstallCallback() {
                            @Override
                            public void onStatusDone(String status) {
                                // Moves to the main screen only once the dialog reports done,
                                // passing the user or null.
                                if (!userJson.isEmpty()) {
                                    if (user != null)
                                        // Go To Dashboard
                                        PreferenceUser.GoToActivityMain(getActivity(), user);
                                    else
                                        // Go To Dashboard
                                        PreferenceUser.GoToActivityMain(getActivity(), null);
                                }
                            }
                        });

                    }
                }


            }


        });

    }


    @Override
    public void onRefresh() {
        // The no-argument Handler posts to the current thread's looper, here the main thread.
        // After 2 000 ms the spinner stops, and the PIN and its error are cleared.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
                pinEntry.clearFocus();
                pinEntry.setError(null);
                pinEntry.setText(null);


            }
        }, 2000);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

    }

    private void getOtpFromMessage(String message) {
        // This will match any 5 digit number in the message
        Pattern pattern = Pattern.compile("(|^)\\d{5}");
        Matcher matcher = pattern.matcher(message);
        if (matcher.find()) {
            pinEntry.setText(matcher.group(0));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


}
