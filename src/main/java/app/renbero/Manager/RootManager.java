/*
 * Holds app-wide constants (server addresses, string keys, status and type codes, HTTP codes) and
 * static UI and parsing helpers. The YouTube helpers share one unanchored 'v=' pattern and fall
 * back to getVideoIdFromYoutubeUrl for short or embed links. SetImageYoutube turns the resolved id
 * into a thumbnail loaded by Glide. The validation helpers set errors and focus on the views they
 * are given, GetStatusById maps order codes to a label and color, and GotoNotificationClick sends
 * a notification-opened intent to a ticket, order or chat screen. Mutable shared state lives in
 * the non-final static fields such as view_steps_select.
 */
package app.renbero.Manager;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.renbero.R;
import app.renbero.Ui.Activities.ChatActivity;
import app.renbero.Ui.Activities.OrderDetailsActivity;
import app.renbero.Ui.Activities.TicketDetialsActivity;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RootManager {

    /**
     * Base address for API calls; URL_INSTALL below holds the same value.
     */
    public static final String URL_Base = "https://backend.example/api/";
    public static final String Step_Create_1 = "step_1";
    public static final String Step_Create_2 = "step_2";
    /**
     * Shared step selector that is not final and starts at Step_Create_1; any class can reassign
     * it, so readers see whatever value was set last.
     */
    public static String view_steps_select = Step_Create_1;

    public static final String CHATVOICEKEY = "::VOICE::";
    public static final String CHATIMAGEKEY = "::IMAGE::";


    public static final String DeliveryType_Cash = "Cash";
    public static final String DeliveryType_OnHand = "OnHand";


    public static final String IMAGE_URL = "https://backend.example/";
    public static final String URL_INSTALL = URL_Base;
    /**
     * Allows only lowercase letters in the domain part and one or more dots before the suffix;
     * isEmailValid applies its own, different, case-insensitive pattern.
     */
    public static final String emailPattern = "[a-zA-Z0-9._-]+@[a-z]+\\.+[a-z]+";
    public static final long DURATUIN_TRANSITION = 300;
    public static final long DURATUIN_TRANSITION_BACK = 200;
    public static final String UserType = "user_type";
    public static final String IsShowSercivceM = "IsShowSercivceM";
    public static final String IsShowSubscriptionM = "IsShowSubscriptionM";
    public static final String IsHowGuideSwipe = "IsHowGuideSwipe";
    public static final String KeyGuide = "key_guide";
    /**
     * These user type ints, like several int groups below, are non-final statics, so their values
     * can be changed at runtime.
     */
    public static int UserTypesCustomer = 1;
    public static int UserTypesPartner = 2;

    public static final String DeviceType = "android";

    public static final String PaymentType_cash = "Cash";
    public static final String PaymentType_visa = "Visa";
    public static final String PaymentType_wallet = "Wallet";

    /**
     * Extra keys that GotoNotificationClick reads from the opening intent; the ref_id key is also
     * reused to pass the parsed id to the target screen.
     */
    public static final String NotificationType = "type";
    public static final String NotificationRefId = "ref_id";

    /**
     * Types are compared as strings; only the ticket, order and message types lead to navigation
     * in GotoNotificationClick, and the general type does not.
     */
    public static final String NotificationTypeGeneral = "1";
    public static final String NotificationTypeTicket = "2";
    public static final String NotificationTypeOrder = "3";
    public static final String NotificationTypeMessage = "4";

    /**
     * Chat message kind codes 1 to 6; location is 5 and YouTube is 6 despite the declaration
     * order, so compare by name rather than by position.
     */
    public static final int CHATMASSAGETEXT = 1;
    public static final int CHATMASSAGEVOICE = 2;
    public static final int CHATMASSAGEIMAGE = 3;
    public static final int CHATMASSAGEFILE = 4;
    public static final int CHATMASSAGEYOUTUBE = 6;
    public static final int CHATMASSAGELocation = 5;

    public static final String ROOM_ID = "RoomID";
    public static final String ROOM_TITLE = "RoomTitle";
    public static final String ROOM_IMAGE = "RoomImage";
    public static final String ROOM_NAME = "RoomName";
    public static final String ROOM_ISEnable = "Room_IsEnable";

    /**
     * The query ends with an open locations parameter, so callers append the location text
     * directly to this string.
     */
    public final static String url_mapPic = "https://www.mapquestapi.com/staticmap/v5/map?key=YOUR_MAPQUEST_API_KEY&size=200,150@2x&locations=";


    public static final String Transaction_Deposit = "Deposit";
    public static final String Transaction_Withdraw = "Withdraw";
    public static final String Transaction_Archives = "Archives";

    public static final int Payment_Deposit = 1;
    public static final int Payment_Withdraw = 2;
    public static final int Payment_Holding = 3;


    public static int Type_Product = 2;
    public static int Type_Service = 1;

    public static int Type_Ads_Product = 1;
    public static int Type_Ads_Store = 2;
    public static int Type_Ads_Category = 3;

    public static int has_product = 1;
    public static int has_service = 1;


    public static int payment_type_Bank = 1;
    public static int payment_type_Cash = 2;


    public static int Status_Ads_Pending = 0;
    public static int Status_Ads_Active = 1;
    public static int Status_Ads_NotActive = 2;


    /**
     * Order status codes 1 to 12, which GetStatusById turns into a label and color; for example,
     * Order_Accept is 2 and Order_Rejected is 3.
     */
    public static final int Order_New = 1;
    public static final int Order_Accept = 2;
    public static final int Order_Rejected = 3;
    public static final int Order_Cancelled = 4;
    public static final int Order_Payed = 5;
    public static final int Order_InProgress = 6;
    public static final int Order_Delivered = 7;
    public static final int Order_Received = 8;
    public static final int Order_NotDelivered = 9;
    public static final int Order_NotReceived = 10;
    public static final int Order_ReceivedByAdmin = 11;
    public static final int Order_NotReceivedByAdmin = 12;

    public static final int TransactionStatusesPending = 1;
    public static final int TransactionStatusesPaid = 2;


    public static final String Stats_ready = "Ready";
    public static final String Stats_updated = "Updated";
    public static final String Stats_certain = "Certain";
    public static final String Stats_uncertain = "Uncertain";
    public static final String Stats_recevied = "Recevied";

    public static final int User_Male = 1;
    public static final int User_Female = 2;

    /**
     * Numeric HTTP status codes; the RESPONSE_STATUS strings below are the matching standard
     * reason phrases.
     */
    public static final int RESPONSE_CODE_OK = 200;
    public static final int RESPONSE_CODE_CREATED = 201;
    public static final int RESPONSE_CODE_NO_CONTENT = 204;

    public static final int RESPONSE_CODE_BAD_REQUEST = 400;
    public static final int RESPONSE_CODE_UNAUTHORIZED = 401;
    public static final int RESPONSE_CODE_FORBIDDEN = 403;
    public static final int RESPONSE_CODE_NOT_FOUND = 404;
    public static final int RESPONSE_CODE_CONFLICT = 409;
    public static final int RESPONSE_CODE_UNPROCESSABLE_ENTITY = 422;

    /**
     * A separate 0-based status scale, distinct from the Order_ codes, so the same number means
     * different states: 1 is accepted here but Order_New above.
     */
    public static final int RESPONSE_ORDER_STATUS_PENDING = 0;
    public static final int RESPONSE_ORDER_STATUS_ACCEPTED = 1;
    public static final int RESPONSE_ORDER_STATUS_START_TRIP = 2;
    public static final int RESPONSE_ORDER_STATUS_END_TRIP = 3;
    public static final int RESPONSE_ORDER_STATUS_DECLINED = 4;

    public static final String RESPONSE_STATUS_OK = "OK";
    public static final String RESPONSE_STATUS_CREATED = "Created";
    public static final String RESPONSE_STATUS_NO_CONTENT = "No Content";

    public static final String RESPONSE_STATUS_BAD_REQUEST = "Bad Request";
    public static final String RESPONSE_STATUS_UNAUTHORIZED = "Unauthorized";
    public static final String RESPONSE_STATUS_FORBIDDEN = "Forbidden";
    public static final String RESPONSE_STATUS_NOT_FOUND = "Not Found";
    public static final String RESPONSE_STATUS_CONFLICT = "Conflict";
    public static final String RESPONSE_STATUS_UNPROCESSABLE_ENTITY = "Unprocessable Entity";

    public static final String ActionIntent = "actionIntent";

    public static final String ActionMyExpectations = "my_expectations";
    public static final String ActionEditProfile = "edit_profile";
    public static final String ActionAboutUs = "about_us";
    public static final String ActionPrivacyPolicy = "privacy_policy";
    public static final String ActionChangePassword = "change_password";
    public static final String ActionForgetPassword = "forget_password";
    public static final String ActionMyPoints = "my_points";
    public static final String ActionMysubscriptions = "my_subscriptions";

    public static final int verifyAccount = 2;
    public static final int VerificationTypeMobile = 2;
    public static final int VerificationTypeEmail = 1;
    public static final String Info_Tag_About = "about";
    public static final String Info_Tag_Branch = "branch";
    public static final String Info_Tag_Contact = "contact";
    public static final String Info_Tag_Privacy = "privacy";

    /**
     * Action strings for local broadcasts; senders and receivers must use these exact values for a
     * match.
     */
    public static final String NotificationBroadcastManager = "app.renbero_NOTIFICATION";
    public static final String ActionKeyLocalBroadcastManager = "app.renbero_FCM-MESSAGE";


    public static final int TypeSelectNotSelect = 0;
    public static final int TypeSelectVisa = 1;
    public static final int TypeSelectMada = 2;
    public static final int TypeSelectApplePay = 3;


    /**
     * Another 0-based, non-final order status set; 0 means new here while Order_New is 1.
     */
    public static int Status_NewOrder = 0;
    public static int Status_AcceptOrder = 1;
    public static int Status_Rejected = 2;
    public static int Status_Completed = 3;
    public static int Status_Cancel = 4;


    /**
     * Takes the text after the first 'v=' up to whitespace, '&' or '#' and builds the thumbnail
     * address from it; for '...watch?v=abc12&t=9' the id is 'abc12'. Returns null for empty input
     * or when there is no 'v='. Because the pattern is unanchored, 'nav=2' also yields '2'.
     */
    public static String GetImageYoutube(Context context, String url) {
        if (!TextUtils.isEmpty(url)) {
            Pattern pattern = Pattern.compile("v=([^\\s&#]*)", Pattern.MULTILINE);
            Matcher matcher = pattern.matcher(url);
            if (matcher.find()) {
                System.out.println(matcher.group(1));
                return "https://img.youtube.com/vi/" + matcher.group(1) + "/0.jpg";
            }
        }
        return null;


    }

    /**
     * Same extraction as GetImageYoutube but returns the bare id, or null when the input is empty
     * or has no 'v='; links without 'v=', such as youtu.be forms, give null here.
     */
    public static String GetIDYoutube(String url) {
        if (!TextUtils.isEmpty(url)) {
            Pattern pattern = Pattern.compile("v=([^\\s&#]*)", Pattern.MULTILINE);
            Matcher matcher = pattern.matcher(url);
            if (matcher.find()) {
                return matcher.group(1);
            }
        }
        return null;
    }

    /**
     * Result is the 'v=' id, or the id from getVideoIdFromYoutubeUrl when there is no 'v=', which
     * can be null. It is an empty string when the input is null or empty after the quotes are
     * stripped.
     */
    public static String GetIDYoutubeNew(String url) {
        if (url != null) {

            // Quotes must go before matching, because the capture stops only at whitespace, '&' or
            // '#': '"...v=abc"' would otherwise give 'abc"'.
            if (url.contains("\"")) {
                url = url.replace("\"", "");
            }
            if (!TextUtils.isEmpty(url)) {
                Pattern pattern = Pattern.compile("v=([^\\s&#]*)", Pattern.MULTILINE);
                Matcher matcher = pattern.matcher(url);
                if (matcher.find()) {
                    System.out.println(matcher.group(1));
                    return matcher.group(1);
                }
                return getVideoIdFromYoutubeUrl(url);
            }
        }
        return "";
    }

    /**
     * Resolves the id the same way as GetIDYoutubeNew and loads its thumbnail through Glide; when
     * neither pattern finds an id, the no_image drawable is shown. For null input, or input that
     * is only quotes, nothing is loaded and the view keeps its current image.
     */
    public static void SetImageYoutube(Context context, String url, ImageView imageView) {
        if (url != null) {
            if (url.contains("\"")) {
                url = url.replace("\"", "");
            }
            if (!TextUtils.isEmpty(url)) {
                Pattern pattern = Pattern.compile("v=([^\\s&#]*)", Pattern.MULTILINE);
                Matcher matcher = pattern.matcher(url);
                Log.e("urlurl", url);

                if (matcher.find()) {
                    System.out.println(matcher.group(1));
                    String thumbnailUrl = "https://img.youtube.com/vi/" + matcher.group(1) + "/0.jpg";

                    Log.e("urlurl", thumbnailUrl);
                    Glide.with(context).load(thumbnailUrl).into(imageView);

                } else {
                    String videoid = getVideoIdFromYoutubeUrl(url);
                    if (TextUtils.isEmpty(videoid)) {
                        Glide.with(context).load(R.drawable.no_image).into(imageView);

                    } else {
                        String thumbnailUrl = "https://img.youtube.com/vi/" + videoid + "/0.jpg";

                        Log.e("urlurl", thumbnailUrl);
                        Glide.with(context).load(thumbnailUrl).into(imageView);
                    }
                }

            }
        }
    }

    public static String getVideoIdFromYoutubeUrl(String url) {
        String videoId = null;
        String regex = "http(?:s)?:\\/\\/(?:m.)?(?:www\\.)?youtu(?:\\.be\\/|be\\.com\\/(?:watch\\?(?:feature=youtu.be\\&)?v=|v\\/|embed\\/|user\\/(?:[\\w#]+\\/)+))([^&#?\\n]+)";
        Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(url);
        if (matcher.find()) {
            videoId = matcher.group(1);
        }

        return videoId;
    }

    /**
     * Writes the bitmap as a PNG into the app's external Pictures directory under a name built
     * from the current time, and returns a file Uri, or null if writing throws IOException. PNG is
     * lossless, so the quality value 90 has no effect.
     */
    private static Uri getLocalBitmapUri(Bitmap bmp, Context context) {
        Uri bmpUri = null;
        try {
            File file = new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "share_image_" + System.currentTimeMillis() + ".png");
            FileOutputStream out = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.PNG, 90, out);
            out.close();
            bmpUri = Uri.fromFile(file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bmpUri;
    }

    public static boolean isEmailValid(String email) {
        String regExpn =
                "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";

        Pattern pattern = Pattern.compile(regExpn, Pattern.CASE_INSENSITIVE);
        Matcher matcher = pattern.matcher(email);

        return matcher.matches();
    }

    /**
     * Clears focus on every view and the error on any TextView, which includes EditText; other
     * view types only lose focus.
     */
    public static void ClearErrorOnView(List<View> list) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).clearFocus();
            if (list.get(i) instanceof EditText) {
                ((EditText) list.get(i)).setError(null);
            } else if (list.get(i) instanceof TextView) {
                ((TextView) list.get(i)).setError(null);
            }

        }
    }

    /**
     * Resets the field first so an earlier error does not linger. Empty input then gets the
     * required message and any length other than 24 gets the length message, and the field is
     * focused in both cases. Only the length is checked, so any 24-character value returns true.
     */
    public static boolean CheckIBAN(Context context, String IBAN, EditText editText) {
        editText.setError(null);
        editText.clearFocus();

        if (TextUtils.isEmpty(IBAN)) {
            editText.setError(context.getString(R.string.required_field));
            editText.requestFocus();
        } else if (IBAN.length() != 24) {
            editText.setError(context.getString(R.string.IBAN_24_msg));
            editText.requestFocus();
        } else {
            return true;
        }
        return false;

    }


    /**
     * Sets the label and color for known order codes. Returns true only for Order_Accept or an
     * unmatched code, and in the unmatched case the view is left unchanged; every other known code
     * returns false. Example: 7 shows the delivered label and returns false, while 99 changes
     * nothing and returns true.
     */
    public static final boolean GetStatusById(Context context, int id_status, TextView textView) {
        if (id_status == Order_New) {
            textView.setText(context.getResources().getString(R.string.Order_New));
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorOrder_New));
        } else if (id_status == Order_Accept) {
            textView.setText(context.getResources().getString(R.string.Order_Accept));
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorOrder_Accept));
            return true;
        } else if (id_status == Order_Cancelled) {
            textView.setText(context.getResources().getString(R.string.Order_Cancelled));
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorOrder_Cancelled));
        } else if (id_status == Order_Rejected) {
            textView.setText(context.getResources().getString(R.string.Order_Rejected));
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorOrder_Rejected));
        } else if (id_status == Order_Delivered) {
            textView.setText(context.getResources().getString(R.string.Order_Delivered));
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorOrder_Delivered));
        } else if (id_status == Order_InProgress) {
            textView.setText(context.getResources().getString(R.string.Order_InProgress));
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorOrder_InProgress));
        } else if (id_status == Order_Received) {
            textView.setText(context.getResources().getString(R.string.Order_Received));
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorOrder_Received));
        } else if (id_status == Order_NotDelivered) {
            textView.setText(context.getResources().getString(R.string.Order_NotDelivered));
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorOrder_NotDelivered));
        } else if (id_status == Order_Payed) {
            textView.setText(context.getResources().getString(R.string.Order_Payed));
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorOrder_Payed));
        } else if (id_status == Order_NotReceived) {
            textView.setText(context.getResources().getString(R.string.Order_NotReceived));
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorOrder_NotReceived));
        } else if (id_status == Order_NotReceivedByAdmin) {
            textView.setText(context.getResources().getString(R.string.Order_NotReceivedByAdmin));
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorOrder_NotReceivedByAdmin));
        } else if (id_status == Order_ReceivedByAdmin) {
            textView.setText(context.getResources().getString(R.string.Order_ReceivedByAdmin));
            textView.setTextColor(ContextCompat.getColor(context, R.color.colorOrder_ReceivedByAdmin));
        } else {
            return true;
        }
        return false;
    }

    public static String ConncationSocial(String link, String UrlRoot) {
        if (link.contains(UrlRoot)) {
            link = link.replace(UrlRoot, "");
        }
        if (link.contains("www.")) {
            link = link.replace("www.", "");

        }
        if (link.contains("https://")) {
            link = link.replace("https://", "");
        }
        if (link.contains("http://")) {
            link = link.replace("http://", "");
        }
        Log.e("ConncationSocial", "https://" + UrlRoot + link);
        return "https://" + UrlRoot + link;
    }

    /**
     * Order matters: any running animation is cleared and the new controller is set. Then
     * notifyDataSetChanged forces the rows to be laid out again, and scheduleLayoutAnimation makes
     * the controller play on that next layout. The RecyclerView must already have an adapter.
     */
    public static void runLayoutAnimation(RecyclerView recyclerView, int resId) {
        final Context context = recyclerView.getContext();
        final LayoutAnimationController controller = AnimationUtils.loadLayoutAnimation(context, resId);

        recyclerView.clearAnimation();
        recyclerView.setLayoutAnimation(controller);
        recyclerView.getAdapter().notifyDataSetChanged();
        recyclerView.scheduleLayoutAnimation();
    }

    /**
     * Clearing first cancels any animation still running on the view, so the new one starts from
     * its beginning.
     */
    public static void runLayoutAnimation(Context context, View view, int resId) {
        final Animation animation = AnimationUtils.loadAnimation(context, resId);
        view.clearAnimation();
        view.startAnimation(animation);

    }

    public static boolean isYoutubeUrl(String youTubeURl) {
        boolean success;
        if (youTubeURl.isEmpty()) {
            success = false;
        } else if (!youTubeURl.matches("^(http(s)?:\\/\\/)?((w){3}.)?youtu(be|.be)?(\\.com)?\\/.+")) {
            success = false;
        } else {
            success = true;
        }
        return success;
    }


    /**
     * Acts only when action is 'open' and the intent carries both the type and ref_id extras.
     * Ticket, order and message types open their screen with the id passed as an int under the
     * same ref_id key. FLAG_ACTIVITY_CLEAR_TOP removes screens above an existing instance in the
     * task. Any other type does nothing.
     */
    public static void GotoNotificationClick(String action, Activity activity, Intent intent) {

        if (TextUtils.equals("open", action)) {
            if ((intent.getStringExtra(NotificationRefId) != null) && (intent.getStringExtra(NotificationType) != null)) {
                String ref_id = intent.getStringExtra(NotificationRefId);
                String type = intent.getStringExtra(NotificationType);

                if (TextUtils.equals(NotificationTypeTicket, type) || TextUtils.equals(NotificationTypeOrder, type) || TextUtils.equals(NotificationTypeMessage, type)) {

                    // An empty id stops here; a non-empty ref_id must still be a decimal integer,
                    // or Integer.parseInt below throws NumberFormatException.
                    if (TextUtils.isEmpty(ref_id)||TextUtils.isEmpty(ref_id)) return;


                    if (TextUtils.equals(NotificationTypeTicket, type)) {
                        // When the current activity is already a ticket screen nothing happens,
                        // even if it shows a different ticket; the order and chat branches below
                        // behave the same way.
                        if (!(activity instanceof TicketDetialsActivity)) {
                            Intent intentTiketAc = new Intent(activity, TicketDetialsActivity.class);
                            intentTiketAc.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intentTiketAc.putExtra(NotificationRefId, Integer.parseInt(ref_id));
                            PendingIntent pendingIntent =
                                    PendingIntent.getActivity(activity, 0,
                                            intentTiketAc, PendingIntent.FLAG_ONE_SHOT);
                            activity.startActivity(intentTiketAc);
                        }
                    } else if (TextUtils.equals(NotificationTypeOrder, type)) {
                        if (!(activity instanceof OrderDetailsActivity)) {
                            Intent intentOrderDetail = new Intent(activity, OrderDetailsActivity.class);
                            intentOrderDetail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intentOrderDetail.putExtra(NotificationRefId, Integer.parseInt(ref_id));
                            Log.e(NotificationRefId, ref_id);
                            PendingIntent pendingIntent =
                                    PendingIntent.getActivity(activity, 0,
                                            intentOrderDetail, PendingIntent.FLAG_ONE_SHOT);
                            activity.startActivity(intentOrderDetail);
                        }
                    } else if (TextUtils.equals(NotificationTypeMessage, type)) {
                        if (!(activity instanceof ChatActivity)) {
                            Intent intentChatActivity = new Intent(activity, ChatActivity.class);
                            intentChatActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intentChatActivity.putExtra(NotificationRefId, Integer.parseInt(ref_id));
                            Log.e(NotificationRefId, ref_id);
                            PendingIntent pendingIntent =
                                    PendingIntent.getActivity(activity, 0,
                                            intentChatActivity, PendingIntent.FLAG_ONE_SHOT);
                            activity.startActivity(intentChatActivity);
                        }
                    }


                }
            }
        }


    }

}
