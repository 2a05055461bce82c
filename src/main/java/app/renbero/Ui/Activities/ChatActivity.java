/*
 * Runs a one-to-one chat screen: it opens a chat room for the user id passed as "ref_id", loads
 * the room's messages page by page into a reversed RecyclerView, then listens on a Pusher channel
 * and inserts each new message at position 0. Text, location, image, file and voice messages all
 * go out through ConnectionManager.SendNewMessage. Sent messages are not added to the list here;
 * the list grows only from page loads and Pusher events. Nearly every action waits for chatRoom,
 * which the CreateOpenChat response sets, and clicks or touches made before it arrive are dropped.
 * IsUpdate makes back navigation return result 202 with "IsUpdate", and IsUpdateList makes the
 * next load-more start again from page 1.
 */
package app.renbero.Ui.Activities;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.StrictMode;
import android.os.Vibrator;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.renbero.App.MyApplication;
import app.renbero.CallBack.CallbackConncation;
import app.renbero.CallBack.InstallCallback;
import app.renbero.CallBack.OnItemClickTagListener;
import app.renbero.Hellper.FilePath;
import app.renbero.Hellper.ImagePicker;
import app.renbero.Hellper.PathUtil;
import app.renbero.Hellper.PreferenceUser;
import app.renbero.Hellper.Utilities;
import app.renbero.Manager.AppLanguage;
import app.renbero.Manager.ConnectionManager;
import app.renbero.Manager.DialogManager;
import app.renbero.Manager.RootManager;
import app.renbero.Manager.SoundNotificationManager;
import app.renbero.Models.Chat.ChatRoom;
import app.renbero.Models.Chat.ChatRoomMessage;
import app.renbero.Models.Install.User;
import app.renbero.R;
import app.renbero.Ui.Adapters.AdapterMessages;
import app.renbero.WebService.model.response.ChatRoomMessageResponse;
import app.renbero.WebService.model.response.ChatRoomMessagesResponse;
import app.renbero.WebService.model.response.RoomChatResponse;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.Channel;
import com.pusher.client.channel.PusherEvent;
import com.pusher.client.channel.SubscriptionEventListener;
import com.pusher.client.connection.ConnectionEventListener;
import com.pusher.client.connection.ConnectionState;
import com.pusher.client.connection.ConnectionStateChange;
import com.txusballesteros.bubbles.BubblesManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

/**
 * Serves as the click listener for the location, image and send controls, and as the touch
 * listener for the hold-to-record control.
 */
