/*
 * Plays one YouTube video in an activity. The video is picked either from a JSON list of Portfolio
 * items plus a position, both passed as intent extras, or from a bare video id extra. A thumbnail
 * is loaded first, and the full player is only initialized when the user taps the play overlay.
 * After that, the toolbar's visibility follows the player's fullscreen state and playback events.
 * When a list is given, its type-2 items fill a horizontal strip, and tapping one restarts this
 * activity on that item. Relayed messages received while the activity is started are shown as a
 * top dialog with a bell sound.
 */
package app.renbero.Ui.Activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.renbero.CallBack.InstallCallback;
import app.renbero.CallBack.OnItemClickTagListener;
import app.renbero.Hellper.PreferenceUser;
import app.renbero.Manager.AppLanguage;
import app.renbero.Manager.DialogManager;
import app.renbero.Manager.RootManager;
import app.renbero.Manager.SoundNotificationManager;
import app.renbero.Models.ImagesUp;
import app.renbero.Models.Portfolio;
import app.renbero.R;
import app.renbero.Ui.Adapters.ImageAdapter;

import com.bumptech.glide.Glide;
import com.dinuscxj.refresh.RecyclerRefreshLayout;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Extends YouTubeBaseActivity because YouTubePlayerView must be hosted in that kind of activity.
 * It registers itself as the refresh listener.
 */
