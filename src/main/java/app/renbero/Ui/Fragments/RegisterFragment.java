/*
 * Collects a new customer account from a sign-up form, checks it field by field, and sends it to
 * the server through ConnectionManager.createRegistration. initSetUp binds the views, routes their
 * clicks to onClick and starts fetching the Firebase messaging token into newToken. The city
 * picker fills Country_id and City_id from the saved install data. The map flow (permission
 * request, MapsActivity, onActivityResult) fills latitude and longitude. createAccountWebService
 * reads all of this shared state when the submit button is pressed, so a choice only counts if it
 * was stored before that tap. A successful response stores the returned user as JSON and moves on
 * to the main screen.
 */
package app.renbero.Ui.Fragments;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.renbero.CallBack.CallbackConncation;
import app.renbero.CallBack.InstallCallback;
import app.renbero.CallBack.OnItemClickTagListener;
import app.renbero.Hellper.InstallPreference;
import app.renbero.Hellper.PreferenceUser;
import app.renbero.Manager.AppLanguage;
import app.renbero.Manager.AppPreferences;
import app.renbero.Manager.ConnectionManager;
import app.renbero.Manager.DialogManager;
import app.renbero.Manager.RootManager;
import app.renbero.Models.Install.City;
import app.renbero.Models.Install.Country;
import app.renbero.Models.Install.InstallClass;
import app.renbero.Models.Install.User;
import app.renbero.R;
import app.renbero.Ui.Activities.MapsActivity;
import app.renbero.Ui.Activities.UserActionActivity;
import app.renbero.Ui.Adapters.AdapterList;
import app.renbero.WebService.model.response.LoginResponse;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.gson.Gson;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;

import retrofit2.Response;

