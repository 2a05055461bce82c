/*
 * Lets the signed-in user change their name, email and mobile number and upload a new avatar, with
 * the form prefilled from the user cached by PreferenceUser. Submitting validates the fields and
 * rewrites the mobile number into the 966-prefixed form. It then packs the values into multipart
 * form parts and sends them through ConnectionManager.editProfile. Picking a gallery image uploads
 * it separately through the same manager, and both responses replace the cached user JSON stored
 * under "userJson". A Firebase instance token is fetched during setup into newToken, so the submit
 * can send it as device_token once it has arrived.
 */
package app.renbero.Ui.Fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.renbero.CallBack.CallbackConncation;
import app.renbero.CallBack.InstallCallback;
import app.renbero.Hellper.FilePath;
import app.renbero.Hellper.PreferenceUser;
import app.renbero.Manager.AppLanguage;
import app.renbero.Manager.AppPreferences;
import app.renbero.Manager.ConnectionManager;
import app.renbero.Manager.DialogManager;
import app.renbero.Manager.RootManager;
import app.renbero.Models.Install.User;
import app.renbero.R;
import app.renbero.Ui.Activities.UserActionActivity;
import app.renbero.WebService.model.response.LoginResponse;

import com.bumptech.glide.Glide;
import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * Also serves as the pull-to-refresh listener for the host activity's RecyclerRefreshLayout; here
 * a refresh only clears the form.
 */
public class EditProfileFragment extends Fragment implements   RecyclerRefreshLayout.OnRefreshListener {

    /**
     * Request code passed to the gallery picker and matched again in onActivityResult, which
     * routes the chosen image to the avatar upload.
     */
    public static final int REQUEST_IMAGE_AVATER = 100;

    private ImageView img_avatar;
    private Button btn_action;
    private EditText editTextUserName, editTextEmail, editTextMobile;

    private TextView toolbarNameTxt;
    /**
     * Cached user loaded in initSetUp and replaced by the server copy after an avatar upload, so
     * the form can be refilled from it; null when nothing is cached, in which case the form starts
     * empty.
     */
    private User user = null;
    private RecyclerRefreshLayout swipeRefreshLayout;
    private FrameLayout layout_loading;
    /**
     * Filled in asynchronously by the Firebase success listeners and empty until one of them
     * fires; while it is empty, GetMapData leaves device_token out.
     */
    private String newToken = "";