public class ChatActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    RecyclerView recycler_view;
    private ImageView image_toolbar_start;

    FrameLayout frameVoiceRecording;
    FrameLayout frameImageCapture;
    FrameLayout frameVoiceLocation;
    private TextView textViewRecordingText;
    private TextView textViewRecordingCounter;
    private View viewLoading;
    private LinearLayout linearRecording;
    private LinearLayout layout_empty;
    private EditText editTextMessage;
    private FrameLayout frameSendMessage;
    private ImageView imageViewSend;
    TextView toolbarNameTxt;
    private AdapterMessages adapter;
    private RelativeLayout layout_loading_;
    /**
     * True only while the loaded count is below the paging total, so a "lodeMore" tap can fetch
     * another page.
     */
    boolean IsLodeMore = false;
    /**
     * Next page to request; each load sets it to the response's current_page + 1.
     */
    int page = 1;
    int per_page = 20;
    /**
     * Stays -1 when the intent has no "ref_id"; then no room is opened and chatRoom stays null.
     */
    private int user_id = -1;
    /**
     * Request code for the location permission prompt; it is the only code
     * onRequestPermissionsResult acts on.
     */
    static final int REQUST_CODE = 1000;
    private static final int PICK_IMAGE_ID = 200;
    private static final int PERMISSION_REQUEST_CODE = 100;
    private MediaRecorder recorder;
    private static final int PERMISSION_RECORDING_REQUEST_CODE = 300;
    private ChatRoom chatRoom = null;
    /**
     * Index 0 holds the newest message: Pusher events insert at 0, older pages are appended, and
     * the reversed layout draws index 0 at the bottom.
     */
    List<ChatRoomMessage> chatRoomMessageList = new ArrayList<>();
    private User user = null;
    Pusher pusher = null;
    private BubblesManager bubblesManager;
    /**
     * Set on every sent or received message; onBackPressed uses it to return result 202.
     */
    private boolean IsUpdate = false;
    /**
     * Set together with IsUpdate; LodeMore consumes it to restart paging at page 1.
     */
    private boolean IsUpdateList = false;
    /**
     * Mirrors whether the trimmed input is non-empty; onSubmit sends only while it is true.
     */
    private boolean isEnabledToSend = false;
    /**
     * Passed to MapsActivity as the start point and replaced by its result; a 0.0 coordinate
     * counts as no location and nothing is sent.
     */
    private Double latitude = 0.0, longitude = 0.0;
    /**
     * Always the same cache file, so each recording overwrites the one before.
     */
    private String voiceMediaPath = null;
    static final int RQS_RECORDING = 1;
    private ConnectionManager connectionManager;
    LinearLayoutManager linearLayoutManager;
    ObjectAnimator objectAnimator = null;
    CountDownTimer downTimer;
    /**
     * Elapsed recording time shown by the counter, advanced once per timer tick.
     */
    int sec = 0, min = 0, hr = 0;
    boolean hasAttachment = false;
    private SoundNotificationManager soundNotificationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLanguage.setContentLang(this);
        // The receiver is registered before the layout is set. Registration is undone in onStop
        // and done again in onRestart.
        LocalBroadcastManager.getInstance(this).registerReceiver(mHander, new IntentFilter("app.renbero_FCM-MESSAGE"));
        setContentView(R.layout.activity_chat);
        bubblesManager = new BubblesManager.Builder(this).build();
        bubblesManager.initialize();
        // Must run after setContentView, because initSetUp looks up every view by id.
        initSetUp();
    }

    /**
     * Connects Pusher, binds the views, and loads the signed-in user before asking for the room,
     * since later callbacks compare message senders with user.getId(). The room request completes
     * later through its callback. An adapter is installed over the empty list right away.
     */
    private void initSetUp() {

        //  Pusher Config
        PusherInstance();
        connectionManager = new ConnectionManager(this);
        recycler_view = findViewById(R.id.recyclerView);
        image_toolbar_start = findViewById(R.id.image_toolbar_start);
        frameVoiceRecording = findViewById(R.id.frameVoiceRecording);
        frameImageCapture = findViewById(R.id.frameImageCapture);
        frameImageCapture.setOnClickListener(this);
        frameVoiceRecording.setOnTouchListener(this);
        frameVoiceLocation = findViewById(R.id.frameVoiceLocation);
        frameVoiceLocation.setOnClickListener(this);
        textViewRecordingText = findViewById(R.id.textViewRecordingText);
        textViewRecordingCounter = findViewById(R.id.textViewRecordingCounter);
        viewLoading = findViewById(R.id.viewLoading);
        linearRecording = findViewById(R.id.linearRecording);
        layout_empty = findViewById(R.id.layout_empty);
        editTextMessage = findViewById(R.id.editTextMessage);
        frameSendMessage = findViewById(R.id.frameSendMessage);
        imageViewSend = findViewById(R.id.imageViewSend);
        imageViewSend.setOnClickListener(this);
        layout_loading_ = findViewById(R.id.layout_loading_);
        ImageView img_avatar = findViewById(R.id.img_avatar);
        //Get Me
        user = PreferenceUser.User(ChatActivity.this);
        if (user.getAvatar() != null) {
            Glide.with(this)
                    .load(user.getAvatar())
                    .into(img_avatar);
        }
        layout_loading_.setVisibility(View.GONE);
        image_toolbar_start.setOnClickListener(o -> onBackPressed());
        toolbarNameTxt = findViewById(R.id.toolbarNameTxt);
        toolbarNameTxt.setVisibility(View.VISIBLE);
        toolbarNameTxt.setText("" + getString(R.string.ChatOrder));
        // Without this id no room request is made, and every send path stays blocked by the
        // chatRoom null check.
        this.user_id = getIntent().getIntExtra("ref_id", -1);
        if (user_id != -1) {
            CreateViewChatRoomWebService(user_id);
        }
        // Gives the RecyclerView its layout manager and adapter before any response arrives, so
        // the Pusher path and the load paths always find an adapter.
        setUpRecyclerMessages(chatRoomMessageList);
        //Handel Message text
        handleMessageTextChange();
    }

    /**
     * Uses the cluster and key from string resources. A non-empty "renbero.server" property must
     * contain a colon, because index 1 of the split is read; for example "example:8000" gives host
     * "example", WebSocket port 8001 and no TLS.
     */
    private void PusherInstance() {
        PusherOptions options = new PusherOptions().setCluster(getResources().getString(R.string.YOUR_APP_CLUSTER));
        // The "renbero.server" setting ("host:port") points Pusher at the stand-in's relay on port + 1.
        String server = System.getProperty("renbero.server");
        if (!TextUtils.isEmpty(server)) options.setHost(server.split(":")[0]).setWsPort(Integer.parseInt(server.split(":")[1]) + 1).setUseTLS(false);
        pusher = new Pusher(getResources().getString(R.string.YOUR_APP_KEY), options);
        // Logs every connection state change to stdout; errors are printed without detail and
        // nothing retries here.
        pusher.connect(new ConnectionEventListener() {
            @Override
            public void onConnectionStateChange(ConnectionStateChange change) {
                System.out.println("State changed to " + change.getCurrentState() +
                        " from " + change.getPreviousState());
            }

            @Override
            public void onError(String message, String code, Exception e) {
                System.out.println("There was a problem connecting!");
            }
        }, ConnectionState.ALL);
        pusher.connect();
    }

    /**
     * Subscribes to the room's message channel; for room id 42 the name is
     * "chat_room.42.new_message". Each "CreateMessageEvent" is parsed and added on the UI thread,
     * because it touches views and the list the adapter reads.
     */
    private void PusherChannels(String chat_room_id) {
        String channelName = "chat_room." + chat_room_id + "." + "new_message";
        Channel channel = pusher.subscribe(channelName);
        //Bind new messages and add them to the list
        channel.bind("CreateMessageEvent", new SubscriptionEventListener() {
            @Override
            public void onEvent(PusherEvent event) {
                // Pusher delivers events off the main thread, so all parsing and list changes are
                // posted to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        layout_loading_.setVisibility(View.GONE);
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(event.getData());
                            // The payload must be a JSON object with a "message" object; any parse
                            // failure is printed and that event is dropped.
                            JSONObject message_item = jsonObject.getJSONObject("message");
                            Gson gson = new Gson();
                            ChatRoomMessage message = gson.fromJson(message_item.toString(), ChatRoomMessage.class);

                            if (message != null) {
                                // A message from the signed-in user gets ONE_ITEM and the user's
                                // avatar; any other sender gets TWO_ITEM and the room partner's
                                // avatar. A null avatar becomes the string "null" through the
                                // concatenation.
                                if (message.getUser_id() == user.getId()) {
                                    message.setImgUser("" + user.getAvatar());
                                    message.setItemType(ChatRoomMessage.ItemType.ONE_ITEM);
                                } else {
                                    message.setItemType(ChatRoomMessage.ItemType.TWO_ITEM);
                                    if (chatRoom != null) {
                                        if (chatRoom.getUser() != null) {
                                            message.setImgUser("" + chatRoom.getUser().getAvatar());
                                        }
                                    }
                                }
                                // A received message counts as an update, both for the back result
                                // and for restarting paging.
                                IsUpdate = true;
                                IsUpdateList = true;
                                // With items present, the message goes to index 0 and the view
                                // scrolls there after layout. On an empty list,
                                // setUpRecyclerMessages rebuilds the adapter and also hides the
                                // empty-state view.
                                if (chatRoomMessageList.size() > 0) {
                                    chatRoomMessageList.add(0, message);
                                    adapter.notifyDataSetChanged();
                                    recycler_view.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            recycler_view.scrollTo(0, recycler_view.getBottom());
                                            recycler_view.smoothScrollToPosition(0);
                                        }
                                    });
                                } else {
                                    chatRoomMessageList.add(message);
                                    setUpRecyclerMessages(chatRoomMessageList);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

            }
        });
        // Also subscribes to a presence-style channel with no bound events; for user 7 and room 42
        // the name is "online.7.room.42".
        if (this.user !=null){
            PusherChannels(this.user.getId(),chat_room_id);
        }


    }

    /**
     * Overload that only subscribes; the subscription is kept by the Pusher client and never
     * referenced here again.
     */
    private void PusherChannels(int id ,String chat_room_id) {
        pusher.subscribe("online." + id + "." +"room." + chat_room_id);

    }

    //initWebService
    private void CreateViewChatRoomWebService(int user_id) {
        // On a room in the response, this sets the toolbar title, resets paging to page 1, loads
        // that page and subscribes to the room channels. A null response, body or room leaves
        // chatRoom null.
        connectionManager.CreateOpenChat(user_id, new CallbackConncation() {
            @Override
            public void onResponse(Response res) {
                if (res != null) {
                    if (res.body() != null) {
                        if (((RoomChatResponse) res.body()).chatRoom != null) {
                            chatRoom = ((RoomChatResponse) res.body()).getChatRoom();
                            if (chatRoom != null) {
                                SetDataChatTitle(chatRoom);
                                page = 1;
                                GetListChatWebService(chatRoom.getId(), page, per_page);
                                //pusher config
                                PusherChannels("" + chatRoom.getId());
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * A pageToLoad of 1 replaces the whole list and rebuilds the adapter; any other page is
     * decorated and appended. For example, with 45 messages at 20 per page: page 1 gives 20 (more
     * true, next page 2), page 2 gives 40 (more true, next page 3), page 3 gives 45 (more false).
     */
    private void GetListChatWebService(int id, int pageToLoad, int per_page) {
        connectionManager.GetListMessagesByRoomId(id, pageToLoad, per_page, new CallbackConncation() {
            @Override
            public void onResponse(Response res) {
                if (res != null) {
                    if (res.body() != null) {
                        if (((ChatRoomMessagesResponse) res.body()).getChatRoomMessages() != null) {
                            // Replacing the list object means the old adapter no longer sees it,
                            // which is why this branch goes through setUpRecyclerMessages.
                            if (pageToLoad == 1) {
                                chatRoomMessageList = ((ChatRoomMessagesResponse) res.body()).getChatRoomMessages();
                                if (chatRoomMessageList.size() > 0) {
                                    setUpRecyclerMessages(chatRoomMessageList);
                                } else {
                                    recycler_view.setVisibility(View.GONE);
                                    layout_empty.setVisibility(View.VISIBLE);
                                }
                            } else {
                                List<ChatRoomMessage> chatRoomMessage = ((ChatRoomMessagesResponse) res.body()).getChatRoomMessages();
                                if (chatRoomMessage != null) {
                                    for (int i = 0; i < chatRoomMessage.size(); i++) {
                                        if (chatRoomMessage.get(i).getUser_id() == user.getId()) {
                                            chatRoomMessage.get(i).setImgUser("" + user.getAvatar());
                                            chatRoomMessage.get(i).setItemType(ChatRoomMessage.ItemType.ONE_ITEM);
                                        } else {
                                            chatRoomMessage.get(i).setItemType(ChatRoomMessage.ItemType.TWO_ITEM);
                                            if (chatRoom != null) {
                                                if (chatRoom.getUser() != null) {
                                                    chatRoomMessage.get(i).setImgUser("" + chatRoom.getUser().getAvatar());
                                                }
                                            }
                                        }
                                    }
                                }
                                chatRoomMessageList.addAll(chatRoomMessage);
                                adapter.notifyDataSetChanged();
                            }
                            // Takes the next page from the server's current_page rather than
                            // incrementing locally, so a page 1 reload after IsUpdateList lands on
                            // page 2 next.
                            page = ((ChatRoomMessagesResponse) res.body()).getPaging().getCurrent_page() + 1;
                            if (chatRoomMessageList.size() == 0) {
                                recycler_view.setVisibility(View.GONE);
                                layout_empty.setVisibility(View.VISIBLE);
                                IsLodeMore = false;
                            } else {
                                recycler_view.setVisibility(View.VISIBLE);
                                layout_empty.setVisibility(View.GONE);
                                if (((ChatRoomMessagesResponse) res.body()).getPaging() != null) {
                                    // Load-more stays available only while fewer messages are held
                                    // than the server's total.
                                    if (chatRoomMessageList.size() >= ((ChatRoomMessagesResponse) res.body()).getPaging().getTotal()) {
                                        IsLodeMore = false;
                                    } else {
                                        IsLodeMore = true;
                                    }
                                } else {
                                    IsLodeMore = false;
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Sets each message's sender type and avatar, then builds a new adapter over this exact list,
     * so later appends to the same list appear after notifyDataSetChanged. Clicks come back with a
     * tag: "lodeMore", "viewImage" or "download".
     */
    private void setUpRecyclerMessages(List<ChatRoomMessage> messagesList) {
        //Set user image and message type
        for (int i = 0; i < messagesList.size(); i++) {
            if (messagesList.get(i).getUser_id() == user.getId()) {
                messagesList.get(i).setImgUser("" + user.getAvatar());
                messagesList.get(i).setItemType(ChatRoomMessage.ItemType.ONE_ITEM);
            } else {
                messagesList.get(i).setItemType(ChatRoomMessage.ItemType.TWO_ITEM);
                if (chatRoom != null) {
                    if (chatRoom.getUser() != null) {
                        messagesList.get(i).setImgUser("" + chatRoom.getUser().getAvatar());
                    }
                }
            }
        }
        // Gets the application context instead of the activity; dialogs from item clicks use
        // ChatActivity.this instead.
        adapter = new AdapterMessages(getApplicationContext(),
                messagesList,
                -1,
                R.layout.row_messages_send
                , AppLanguage.getLanguage(this),
                new OnItemClickTagListener() {
                    @Override
                    public void onItemClick(View v, int position, String tag) throws JSONException, FileNotFoundException {
                        // "lodeMore" fetches the next page, "viewImage" shows the message text as
                        // an image source, and "download" asks first and then opens the message
                        // text as a URI with ACTION_VIEW.
                        if (TextUtils.equals("lodeMore", tag)) {
                            LodeMore();
                        }
                        if (TextUtils.equals("viewImage", tag)) {
                            DialogManager.showImage(ChatActivity.this, "" + messagesList.get(position).getMessage());
                        }
                        if (TextUtils.equals("download", tag)) {
                            DialogManager.showTwoActionDialog(ChatActivity.this
                                    , ChatActivity.this.getResources().getString(R.string.download)
                                    , ChatActivity.this.getResources().getString(R.string.Do_want_download_file)
                                    , ChatActivity.this.getResources().getString(R.string.download)
                                    , new InstallCallback() {
                                        @Override
                                        public void onStatusDone(String statusDone) {
                                            if (TextUtils.equals("yes", statusDone)) {
                                                String url = "" + messagesList.get(position).getMessage();
                                                if (url != null) {
                                                    Uri uri = Uri.parse(url);
                                                    Intent openFile = new Intent(Intent.ACTION_VIEW, uri);
                                                    startActivity(openFile);
                                                }
                                            }
                                        }
                                    });
                        }
                    }
                });
        recycler_view.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        // Reverse layout with stack-from-end draws index 0 at the bottom, so the newest message
        // sits next to the input bar.
        linearLayoutManager.setReverseLayout(true);
        linearLayoutManager.setStackFromEnd(true);
        recycler_view.setVisibility(View.VISIBLE);
        layout_empty.setVisibility(View.GONE);
        if (messagesList.size() > 0) {
            // Starts a non-empty list at the newest message, 20 px from the edge, before the
            // manager is attached.
            linearLayoutManager.scrollToPositionWithOffset(0, 20);
            recycler_view.setLayoutManager(linearLayoutManager);
            recycler_view.setAdapter(adapter);
        } else {
            recycler_view.setLayoutManager(linearLayoutManager);
            recycler_view.setAdapter(adapter);
        }
    }

    /**
     * Unlike the avatar code, this dereferences chatRoom.getUser() without a check, so the room
     * response must include a user.
     */
    private void SetDataChatTitle(ChatRoom chatRoom) {
        toolbarNameTxt.setText("" + chatRoom.getUser().getName());
    }

    /**
     * Loads the next page when more exist. After any send or receive, the next load is a page 1
     * load, which replaces the list rather than appending.
     */
    private void LodeMore() {
        if (IsUpdateList) {
            page = 1;
            IsUpdateList = false;
        }
        // chatRoom is non-null here, because the list only fills after the room response has set
        // it.
        if (IsLodeMore) {
            GetListChatWebService(chatRoom.getId(), page, per_page);
        }
    }

    @Override
    public void onClick(View view) {
        // Nothing is sent before a room is open; a typed text stays in the field.
        if (chatRoom == null) {
            return;
        }
        // Location goes to the map when fine location is granted and asks for permissions
        // otherwise; image opens the picker; send posts the typed text.
        switch (view.getId()) {
            case R.id.frameVoiceLocation:
                if (this.getPackageManager().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, this.getPackageName())
                        == PackageManager.PERMISSION_GRANTED) {
                    getLocation();
                } else {
                    checkAndRequestPermissionsLocation();
                }
                break;
            case R.id.frameImageCapture:
                onImagePick();
                break;
            case R.id.imageViewSend:
                onSubmit();
                break;
        }
    }

    //handle SendMessage if text
    private void handleMessageTextChange() {
        // Re-checks the trimmed text on every edit, so whitespace-only input never enables
        // sending. Both branches set the same drawables; only the flag and the enabled state
        // differ.
        editTextMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String text = editTextMessage.getText().toString().trim();
                if (text.length() > 0) {
                    isEnabledToSend = true;
                    frameSendMessage.setBackground(ActivityCompat.getDrawable(MyApplication.getInstance(), R.drawable.shape_btn_primary));
                    imageViewSend.setImageDrawable(ActivityCompat.getDrawable(MyApplication.getInstance(), R.drawable.ic_baseline_send_24));
                    frameSendMessage.setEnabled(true);
                } else {
                    isEnabledToSend = false;
                    imageViewSend.setImageDrawable(ActivityCompat.getDrawable(MyApplication.getInstance(), R.drawable.ic_baseline_send_24));
                    frameSendMessage.setBackground(ActivityCompat.getDrawable(MyApplication.getInstance(), R.drawable.shape_btn_primary));
                    frameSendMessage.setEnabled(false);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * The field is cleared at once, without waiting for the server; clearing fires the watcher,
     * which disables sending again.
     */
    private void onSubmit() {
        if (isEnabledToSend) {
            sendTextMessage(editTextMessage.getText().toString().trim());
            editTextMessage.setText("");
        }
    }


    /**
     * Sends the text with the CHATMASSAGETEXT type. The loading bar is hidden on any response,
     * including a null one, and a returned message only sets the update flags.
     */
    private void sendTextMessage(String text) {
        layout_loading_.setVisibility(View.VISIBLE);
        connectionManager.SendNewMessage(chatRoom.getId(),
                RootManager.CHATMASSAGETEXT, text, new CallbackConncation() {
                    @Override
                    public void onResponse(Response res) {
                        layout_loading_.setVisibility(View.GONE);
                        if (res != null) {
                            if (res.body() != null) {
                                if (((ChatRoomMessageResponse) res.body()).getChatRoomMessage() != null) {
                                    ((ChatRoomMessageResponse) res.body()).getChatRoomMessage();
                                    IsUpdate = true;
                                    IsUpdateList = true;

                                }
                            }
                        }
                    }
                });
    }

    /**
     * Same flow as sendTextMessage with the CHATMASSAGELocation type; the text is
     * "latitude,longitude".
     */
    private void sendLocationMessage(String text) {
        layout_loading_.setVisibility(View.VISIBLE);
        connectionManager.SendNewMessage(chatRoom.getId(),
                RootManager.CHATMASSAGELocation, text, new CallbackConncation() {
                    @Override
                    public void onResponse(Response res) {
                        layout_loading_.setVisibility(View.GONE);
                        if (res != null) {
                            if (res.body() != null) {
                                if (((ChatRoomMessageResponse) res.body()).getChatRoomMessage() != null) {
                                    ((ChatRoomMessageResponse) res.body()).getChatRoomMessage();
                                    IsUpdate = true;
                                    IsUpdateList = true;
                                }
                            }
                        }
                    }
                });
    }

    /**
     * If a provider query throws, that provider counts as disabled. With both GPS and network off,
     * a dialog offers the location settings; otherwise MapsActivity opens with request code 2 and
     * the last known coordinates (0.0 on first use).
     */
    public void getLocation() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        boolean gps_enabled = false;
        boolean network_enabled = false;

        try {
            gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {
        }

        try {
            network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
        }

        if (!gps_enabled && !network_enabled) {
            DialogManager.showSuccessDialog(this, getResources().getString(R.string.gps_network_not_enabled),
                    getResources().getString(R.string.open_location_settings),
                    (dialog, which) -> {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        dialog.dismiss();
                    }, (dialog, which) -> {
                        dialog.dismiss();

                    });
        } else {
            Intent intent = new Intent(this, MapsActivity.class);
            intent.putExtra("latitude", latitude);
            intent.putExtra("longitude", longitude);
            startActivityForResult(intent, 2);

        }


    }

    /**
     * Asks only for the location permissions not yet granted, so if both are granted no prompt
     * appears.
     */
    private void checkAndRequestPermissionsLocation() {
        final String[] LOCATION_PERMS = {
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION
        };
        List<String> permissionsToRequest = new ArrayList<String>();
        for (int i = 0; i < LOCATION_PERMS.length; ++i) {
            String perm = LOCATION_PERMS[i];
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(perm);
            }
        }
        if (!permissionsToRequest.isEmpty()) {
            ActivityCompat.requestPermissions(this,
                    permissionsToRequest.toArray(new String[permissionsToRequest.size()]), REQUST_CODE);
        }
    }

    //Handel Images
    private void onImagePick() {
        // Installs an empty VM policy, which turns off StrictMode VM checks such as file URI
        // exposure, before the picker intent is built. Results return with PICK_IMAGE_ID.
        if (checkPermission()) {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());
            Intent intent = ImagePicker.getPickImageIntentMalti(this);
            startActivityForResult(intent, PICK_IMAGE_ID);
        } else {
            requestReadAndWritePermissions();
        }
    }

    /**
     * Camera is requested here but checkPermission does not test it, so a missing camera grant
     * alone does not block the picker. The result of this request is not handled, so the user must
     * tap again.
     */
    private void requestReadAndWritePermissions() {
        ActivityCompat.requestPermissions(this, new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        }, PERMISSION_REQUEST_CODE);
    }

    private boolean checkPermission() {

        return (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }


    //handle recordings
    private boolean checkRecordingPermission() {
        // Checked on every press, because the grant can be withdrawn while the screen is open.
        return ActivityCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Acts only on the record control and only once a room is open. A press with permission starts
     * recording, starts the counter and vibrates for 100 ms. Without permission it asks and
     * returns false, so the rest of the gesture does not come here; in every other case it returns
     * true, so ACTION_UP arrives to stop and upload.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (frameVoiceRecording == v && chatRoom != null) {
            if (action == MotionEvent.ACTION_DOWN) {
                if (checkRecordingPermission()) {
                    handleDownRecording();
                    Vibrator vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
                    vibrator.vibrate(100);

                } else {
                    requestRecordingPermissions();
                    return false;
                }
            } else if (action == MotionEvent.ACTION_UP) {
                handleUpRecording();
            }
        }
        return true;
    }

    //Start recording
    private void handleDownRecording() {
        // Recording starts before the counter, so the counter appears only after the recorder has
        // been set up.
        recordingVoice();
        handleRecordingCounter();
    }

    //Stop recording
    private void handleUpRecording() {
        // MediaRecorder.stop throws a RuntimeException when too little was recorded. In that case
        // nothing is uploaded, the input row comes back and sec is reset. The timer is cancelled
        // on both paths.
        if (recorder != null) {
            try {
                recorder.stop();
                recorder.release();
                recorder = null;
                uploadVoice();
                hideRecordingView();

            } catch (RuntimeException e) {
                displayRecordingViews();
                hideRecordingView();
                sec = 0;
            }
        }
        if (downTimer != null) downTimer.cancel();
    }

    //UplodeVoice
    private void uploadVoice() {
        // Turns the file path into a filesystem path through FilePath, then posts it as a voice
        // message.
        showUploadingLoading();
        String uriVoicePath = FilePath.getPathFile(this, Uri.fromFile(new File(voiceMediaPath)));
        UplodeVoiceWebService(Uri.parse(uriVoicePath));
        hideUploadingLoading();
    }

    /**
     * Slides the loading strip from 150 dp left of the screen to the screen's right edge once per
     * second, repeating until hideUploadingLoading cancels it.
     */
    private void showUploadingLoading() {
        viewLoading.setVisibility(View.VISIBLE);

        // animate the x property of the loading view
        objectAnimator = ObjectAnimator.ofFloat(viewLoading, "x",
                /* -150dp - screen width */
                -Utilities.convertDpToPixel(150),
                Utilities.convertDpToPixel(Utilities.getScreenWidthInDPs(this)));

        // set duration, restart mode and infinite repeat count
        objectAnimator.setDuration(1000);
        objectAnimator.setRepeatMode(ValueAnimator.RESTART);
        objectAnimator.setRepeatCount(Animation.INFINITE);

        // Start the animation
        objectAnimator.start();
    }

    private void hideUploadingLoading() {
        viewLoading.setVisibility(View.INVISIBLE);
        if (objectAnimator != null) {
            objectAnimator.cancel();
            objectAnimator = null;
        }
    }

    /**
     * Swaps the text input, send and image controls for the recording row; hideRecordingView
     * reverses exactly these four views.
     */
    private void displayRecordingViews() {
        editTextMessage.setVisibility(View.GONE);
        frameSendMessage.setVisibility(View.GONE);
        frameImageCapture.setVisibility(View.GONE);
        linearRecording.setVisibility(View.VISIBLE);
    }

    private void hideRecordingView() {
        editTextMessage.setVisibility(View.VISIBLE);
        frameSendMessage.setVisibility(View.VISIBLE);
        frameImageCapture.setVisibility(View.VISIBLE);
        linearRecording.setVisibility(View.GONE);
    }

    //start Counter
    private void handleRecordingCounter() {
        // A 300,000,000 ms timer ticking each second serves as an open-ended ticker that stops
        // only when handleUpRecording cancels it.
        displayRecordingViews();
        downTimer = new CountDownTimer(300000000, 1000) {
            public void onTick(long millisUntilFinished) {

                sec++;
                if (sec == 59) {
                    min++;
                    sec = 0;
                }
                if (min == 59) {
                    min = 0;
                    hr++;
                }
                if (hr == 23) {
                    hr = 0;
                }
                // Pads each unit to two digits, so hr 0, min 1, sec 5 shows "00:01:05".
                final String timeCounter = String.format("%02d:%02d:%02d", hr, min, sec);
                textViewRecordingCounter.setText(timeCounter);
                // Cycles the trailing dots: once the text reads the recording label plus three
                // dots it returns to one dot, and otherwise one dot is appended.
                if (textViewRecordingText.getText().toString().equalsIgnoreCase(getString(R.string.recording) + "...")) {
                    textViewRecordingText.setText(getString(R.string.recording) + ".");
                } else {
                    textViewRecordingText.setText(textViewRecordingText.getText().toString() + ".");
                }
            }

            public void onFinish() {
            }
        }.start();

    }

    //handle Recording VOice
    private void recordingVoice() {
        // Releases any earlier recorder first, so only one recorder holds the microphone.
        if (checkRecordingPermission()) {
            if (recorder != null) {
                recorder.release();
            }
            try {
                // Source, format, encoder and output file are all set before prepare and start,
                // the order MediaRecorder requires; a failing prepare is only printed.
                recorder = new MediaRecorder();
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                recorder.setAudioChannels(1);
                recorder.setAudioSamplingRate(44100);
                recorder.setAudioEncodingBitRate(96000);
                // Output goes to "mediafile" in the app cache directory, which uploadVoice reads
                // back.
                voiceMediaPath = getApplicationContext().getCacheDir() + File.separator + "mediafile";
                recorder.setOutputFile(voiceMediaPath);
                recorder.prepare();
                recorder.start();

            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            requestRecordingPermissions();
        }

    }

    private void requestRecordingPermissions() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_RECORDING_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Result from MapsActivity, which is started with request code 2 by getLocation and
            // the permission callback.
            case 2:
                if (data != null) {
                    latitude = data.getDoubleExtra("latitude", 0.0);
                    longitude = data.getDoubleExtra("longitude", 0.0);
                    // Both coordinates must be non-zero; for example 12.5 and 30.25 send
                    // "12.5,30.25".
                    if (latitude != 0.0 && longitude != 0.0) {
                        sendLocationMessage(latitude + "," + longitude);
                    }
                }
                break;
            case PICK_IMAGE_ID:
                // A cancelled picker sends nothing, not even an earlier camera file.
                if (resultCode != RESULT_OK) {
                    break;
                }
                // Data with a URI is a picked file; null data is treated as a camera capture
                // written to "tempImage" in the external cache.
                if (data != null) {
                    // Derives the extension from the content MIME type through MimeTypeMap, for
                    // example "application/pdf" gives "pdf".
                    String fileExtension = getfileExtension(data.getData());
                    // Anything that is not "pdf" or "doc" is decoded as a bitmap and re-saved as a
                    // file before upload; pdf and doc files are uploaded from their resolved path.
                    if (!TextUtils.equals("pdf", fileExtension) && !TextUtils.equals("doc", fileExtension)) {
                        data.getData();
                        hasAttachment = true;
                        Bitmap bitmap = ImagePicker.getImageFromResult(this, resultCode, data);
                        // The file name is "avatar", a random number from 0 to 9934, then "65"; a
                        // draw of 123 gives "avatar12365".
                        File file = FilePath.converBitmaptoFile(bitmap, "avatar" + new Random().nextInt(9935) + "65", this);
                        UpodeImageWebService(file);
                    } else {
                        try {
                            String filePath = PathUtil.getPath(getApplicationContext(), data.getData());
                            UplodeFileWebService(Uri.parse(filePath));
                        } catch (URISyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    // The camera file is uploaded only if it exists.
                    hasAttachment = true;
                    File file = new File(getExternalCacheDir(), "tempImage");
                    if (file.exists()) {
                        UpodeImageWebService(file);
                    }
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    /**
     * Only the location request is handled here. checkAndRequestPermissionsLocation runs only
     * while fine location is missing, so fine location is always the first entry, and granting it
     * opens the map directly without the provider check in getLocation.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUST_CODE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent(this, MapsActivity.class);
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                    startActivityForResult(intent, 2);
                }
                break;
        }
    }

    /**
     * Handles local broadcasts with the "app.renbero_FCM-MESSAGE" action. It reads title and body,
     * then after a one-second delay shows a top dialog and plays the bell sound. The dialog
     * callback reloads the stored user and routes through RootManager with the original intent.
     */
    private BroadcastReceiver mHander = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String title = intent.getStringExtra("title");
            String body = intent.getStringExtra("body");
            //play notification sound
            soundNotificationManager = new SoundNotificationManager(ChatActivity.this);
            // LocalBroadcastManager delivers on the main thread, so this Handler posts to the main
            // looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DialogManager.showCustomErrorDialogTop(ChatActivity.this, title, body, new InstallCallback() {
                        @Override
                        public void onStatusDone(String typeScreen) {
                            // Routing happens only while a user is still stored.
                            user = PreferenceUser.User(ChatActivity.this);
                            if (user != null) {
                                RootManager.GotoNotificationClick(typeScreen, ChatActivity.this, intent);
                            }
                        }
                    });
                    soundNotificationManager.palyNotificationMusic(R.raw.bell_sound);
                }
            }, 1000);
        }
    };


    /**
     * Returns the extension for the URI's MIME type, without a dot.
     */
    private String getfileExtension(Uri uri) {
        ContentResolver cR = getContentResolver();
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getExtensionFromMimeType(cR.getType(uri));
    }

    /**
     * Reads the document id as a number, appends it to the public downloads URI and returns the
     * DATA column of the first row; a non-numeric id throws NumberFormatException.
     */
    public String getPDFPath(Uri uri) {
        String id = DocumentsContract.getDocumentId(uri);
        Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
        String[] projection = {MediaStore.Images.Media.DATA};

        Cursor cursor = getContentResolver().query(contentUri, projection, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }


    //initWebService
    private void UpodeImageWebService(File imageFile) {
        // Sends the image as a multipart part named "message" with the CHATMASSAGEIMAGE type;
        // success only sets the update flags.
        MultipartBody.Part part = FilePath.GetFilePartFromFile(imageFile, "message");
        layout_loading_.setVisibility(View.VISIBLE);
        connectionManager.SendNewMessage(chatRoom.getId(),
                RootManager.CHATMASSAGEIMAGE, part, new CallbackConncation() {
                    @Override
                    public void onResponse(Response res) {
                        layout_loading_.setVisibility(View.GONE);
                        if (res != null) {
                            if (res.body() != null) {
                                if (((ChatRoomMessageResponse) res.body()).getChatRoomMessage() != null) {
                                    IsUpdate = true;
                                    IsUpdateList = true;
                                }
                            }
                        }
                    }
                });
    }

    /**
     * The Uri was parsed from a plain path, so toString gives that path back for the File. The
     * part is named "message" and carries the file's own name.
     */
    private void UplodeVoiceWebService(Uri voiceUri) {
        File voiceFile = new File(voiceUri.toString());
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), voiceFile);
        MultipartBody.Part voiceMesEnc =
                MultipartBody.Part.createFormData("message", voiceFile.getName(), requestBody);
        //call WebService
        layout_loading_.setVisibility(View.VISIBLE);
        connectionManager.SendNewMessage(chatRoom.getId(),
                RootManager.CHATMASSAGEVOICE, voiceMesEnc, new CallbackConncation() {
                    @Override
                    public void onResponse(Response res) {
                        layout_loading_.setVisibility(View.GONE);
                        if (res != null) {
                            if (res.body() != null) {
                                if (((ChatRoomMessageResponse) res.body()).getChatRoomMessage() != null) {
                                    IsUpdate = true;
                                    IsUpdateList = true;
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Same multipart flow as the voice upload, sent with the CHATMASSAGEFILE type.
     */
    private void UplodeFileWebService(Uri fileUri) {
        File attachedFile = new File(fileUri.toString());
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), attachedFile);
        MultipartBody.Part file =
                MultipartBody.Part.createFormData("message", attachedFile.getName(), requestBody);
        //call WebService
        layout_loading_.setVisibility(View.VISIBLE);
        connectionManager.SendNewMessage(chatRoom.getId(),
                RootManager.CHATMASSAGEFILE, file, new CallbackConncation() {
                    @Override
                    public void onResponse(Response res) {
                        layout_loading_.setVisibility(View.GONE);
                        if (res != null) {
                            if (res.body() != null) {
                                if (((ChatRoomMessageResponse) res.body()).getChatRoomMessage() != null) {
                                    IsUpdate = true;
                                    IsUpdateList = true;
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Closes the Pusher connection before leaving. After any update it returns result 202 with the
     * launching intent plus "IsUpdate" true; otherwise it leaves with the default back behavior
     * and no result set here.
     */
    @Override
    public void onBackPressed() {
        if (pusher != null) {
            pusher.disconnect();
        }
        if (IsUpdate) {
            Intent intent = getIntent();
            intent.putExtra("IsUpdate", true);
            setResult(202, intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * This matches the unregister in onStop so broadcasts resume when the screen comes back.
     */
    protected void onRestart() {
        LocalBroadcastManager.getInstance(this).registerReceiver(mHander, new IntentFilter("app.renbero_FCM-MESSAGE"));
        super.onRestart();
    }

    @Override
    protected void onStop() {
        // Unregisters the same receiver instance that onCreate and onRestart register, so a
        // stopped screen shows no notification dialogs.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mHander);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // The push connection is also closed when the screen goes without back navigation.
        if (pusher != null) {
            pusher.disconnect();
        }
        super.onDestroy();
    }
}