public class YoutubeActivity extends YouTubeBaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private TextView text_empty, text_title;
    private ImageAdapter imageAdapter, adapter_vertical;
    private LinearLayout layout_empty;

    /**
     * The item description, read from the "title" extra. The toolbar and title text are set from
     * the chosen Portfolio instead.
     */
    private String title = "";
    /**
     * Index into portfolioList of the item to play, from the "pos" extra, with -1 when the extra
     * is absent.
     */
    private int pos = -1;
    /**
     * Every item decoded from the "str_media_list" extra. It stays empty when the extra is empty
     * or missing.
     */
    private List<Portfolio> portfolioList = new ArrayList<>();
    /**
     * Only the type-2 items of portfolioList, kept index-aligned with imageList so a strip
     * position maps straight to a video.
     */
    private List<Portfolio> portfolioListVideo = new ArrayList<>();
    private FrameLayout layout_loading, layout_youtube_play;
    private RecyclerView recycler_view_post;
    YouTubePlayerView youTubePlayerView;
    YouTubeThumbnailView youTubeThumbnailView;
    /**
     * initSetUp always replaces this default with the "id_tube" extra, which is null when that
     * extra is absent.
     */
    private String ID_TUBE = "YMzSi5ugXUE";
    YouTubePlayer.OnInitializedListener onInitializedListener;
    /**
     * Chooses which fullscreen control flags the player gets in onInitializationSuccess.
     */
    private boolean mAutoRotation = false;
    /**
     * Reset to 1 when a notification dialog completes.
     */
    private int page = 1;
    private int per_page = 8;
    private int ID_POST = 0;
    private static final int RECOVERY_REQUEST = 1;
    /**
     * Loaded from resources in initSetUp. Both the thumbnail view and the player view are
     * initialized with it.
     */
    private String API_KEY = "";
    private RecyclerRefreshLayout swipeRefreshLayout;
    /**
     * Thumbnail entries shown by imageAdapter, built from portfolioList in initSetUp.
     */
    private List<ImagesUp> imageList = new ArrayList<>();
    private ConstraintLayout toolbar_layout;
    private ImageView image_toolbar_start;
    private TextView toolbarNameTxt;
    /**
     * Set at the end of player initialization. onBackPressed uses it to leave fullscreen.
     */
    private YouTubePlayer m_youTubePlayer;

    /**
     * Mirrors the player's fullscreen state. Only the player's fullscreen listener sets it, and
     * every toolbar visibility callback reads it.
     */
    private boolean fullScreen = false;
    private ImageView img_item;
    private SoundNotificationManager soundNotificationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppLanguage.setContentLang(this);

        // Registered before the layout is set so no relayed message is missed. onStop unregisters
        // it and onRestart registers it again.
        LocalBroadcastManager.getInstance(YoutubeActivity.this).registerReceiver(mHander, new IntentFilter("app.renbero_FCM-MESSAGE"));

        setContentView(R.layout.activity_youtube);

        initSetUp();
    }

    /**
     * Reads the intent extras and binds the views, then takes one of three paths. With a non-empty
     * list it plays the item at pos and fills the strip. Otherwise, with a non-null id extra, it
     * plays that id directly. With neither, it shows the no_image placeholder and hides img_item.
     */
    private void initSetUp() {
        ID_TUBE = getIntent().getStringExtra("id_tube");
        title = getIntent().getStringExtra("title");
        pos = getIntent().getIntExtra("pos",-1);
        String str_media_list = getIntent().getStringExtra("str_media_list");

        // Gson needs the TypeToken so the JSON array decodes to ArrayList<Portfolio> rather than a
        // list of maps.
        if (!TextUtils.isEmpty(str_media_list)){
            Type listType = new TypeToken<ArrayList<Portfolio>>() {}.getType();
            portfolioList = new Gson().fromJson(str_media_list, listType);
        }

        API_KEY = getResources().getString(R.string.google_api_key);

        text_title = findViewById(R.id.text_title);
        img_item = findViewById(R.id.img_item);

        recycler_view_post = findViewById(R.id.recycler_view_post);
        layout_loading = findViewById(R.id.layout_loading);
        layout_empty = findViewById(R.id.layout_empty);
        text_empty = findViewById(R.id.text_empty);
        layout_empty.setVisibility(View.GONE);

        toolbar_layout = findViewById(R.id.toolbar_layout);
        toolbarNameTxt = findViewById(R.id.toolbarNameTxt);

        image_toolbar_start = findViewById(R.id.image_toolbar_start);
        image_toolbar_start.setOnClickListener(v -> onBackPressed());

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this::onRefresh);

        // setValueToView may overwrite ID_TUBE from the item's media, so in this path the id extra
        // only matters when that item has no media.
        if (portfolioList.size() > 0) {
            setValueToView(portfolioList.get(pos));

            imageAdapter = new ImageAdapter(YoutubeActivity.this, imageList, new OnItemClickTagListener() {
                @Override
                public void onItemClick(View view, int position, String tag) throws JSONException, FileNotFoundException {
                    // Only the "view" tag starts playback of the tapped item; other tags from the
                    // adapter are ignored here.
                    if (TextUtils.equals("view", tag)) {
                        BrowserImageAndVideo(portfolioListVideo,position);
                    }
                }
            });
            // Hides the adapter's close icon, since the strip here only opens items and never
            // removes them.
            imageAdapter.setHiddenCloseIcon(true);
            recycler_view_post.setLayoutManager(new LinearLayoutManager(YoutubeActivity.this, RecyclerView.HORIZONTAL, false));
            recycler_view_post.setItemAnimator(new DefaultItemAnimator());
            recycler_view_post.setNestedScrollingEnabled(false);
            recycler_view_post.setAdapter(imageAdapter);
            if (portfolioList != null) {
                // Both lists grow in the same step, so adapter position i is portfolioListVideo
                // index i. For example, types [1, 2, 2] give two entries, and position 0 maps to
                // list item 1.
                for (int i = 0; i < portfolioList.size(); i++) {
                    if (portfolioList.get(i).getType() == 2) {
                        portfolioListVideo.add(portfolioList.get(i));
                        imageList.add(new ImagesUp("" + portfolioList.get(i).getId(), portfolioList.get(i).getMedia()));
                    }
                }
                // The adapter was attached while imageList was still empty, so it must be told
                // that the data changed.
                imageAdapter.notifyDataSetChanged();
            }

        }else if (ID_TUBE != null){
            img_item.setVisibility(View.VISIBLE);
            setvalueToYoutubePlayer();
        } else {
            youTubeThumbnailView = findViewById(R.id.youTubeThumbnailView);
            Glide.with(YoutubeActivity.this)
                    .load(R.drawable.no_image)
                    .into(youTubeThumbnailView);
            img_item.setVisibility(View.GONE);
        }
    }

    /**
     * Serializes the list back to JSON and starts a new YoutubeActivity with it. It then finishes
     * this one, so switching videos replaces the screen instead of stacking a new one. The slide
     * animation is applied after finish.
     */
    private void GoToYouTubeActivity(Context context, List<Portfolio> portfolioList, String title, String id_tube, int position) {
        Intent intent = new Intent(context, YoutubeActivity.class);
        String str_media_list = new Gson().toJson(portfolioList);

        intent.putExtra("id_tube",id_tube);
        intent.putExtra("str_media_list",str_media_list);
        intent.putExtra("pos",position);
        intent.putExtra("title",title);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.enter_from_left,R.anim.exit_out_right);
    }

    private void BrowserImageAndVideo(List<Portfolio> portfolioList, int position) {
        // Passes an empty id. Because the list is non-empty, the new instance takes the first
        // branch of initSetUp and derives the id from the item's media through setValueToView. The
        // description is sent as the title.
        GoToYouTubeActivity(YoutubeActivity.this,portfolioList,portfolioList.get(position).getDescription(),"",position);
    }

    /**
     * Fills the title texts from the item and tries to play its video. When no id can be found, it
     * shows the placeholder and a non-cancelable error dialog whose completion leaves the screen.
     */
    private void setValueToView(Portfolio video) {
        if (video != null) {
            String media = video.getMedia();
            if (media != null) {
                // When media is null, ID_TUBE keeps the value taken from the intent extra.
                ID_TUBE = RootManager.GetIDYoutubeNew(media);
            }

            text_title.setText("" + video.getDescription());
            toolbarNameTxt.setVisibility(View.VISIBLE);
            toolbarNameTxt.setText("" + video.getDescription());

            // A null id here means neither the media nor the extra gave a usable video.
            if (ID_TUBE != null) {
                img_item.setVisibility(View.VISIBLE);
                setvalueToYoutubePlayer();
            } else {
                youTubeThumbnailView = findViewById(R.id.youTubeThumbnailView);
                Glide.with(YoutubeActivity.this)
                        .load(R.drawable.no_image)
                        .into(youTubeThumbnailView);
                img_item.setVisibility(View.GONE);
                DialogManager.showCustomErrorDialogNotCancel(YoutubeActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.youtube_error), new InstallCallback() {
                    @Override
                    public void onStatusDone(String status) {
                        onBackPressed();
                    }
                });
            }
        }
    }


    @Override
    public void onRefresh() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(false);
            }
        }, 2000);
    }


    /**
     * Starts the thumbnail loading right away but only builds the player listener. The player
     * itself is initialized when layout_youtube_play is tapped, so the overlay tap is the point
     * where playback begins.
     */
    private void setvalueToYoutubePlayer() {
        youTubePlayerView = findViewById(R.id.youtube_player);
        layout_youtube_play = findViewById(R.id.layout_youtube_play);

        youTubeThumbnailView = findViewById(R.id.youTubeThumbnailView);
        // The tag carries the id into the asynchronous thumbnail callback, which reads it back
        // with getTag.
        youTubeThumbnailView.setTag(ID_TUBE);

        youTubeThumbnailView.initialize(API_KEY, new YouTubeThumbnailView.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubeThumbnailView youTubeThumbnailV, YouTubeThumbnailLoader youTubeThumbnailLoader) {
                if (youTubeThumbnailLoader != null && youTubeThumbnailV != null) {
                    youTubeThumbnailLoader.setVideo(youTubeThumbnailV.getTag().toString());
                    youTubeThumbnailLoader.setOnThumbnailLoadedListener(new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {
                        @Override
                        public void onThumbnailLoaded(YouTubeThumbnailView youTubeThumbnailV, String s) {
                            // The loader is released after the first thumbnail or error, since
                            // only one is ever shown.
                            youTubeThumbnailLoader.release();
                        }

                        @Override
                        public void onThumbnailError(YouTubeThumbnailView youTubeThumbnailV, YouTubeThumbnailLoader.ErrorReason errorReason) {
                            youTubeThumbnailLoader.release();
                        }
                    });
                }
            }

            @Override
            public void onInitializationFailure(YouTubeThumbnailView youTubeThumbnailV, YouTubeInitializationResult youTubeInitializationResult) {

            }
        });

        onInitializedListener = new YouTubePlayer.OnInitializedListener() {
            @Override
            public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean b) {
                // Hides the play overlay and the toolbar as soon as the player is ready, before
                // the video loads.
                layout_youtube_play.setVisibility(View.GONE);
                toolbar_layout.setVisibility(View.GONE);
                // loadVideo already starts playback; the later play() call asks for the same
                // thing.
                youTubePlayer.loadVideo(ID_TUBE);
                // Picks between fullscreen control flag sets 15 and 11, which differ only in the
                // bit worth 4.
                if (mAutoRotation) {
                    youTubePlayer.addFullscreenControlFlag(15);
                } else {
                    youTubePlayer.addFullscreenControlFlag(11);
                }

                youTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                    @Override
                    public void onFullscreen(boolean _isFullScreen) {
                        // Records the new state so the playback and state callbacks below can keep
                        // the toolbar hidden while in fullscreen.
                        fullScreen = _isFullScreen;
                        if (fullScreen) {
                            toolbar_layout.setVisibility(View.GONE);
                        } else {
                            toolbar_layout.setVisibility(View.VISIBLE);
                        }
                    }
                });

                youTubePlayer.play();
                youTubePlayer.setPlaybackEventListener(new YouTubePlayer.PlaybackEventListener() {
                    @Override
                    public void onPlaying() {
                        // While playing, both the overlay and the toolbar are hidden, whatever the
                        // fullscreen state.
                        layout_youtube_play.setVisibility(View.GONE);
                        toolbar_layout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onPaused() {
                        // Each of the handlers below shows the toolbar only outside fullscreen.
                        if (fullScreen) {
                            toolbar_layout.setVisibility(View.GONE);
                        } else {
                            toolbar_layout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onStopped() {
                        if (fullScreen) {
                            toolbar_layout.setVisibility(View.GONE);
                        } else {
                            toolbar_layout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onBuffering(boolean b) {

                    }


                    @Override
                    public void onSeekTo(int i) {

                    }
                });
                youTubePlayer.setPlayerStateChangeListener(new YouTubePlayer.PlayerStateChangeListener() {
                    @Override
                    public void onLoading() {
                        if (fullScreen) {
                            toolbar_layout.setVisibility(View.GONE);
                        } else {
                            toolbar_layout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onLoaded(String s) {
                        if (fullScreen) {
                            toolbar_layout.setVisibility(View.GONE);
                        } else {
                            toolbar_layout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onAdStarted() {
                        if (fullScreen) {
                            toolbar_layout.setVisibility(View.GONE);
                        } else {
                            toolbar_layout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onVideoStarted() {
                        if (fullScreen) {
                            toolbar_layout.setVisibility(View.GONE);
                        } else {
                            toolbar_layout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onVideoEnded() {
                        // Showing the overlay again at the end lets a tap initialize the player
                        // again to replay the video.
                        layout_youtube_play.setVisibility(View.VISIBLE);
                        if (fullScreen) {
                            toolbar_layout.setVisibility(View.GONE);
                        } else {
                            toolbar_layout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(YouTubePlayer.ErrorReason errorReason) {
                        if (fullScreen) {
                            toolbar_layout.setVisibility(View.GONE);
                        } else {
                            toolbar_layout.setVisibility(View.VISIBLE);
                        }
                    }
                });
                // Stored last, after all listeners are in place.
                m_youTubePlayer = youTubePlayer;
            }

            @Override
            public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
                // A fixable failure offers the fix; onActivityResult then tries again.
                if (youTubeInitializationResult.isUserRecoverableError()) {
                    youTubeInitializationResult.getErrorDialog(YoutubeActivity.this, RECOVERY_REQUEST).show();
                } else {
                    DialogManager.showCustomErrorDialog(YoutubeActivity.this, getResources().getString(R.string.error), getResources().getString(R.string.youtube_error));
                }
            }
        };

        // Each tap calls initialize with the same listener, so every success loads and plays
        // ID_TUBE again.
        layout_youtube_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                youTubePlayerView.initialize(API_KEY, onInitializedListener);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == RECOVERY_REQUEST) {
            AppLanguage.setContentLang(this);
            getYouTubePlayerProvider().initialize(API_KEY, onInitializedListener);
        }
    }

    /**
     * The player view acts as the provider used for retrying in onActivityResult.
     */
    protected YouTubePlayer.Provider getYouTubePlayerProvider() {
        return youTubePlayerView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        AppLanguage.setContentLang(this);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    @Override
    public void onBackPressed() {
        if (fullScreen) {
            m_youTubePlayer.setFullscreen(false);
        } else {
            finish();
        }
    }

    @Override
    protected void onRestart() {
        // Registers again before super.onRestart, pairing with the unregistration in onStop.
        LocalBroadcastManager.getInstance(YoutubeActivity.this).registerReceiver(mHander, new IntentFilter("app.renbero_FCM-MESSAGE"));
        super.onRestart();
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(YoutubeActivity.this).unregisterReceiver(mHander);
        super.onStop();
    }
    //get data content on FCM
    private BroadcastReceiver mHander = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String title = intent.getStringExtra("title");
            String body = intent.getStringExtra("body");

            soundNotificationManager = new SoundNotificationManager(YoutubeActivity.this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    DialogManager.showCustomErrorDialogTop(YoutubeActivity.this, title, body, new InstallCallback() {
                        @Override
                        public void onStatusDone(String status) {
                            // When the dialog completes, it resets page and hands the status and
                            // the original intent to RootManager, but only when PreferenceUser has
                            // a user stored.
                            page =1;
                            if (PreferenceUser.User(YoutubeActivity.this) != null) {
                                RootManager.GotoNotificationClick(status,YoutubeActivity.this,intent);
                            }
                        }
                    });
                    soundNotificationManager.palyNotificationMusic(R.raw.bell_sound);
                }
            },1000);
        }
    };
}