    private ConnectionManager connectionManager;
    /**
     * Image file written by getImageFromGalleryFile for upload; each new pick overwrites it.
     */
    private File avatarFile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        initSetUp(rootView);
        return rootView;
    }

    /**
     * The form widgets come from this fragment's layout, but the toolbar title, loading overlay
     * and refresh layout are looked up in the host activity. The host must therefore be a
     * UserActionActivity that has those views, or the cast and the calls here fail.
     */
    private void initSetUp(View rootView) {
        connectionManager = new ConnectionManager(getActivity());

        toolbarNameTxt = getActivity().findViewById(R.id.toolbarNameTxt);
        toolbarNameTxt.setText(getResources().getString(R.string.EditProfile) + "");
        toolbarNameTxt.setVisibility(View.VISIBLE);
        toolbarNameTxt.setTextColor(getResources().getColor(R.color.colorBlack));

        ((UserActionActivity) getActivity()).SetStyleWhite(false);

        user = PreferenceUser.User(getActivity());

        img_avatar = rootView.findViewById( R.id.img_avatar);
        img_avatar.setOnClickListener( view -> {
            launchGalleryIntent(REQUEST_IMAGE_AVATER);
        });

        layout_loading = getActivity().findViewById(R.id.layout_loading);

        btn_action = rootView.findViewById(R.id.btn_action);
        editTextUserName = rootView.findViewById(R.id.editTextUserName);
        editTextEmail = rootView.findViewById(R.id.editTextEmail);
        editTextMobile = rootView.findViewById(R.id.editTextMobile);

        // An empty click listener makes the overlay clickable, so taps made while it is shown are
        // consumed instead of reaching the form underneath.
        layout_loading.setOnClickListener(view -> { });

        if (user != null) {
            SetDataToView(user);
        }

        btn_action.setOnClickListener(view -> {
            EditProfileWebService();
        });


        // The listener is tied to the activity, so it is dropped if the activity stops before the
        // token arrives; newToken stays empty until a listener succeeds.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(getActivity(), new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        newToken = instanceIdResult.getToken();
                    }
                });


        swipeRefreshLayout = getActivity().findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);
    }

    /**
     * Copies each non-empty field of the given user into the form and loads the avatar URL, with a
     * placeholder drawable on error; an empty field leaves whatever text the view already holds.
     */
    private void SetDataToView(User Userargs) {
        if (!TextUtils.isEmpty(Userargs.getEmail())) {
            editTextEmail.setText(Userargs.getEmail()+"");
        }

        if (!TextUtils.isEmpty(Userargs.getMobile())) {
            editTextMobile.setText(Userargs.getMobile()+"");

            // Stored numbers carry the 966 prefix that the submit adds, and this undoes it for
            // display. Example: 966512345678 has 12 digits and starts with 966, so it becomes
            // 512345678; that has 9 digits and starts with 5, so the field shows 0512345678. A
            // number not starting with 966 is shown as stored.
            String Mobile = Userargs.getMobile();
            if (Mobile.length() > 9 && Mobile.startsWith("966")) {
                Mobile = Mobile.substring(3);
                if (Mobile.length() == 9 && Mobile.startsWith("5")) {
                    Mobile = "0" + Mobile;
                }
                editTextMobile.setText(Mobile+"");
            }
        }


        if (!TextUtils.isEmpty(Userargs.getName())) {
            editTextUserName.setText(Userargs.getName()+"");
        }

        if (Userargs.getAvatar() != null && !TextUtils.isEmpty(Userargs.getAvatar())) {
            Glide.with(this).load(Userargs.getAvatar())
                    .error(R.drawable.ic_user_profile_svg)
                    .into(img_avatar);
        }

    }

    /**
     * Checks the fields top to bottom and stops at the first one that fails, either marking that
     * field with an error and focus or showing a dialog; the request is sent only when every check
     * passes.
     */
    private void EditProfileWebService() {
        String name = editTextUserName.getText().toString().trim();
        String email = editTextEmail.getText().toString().trim();
        String mobile = editTextMobile.getText().toString().trim();

        editTextUserName.clearFocus();
        editTextUserName.setError(null);
        editTextEmail.clearFocus();
        editTextEmail.setError(null);
        editTextMobile.clearFocus();
        editTextMobile.setError(null);

        // Mobile rules by length: 10 characters must start with 05; 11 or more are rejected, with
        // a hint naming the country code if one was typed; fewer than 9 are rejected; exactly 9
        // passes as entered.
        if (TextUtils.isEmpty(name)) {
            editTextUserName.setError(getString(R.string.required_field));
            editTextUserName.requestFocus();
            return;
        } else if (TextUtils.isEmpty(email)) {
            editTextEmail.setError(getString(R.string.required_field));
            editTextEmail.requestFocus();
            return;
        } else if (!RootManager.isEmailValid(email)) {
            editTextEmail.setError(getString(R.string.valid_email_address));
            editTextEmail.requestFocus();
            return;
        } else if (TextUtils.isEmpty(mobile)) {
            editTextMobile.setError(getString(R.string.required_field));
            editTextMobile.requestFocus();
            return;
        } else if (mobile.length() == 10) {

            // A 10-character number passes only in the local 05 form; this rejection shows a
            // dialog but sets no field error.
            if (!mobile.startsWith("05")) {
                DialogManager.showCustomErrorDialog(getActivity(),
                        getResources().getString(R.string.info),
                        getResources().getString(R.string.mobilenumberdigits));
                return;
            }
        } else if (mobile.length() > 9 && mobile.length() != 10) {

            // Reached only for 11 or more characters. A typed country code gets a dialog that
            // names it and anything else gets the generic digits message; in every case the field
            // is marked and the submit stops.
            if (mobile.startsWith("00966")) {
                DialogManager.showCustomErrorDialog(getActivity(),
                        getResources().getString(R.string.info),
                        getResources().getString(R.string.Dont_put_countrycode_mobile) + "\n00966");
            } else if (mobile.startsWith("966")) {
                DialogManager.showCustomErrorDialog(getActivity(),
                        getResources().getString(R.string.info),
                        getResources().getString(R.string.Dont_put_countrycode_mobile) + "\n966");
            } else if (mobile.startsWith("+966")) {
                DialogManager.showCustomErrorDialog(getActivity(),
                        getResources().getString(R.string.info),
                        getResources().getString(R.string.Dont_put_countrycode_mobile) + "\n+966");
            } else {
                DialogManager.showCustomErrorDialog(getActivity(),
                        getResources().getString(R.string.info),
                        getResources().getString(R.string.mobilenumberdigits));
            }

            editTextMobile.setError(getResources().getString(R.string.required_field));
            editTextMobile.requestFocus();
            return;
        } else if (mobile.length() < 9) {
            // Fewer than 9 characters; exactly 9 falls through every branch and is accepted, for
            // example 512345678.
            DialogManager.showCustomErrorDialog(getActivity(),
                    getResources().getString(R.string.info),
                    "" + getResources().getString(R.string.mobilenumberdigits));

            editTextMobile.setError(getResources().getString(R.string.required_field));
            editTextMobile.requestFocus();
            return;
        }

        // Local numbers like 05XXXXXXXX are sent with the 966 country code and without the leading 0
        if (mobile.length() == 10 && mobile.startsWith("05")) {
            // Example: 0512345678 becomes 512345678 here and 966512345678 below; a 9-digit entry
            // such as 512345678 skips this step and ends with the same result.
            mobile = mobile.substring(1);
        }

        mobile = "966" + mobile;

        // This listener only updates the field when it fires; the User built below takes whatever
        // newToken holds at this point, which may still be empty.
        if (TextUtils.isEmpty(newToken)) {
            FirebaseInstanceId.getInstance().getInstanceId()
                    .addOnSuccessListener(getActivity(), new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            newToken = instanceIdResult.getToken();
                        }
                    });
        }


        String app_locale = AppLanguage.getLanguage(getActivity());
        User userCriteria = new User(name, email, mobile,
                null, app_locale, newToken);

        HashMap<String, RequestBody> dataMapPart = GetMapData(userCriteria);

        // The handler treats the body as a LoginResponse carrying a user and a status. It stores
        // the returned user as JSON, flags the host activity as updated and shows the server's
        // message list.
        connectionManager.editProfile(dataMapPart, new CallbackConncation() {
            @Override
            public void onResponse(Response response) {
                User user = ((LoginResponse) response.body()).getUser();
                String userJson = new Gson().toJson(user);
                AppPreferences.saveString(getActivity(), "userJson", userJson);

                if (!userJson.isEmpty()) {
                    ((UserActionActivity)getActivity()).setUpdate(true);

                    DialogManager.showCustomErrorDialog(getActivity(),
                            getResources().getString(R.string.info),
                            "" + ((LoginResponse) response.body()).getStatus().getMessageList());
                }
            }
        });

    }

    /**
     * Builds plain form parts keyed by the server's field names and skips each empty value, so
     * only filled-in fields are sent. device_type is added only together with device_token, so
     * when there is no token neither key is sent.
     */
    private HashMap<String, RequestBody> GetMapData(User userCriteria) {
        HashMap<String, RequestBody> dataMapPart = new HashMap<>();

        if (!TextUtils.isEmpty(userCriteria.getName())) {
            dataMapPart.put("name", RequestBody.create(MultipartBody.FORM, userCriteria.getName()));
        }

        if (!TextUtils.isEmpty(userCriteria.getMobile())) {
            dataMapPart.put("mobile", RequestBody.create(MultipartBody.FORM, userCriteria.getMobile()));
        }

        if (!TextUtils.isEmpty(userCriteria.getEmail())) {
            dataMapPart.put("email", RequestBody.create(MultipartBody.FORM, userCriteria.getEmail()));
        }

        if (!TextUtils.isEmpty(userCriteria.getApp_locale() + "")) {
            dataMapPart.put("app_locale", RequestBody.create(MultipartBody.FORM, userCriteria.getApp_locale()));
        }

        if (!TextUtils.isEmpty(userCriteria.getDevice_token())) {
            dataMapPart.put("device_token", RequestBody.create(MultipartBody.FORM, userCriteria.getDevice_token()));
            if (!TextUtils.isEmpty(userCriteria.getDevice_type() + "")) {
                dataMapPart.put("device_type", RequestBody.create(MultipartBody.FORM, userCriteria.getDevice_type()));
            }
        }
        return dataMapPart;
    }


    /**
     * After a 2-second delay on the main thread, stops the shared spinner and clears all three
     * fields and their errors; nothing is reloaded from the cache or the server.
     */
    @Override
    public void onRefresh() {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);

                editTextUserName.setText(null);
                editTextEmail.setText(null);
                editTextMobile.setText(null);

                editTextUserName.clearFocus();
                editTextUserName.setError(null);
                editTextEmail.clearFocus();
                editTextEmail.setError(null);
                editTextMobile.clearFocus();
                editTextMobile.setError(null);

            }
        }, 2000);
    }

    /**
     * Checks only read access, through the package manager; if it is missing, the permission
     * request is made and the picker is not opened on this tap.
     */
    private void launchGalleryIntent(int requestCode) {

        String permission = "android.permission.READ_EXTERNAL_STORAGE";
        int res = getActivity().getPackageManager().checkPermission(permission, getActivity().getPackageName());
        if (res == PackageManager.PERMISSION_GRANTED) {
            openGalleryFile(requestCode);
        } else {
            checkAndRequestPermissions();
        }

    }

    /**
     * Multiple selection is allowed, so the result may arrive as clip data instead of a single
     * Uri; getImageFromGalleryFile handles both.
     */
    private void openGalleryFile(int requestCode) {
        Intent intent = new Intent();
        intent.setType("image/*");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        }
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Collects whichever of camera, write storage and read storage are not yet granted and
     * requests them together with request code 1; when all are granted, nothing is requested.
     */
    private void checkAndRequestPermissions() {
        final String[] MULTIPLE_PERMISSIONS = new String[]{
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };

        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : MULTIPLE_PERMISSIONS) {
            int result = ContextCompat.checkSelfPermission(getActivity(), p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(getActivity(), listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1);
        }
    }


    /**
     * Cancelled picks and other request codes are ignored.
     */
    @Override
    public void onActivityResult(
            int requestCode, int resultCode,
            Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_IMAGE_AVATER:
                    getImageFromGalleryFile(data, REQUEST_IMAGE_AVATER);
                    break;
            }
        }
    }

    /**
     * Decodes the picked image, writes it to a file through FilePath, shows it in the avatar view
     * and uploads it straight away as the avatar part, independently of the form submit.
     */
    private void getImageFromGalleryFile(Intent data, int requestImageId) {
        if (data == null) {
            return;
        }
        // Only one Uri is read: getData(), or the first image when several were picked (the picker
        // allows multiple selection and then leaves getData() null).
        final Uri uri = data.getData() != null ? data.getData() : data.getClipData().getItemAt(0).getUri();

        try {
            Bitmap bmp = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
            Random random = new Random();
            // The random value runs from 0 to 9934 and sits between avatar and 65 in the file
            // name, so 1234 gives avatar123465.
            int nameImg = random.nextInt(9935);
            avatarFile = FilePath.converBitmaptoFile(bmp, "avatar" + "" + nameImg + "" + "65", getActivity());

            if (avatarFile != null) {
                MultipartBody.Part body = FilePath.GetFilePartFromFile(avatarFile, "avatar");

                if (requestImageId == REQUEST_IMAGE_AVATER) {
                    Glide.with(this).load(uri)
                            .into(img_avatar);

                    body = FilePath.GetFilePartFromFile(avatarFile, "avatar");
                }

                connectionManager.editProfile(body,
                        new CallbackConncation() {
                            @Override
                            public void onResponse(Response res) {
                                // The stored user is replaced whenever a body arrives, but the
                                // confirmation dialog appears only when the status text is
                                // success; after the user closes the dialog, the form is refilled
                                // from the new user.
                                if (res != null && res != null&& res.body() != null) {
                                    user = ((LoginResponse) res.body()).getUser();
                                    String userJson = new Gson().toJson(user);
                                    AppPreferences.saveString(getActivity(), "userJson", userJson);

                                    if (((LoginResponse) res.body()).getStatus() != null) {

                                        String message = ((LoginResponse) res.body()).getStatus().getMessageList();
                                        if (TextUtils.equals("success", ((LoginResponse) res.body()).getStatus().getStatus())) {

                                            DialogManager.showCustomErrorDialogNotCancel(getActivity(),
                                                    getResources().getString(R.string.info),
                                                    message, new InstallCallback() {
                                                        @Override
                                                        public void onStatusDone(String Status) {
                                                            SetDataToView(user);
                                                        }
                                                    });
                                        }

                                    }
                                }
                            }
                        });
            }
        } catch (IOException e) {
            // An IOException is only logged, and the rest of the try block is skipped.
            e.printStackTrace();
        }
    }
}