public class RegisterFragment extends Fragment implements View.OnClickListener {
    private Button btnAction;
    private EditText editTextUserName;
    private EditText editTextEmail;
    private EditText editTextMobile;
    private EditText editTextPassword;
    private TextView title_text;
    private TextView text_password;
    private TextView text_privacy;
    private FrameLayout layout_loading;
    private ConnectionManager connectionManager;
    /**
     * Firebase messaging token, sent as the device token. It stays empty until the asynchronous
     * token request succeeds, and createAccountWebService uses whatever value it holds at submit
     * time.
     */
    private String newToken = "";
    private User user = null;
    /**
     * Account type put on the new User. It decides in createAccountWebService whether a map
     * location is required (partner) or optional.
     */
    private int UserType = RootManager.UserTypesCustomer;
    private TextView textSelectLocation;
    private TextView textSelectCity;
    private CheckBox checkBox_privacy;
    private LinearLayout layout_privacy;
    /**
     * Both coordinates start at 0.0, because the chained assignment sets latitude and then copies
     * it to longitude. Later code reads 0.0 in either coordinate as no location picked.
     */
    private Double latitude, longitude = latitude = 0.0;
    /**
     * Request code for the location permission request, matched in onRequestPermissionsResult.
     */
    static final int REQUST_CODE = 1000;
    /**
     * Cities of the country shown in the picker. The item click listener indexes into this list by
     * row position.
     */
    private List<City> cityList = null;
    /**
     * The value -1 means no selection yet, and createAccountWebService blocks the submit while
     * either id is -1. Country_id is set as soon as the city dialog opens; City_id is set only
     * when a city is tapped.
     */
    private int Country_id = -1;
    private int City_id =-1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_register, container, false);
        initSetUp(view);
        return view;
    }

    /**
     * Needs an attached host activity: getActivity() supplies the ConnectionManager context, the
     * loading overlay and the token listener's lifecycle owner.
     */
    private void initSetUp(View view) {
        connectionManager = new ConnectionManager(getActivity());
        UserType = RootManager.UserTypesCustomer;
        editTextUserName = view.findViewById(R.id.editTextUserName);
        editTextEmail = view.findViewById(R.id.editTextEmail);
        editTextMobile = view.findViewById(R.id.editTextMobile);
        editTextPassword = view.findViewById(R.id.editTextPassword);
        textSelectCity = view.findViewById(R.id.textSelectCity);
        // The city label, location label, submit button, privacy layout and privacy text all send
        // clicks to onClick, which dispatches on view id; layout_privacy has no case there.
        textSelectCity.setOnClickListener(this::onClick);
        textSelectLocation = view.findViewById(R.id.textSelectLocation);
        textSelectLocation.setOnClickListener(this::onClick);
        // The location label starts hidden, so the map flow can only be reached once the label is
        // made visible.
        textSelectLocation.setVisibility(View.GONE);
        layout_privacy = view.findViewById(R.id.layout_privacy);
        checkBox_privacy = view.findViewById(R.id.checkBox_privacy);
        text_password = view.findViewById(R.id.text_password);
        btnAction = view.findViewById(R.id.btnAction);
        btnAction.setOnClickListener(this::onClick);
        text_privacy = view.findViewById(R.id.text_privacy);
        layout_privacy.setOnClickListener(this::onClick);
        text_privacy.setOnClickListener(this::onClick);
        // The loading overlay is looked up in the host activity's layout, not in this fragment's
        // view.
        layout_loading = (FrameLayout) getActivity().findViewById(R.id.layout_loading);
        // An empty listener makes the overlay clickable, so while it is visible it takes the taps
        // meant for the form below it.
        layout_loading.setOnClickListener(v -> {

        });
        // The listener is tied to the activity, so it is dropped when the activity stops; a failed
        // request leaves newToken empty.
        FirebaseMessaging.getInstance().getToken().addOnSuccessListener(getActivity(), new OnSuccessListener<String>() {
            @Override
            public void onSuccess(@Nullable String s) {
                newToken = s;
            }
        });

    }

    /**
     * Passes the localized privacy-policy title string under the actionIntent extra.
     */
    private void GoToPrivacyActivity() {
        Intent intent = new Intent(getActivity(), UserActionActivity.class);
        intent.putExtra("actionIntent", getResources().getString(R.string.PrivacyPolicy));
        startActivity(intent);

    }

    /**
     * The checks run in a fixed order and only the first failing one is reported, either as an
     * error with focus on the field or as a dialog. Registration is sent only when every check
     * passes.
     */
    private void createAccountWebService() {
        String name = editTextUserName.getText().toString().trim();
        String email = editTextEmail.getText().toString().trim();
        String mobile = editTextMobile.getText().toString().trim();
        String password = editTextPassword.getText().toString().trim();
        // Errors from a previous attempt are cleared first, so only the current failure is shown.
        editTextUserName.clearFocus();
        editTextUserName.setError(null);
        editTextEmail.clearFocus();
        editTextEmail.setError(null);
        editTextMobile.clearFocus();
        editTextMobile.setError(null);
        editTextPassword.clearFocus();
        editTextPassword.setError(null);
        text_privacy.clearFocus();
        text_privacy.setError(null);
        textSelectLocation.clearFocus();
        textSelectLocation.setError(null);

        textSelectCity.clearFocus();
        textSelectCity.setError(null);

        if (TextUtils.isEmpty(name)) {
            editTextUserName.setError(getString(R.string.required_field));
            editTextUserName.requestFocus();
        } else if (TextUtils.isEmpty(email)) {
            editTextEmail.setError(getString(R.string.required_field));
            editTextEmail.requestFocus();
        } else if (!RootManager.isEmailValid(email)) {
            editTextEmail.setError(getString(R.string.valid_email_address));
            editTextEmail.requestFocus();
        } else if (TextUtils.isEmpty(mobile)) {
            editTextMobile.setError(getString(R.string.required_field));
            editTextMobile.requestFocus();
        } else if (mobile.length() == 10 && !mobile.startsWith("05")) {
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
            editTextMobile.setError(getResources().getString(R.string.required_field));
            editTextMobile.requestFocus();
        } else if (mobile.length() < 9) {

            DialogManager.showCustomErrorDialog(getActivity(), getResources().getString(R.string.info), "" + getResources().getString(R.string.mobilenumberdigits));
            editTextMobile.setError(getResources().getString(R.string.required_field));
            editTextMobile.requestFocus();
        } else if (TextUtils.isEmpty(password)) {
            editTextPassword.setError(getString(R.string.required_field));
            editTextPassword.requestFocus();
        } else if (!checkBox_privacy.isChecked()) {
            text_privacy.requestFocus();
            text_privacy.setError("");
            DialogManager.showCustomErrorDialog(getActivity(), "" + getResources().getString(R.string.info),
                    getResources().getString(R.string.agreePrivacyPolicy));
        } else if(City_id == -1){
            textSelectCity.requestFocus();
            textSelectCity.setError(""+getString(R.string.SelectCity));
        }else if(Country_id == -1){
            textSelectCity.requestFocus();
            textSelectCity.setError(""+getString(R.string.SelectCountry));
        } else {
            // Converts the number to international form. 0512345678 drops its 0 to become
            // 512345678, and both that and a typed 512345678 become 966512345678.
            if (mobile.length() == 10 && mobile.startsWith("05")) {
                mobile = mobile.substring(1);
            }
            mobile = "966" + mobile;
            // This retry is asynchronous, so the User built below still carries the current,
            // possibly empty, token; only a later submit sees the new value.
            if (TextUtils.isEmpty(newToken)) {
                FirebaseMessaging.getInstance().getToken().addOnSuccessListener(getActivity(), new OnSuccessListener<String>() {
                    @Override
                    public void onSuccess(@Nullable String s) {
                        newToken = s;
                    }
                });
            }
            // The app's current language is sent as the app_locale of the new user.
            String app_locale = AppLanguage.getLanguage(getActivity());
            User user = new User(name, email, mobile, password, app_locale, newToken);
            user.setType(UserType);
            user.setCity_id(City_id);
            user.setCountry_id(Country_id);
            // Partners must have picked a location. A 0.0 in either coordinate counts as not
            // picked and stops the submit with an error on the location label.
            if (user.getType() == RootManager.UserTypesPartner) {
                if (latitude == 0.0 || longitude == 0.0) {
                    textSelectLocation.requestFocus();
                    textSelectLocation.setError("");
                    return;
                } else {
                    user.setLat(latitude.toString());
                    user.setLng(longitude.toString());
                }

            } else {
                // For other types the location is optional and is sent only when both coordinates
                // are set.
                if (latitude != 0.0 && longitude != 0.0) {
                    user.setLat(latitude.toString());
                    user.setLng(longitude.toString());
                }
            }
            connectionManager.createRegistration(user, new CallbackConncation() {
                @Override
                public void onResponse(Response response) {
                    // The body is cast to LoginResponse without a type check, so this callback
                    // must only receive responses of that shape.
                    LoginResponse loginResponse = (LoginResponse) response.body();
                    User userObject = loginResponse.getUser();
                    Gson gson = new Gson();
                    // Gson writes a null user as the text null, so json is never empty; the null
                    // branch below is what handles a response without a user.
                    String json = gson.toJson(userObject);
                    // Stored under userJson in the app preferences before navigation, replacing
                    // any user stored earlier.
                    AppPreferences.saveString(getActivity(), "userJson", json);
                    if (!json.isEmpty()) {
                        if (userObject != null) {
                            PreferenceUser.GoToActivityMain(getActivity(), userObject);
                        } else {
                            PreferenceUser.GoToActivityMain(getActivity(), null);
                        }
                    }

                }
            });
        }
    }

    /**
     * Builds multipart form parts keyed by the server field names and leaves out each empty field.
     * device_type is added only together with a device_token.
     */
    private HashMap<String, RequestBody> GetMapData(User user) {
        HashMap<String, RequestBody> map = new HashMap<>();

        if (!TextUtils.isEmpty(user.getName())) {
            map.put("name", RequestBody.create(MultipartBody.FORM, user.getName()));
        }
        if (!TextUtils.isEmpty(user.getMobile())) {
            map.put("mobile", RequestBody.create(MultipartBody.FORM, user.getMobile()));
        }
        if (!TextUtils.isEmpty(user.getEmail())) {
            map.put("email", RequestBody.create(MultipartBody.FORM, user.getEmail()));
        }
        if (!TextUtils.isEmpty(user.getPassword())) {
            map.put("password", RequestBody.create(MultipartBody.FORM, user.getPassword()));
        }
        if (!TextUtils.isEmpty("" + user.getApp_locale())) {
            map.put("app_locale", RequestBody.create(MultipartBody.FORM, user.getApp_locale()));
        }
        if (!TextUtils.isEmpty(user.getDevice_token())) {
            map.put("device_token", RequestBody.create(MultipartBody.FORM, user.getDevice_token()));
            if (!TextUtils.isEmpty("" + user.getDevice_type())) {
                map.put("device_type", RequestBody.create(MultipartBody.FORM, user.getDevice_type()));
            }
        }
        return map;
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id for the views registered in initSetUp.
        switch (v.getId()) {
            case R.id.btnAction:
                createAccountWebService();
                break;
            case R.id.textSelectCity:
                DialogSelectCity();
                break;
            case R.id.textSelectLocation:
                // Checks the fine-location permission for this package. If it is granted,
                // getLocation runs; otherwise the permission request is made, and the map opens
                // from onRequestPermissionsResult.
                int PermissionState = getActivity().getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, getActivity().getPackageName());
                if (PermissionState == PackageManager.PERMISSION_GRANTED) {
                    getLocation();
                } else {
                    checkAndRequestPermissionsLocation();
                }
                break;
            case R.id.text_privacy:
                GoToPrivacyActivity();
                break;
        }
    }

    /**
     * Opens the map picker only when GPS or network location is enabled; otherwise a dialog offers
     * the system location settings. The current coordinates go out as the latitude and longitude
     * extras, and both are 0.0 before any pick.
     */
    public void getLocation() {
        LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;
        // A provider check that throws is treated as that provider being off.
        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }
        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }
        if (!gps_enabled && !network_enabled) {

            DialogManager.showSuccessDialog(getActivity(), getResources().getString(R.string.gps_network_not_enabled), getResources().getString(R.string.open_location_settings), (dialog, which) -> {
                startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                dialog.dismiss();
            }, (dialog, which) -> {
                dialog.dismiss();
            });
        } else {
            Intent intent = new Intent(getActivity(), MapsActivity.class);
            intent.putExtra("latitude", latitude);
            intent.putExtra("longitude", longitude);
            // Request code 2 is matched in onActivityResult.
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Requests only those of fine and coarse location that are not yet granted; when both are
     * granted, nothing is asked.
     */
    private void checkAndRequestPermissionsLocation() {
        String[] permissions = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
        };
        List<String> listPermissionsNeeded = new ArrayList<>();
        for (String p : permissions) {
            int result = ContextCompat.checkSelfPermission(getActivity(), p);
            if (result != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(p);
            }
        }
        if (!listPermissionsNeeded.isEmpty()) {
            requestPermissions(listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first result is checked. It is fine location whenever fine location was among
        // the permissions requested. On a grant the map opens directly, without the provider check
        // that getLocation does.
        if (requestCode == REQUST_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(getActivity(), MapsActivity.class);
            intent.putExtra("latitude", latitude);
            intent.putExtra("longitude", longitude);
            startActivityForResult(intent, 2);
        }
    }

    /**
     * Uses only the first country in the saved install data. Its id becomes Country_id as soon as
     * the dialog is built, and its cities fill the list. With no install data or no countries
     * nothing is shown; a first country without cities shows a no-data toast.
     */
    private void DialogSelectCity() {
        cityList = new ArrayList<>();
        InstallClass installClass = InstallPreference.GetInstall(getActivity());
        if (installClass != null) {
            List<Country> countryList = installClass.getCountries();
            if (countryList != null && countryList.size() > 0) {
                if (countryList.get(0).getCities() != null) {
                    Country_id=countryList.get(0).getId();
                    cityList = countryList.get(0).getCities();
                    final AlertDialog alertDialogBuilder = new AlertDialog.Builder(getActivity(), R.style.BottomLLDialog).create();
                    AdapterList adapterList = new AdapterList(getActivity(), cityList, new OnItemClickTagListener() {
                        @Override
                        public void onItemClick(View view, int position, String Tag) throws JSONException, FileNotFoundException {
                            // A tapped row stores that city's id, shows its name on the label and
                            // closes the dialog.
                            City_id = cityList.get(position).getId();
                            textSelectCity.setText(cityList.get(position).getName());
                            alertDialogBuilder.dismiss();
                        }
                    });
                    DialogManager.showListDialog(getActivity(), alertDialogBuilder, getString(R.string.SelectCity), adapterList, new InstallCallback() {
                        @Override
                        public void onStatusDone(String status) {

                        }
                    });
                } else {
                    Toast.makeText(getActivity(), "" + getResources().getString(R.string.NotHaveData), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Missing extras fall back to 0.0, which the partner check in createAccountWebService
        // treats as no location.
        if (requestCode == 2 && data != null) {
            latitude = data.getDoubleExtra("latitude", 0.0);
            longitude = data.getDoubleExtra("longitude", 0.0);
            textSelectLocation.setText(R.string.Update_successfully);
        }
    }
}
