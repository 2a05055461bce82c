/*
 * Binds chat messages to sent or received row layouts by item type, and shows one content view per
 * message type code: text, image, static map, file icon or voice player. Voice rows read their
 * length on a background thread. Pressing play downloads the audio into the cache directory once
 * per URL, records it in the static cachedVoices map and plays it through one shared MediaPlayer.
 * A progress thread moves the seek bar in 100 ms steps unless isTouching, set by pausing or
 * dragging, holds it. Taps, file downloads, image views and reaching the end of the list go to the
 * listener as string tags.
 */
package app.renbero.Ui.Adapters;

import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.renbero.App.MyApplication;
import app.renbero.CallBack.OnItemClickTagListener;
import app.renbero.Hellper.Utilities;
import app.renbero.Models.Chat.ChatRoomMessage;
import app.renbero.R;

import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class AdapterMessages extends RecyclerView.Adapter<AdapterMessages.CustomView> {

    Context context;
    List<ChatRoomMessage> mylist;
    private OnItemClickTagListener listener;
    int Layout;
    /**
     * Static, so the value passed to the constructor is shared by every adapter instance.
     */
    public static int ItemSelect = -1;
    /**
     * Current seek-bar progress thread, kept so that handleSeekBar can interrupt it before it
     * starts a new one.
     */
    Thread thread;

    /**
     * View type codes from getItemViewType; TYPE_ONE inflates the sent layout, and any other value
     * inflates the recipient layout.
     */
    private final static int TYPE_ONE = 1;
    private final static int TYPE_TWO = 2;

    /**
     * Key placed into the static map request URL that is built for type "5" messages.
     */
    private static final String API_KEY_MAPQUEST = "YOUR_MAPQUEST_API_KEY";

    /**
     * While true, the progress thread leaves the seek bar alone and undoes its own counter step.
     * Pausing or starting a drag on the bar sets it; playback starting or the drag ending clears
     * it.
     */
    private boolean isTouching = false;
    private PlayerStatus playerStatus = null;
    /**
     * Static, so the language of the most recently built adapter decides the map image margins for
     * every instance.
     */
    public static String lang = "ar";

    /**
     * One player is shared by all voice rows, so starting any voice resets whatever was playing
     * before.
     */
    public MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Static map from audio URL to the path of its downloaded file; it outlives adapter instances,
     * so a voice that is played again is not fetched again.
     */
    public static HashMap<String, String> cachedVoices = new HashMap<>();

    /**
     * Last downloaded voice file; the download thread writes it and the posted playback reads it.
     */
    private File mediaFile;
    /**
     * Seek bar position in 100 ms steps; the progress thread advances it and seeking moves it.
     */
    private int progressCounter = 0;

    public AdapterMessages(Context context, List<ChatRoomMessage> mylist, int ItemSelect, int Layout, String lang
            , OnItemClickTagListener listener
    ) {
        this.context = context;
        this.mylist = mylist;
        this.listener = listener;
        this.ItemSelect = ItemSelect;
        this.Layout = Layout;
        this.lang = lang;
        mediaPlayer = new MediaPlayer();
    }

    public class CustomView extends RecyclerView.ViewHolder {

        TextView row_text;
        private ImageView image_view;
        private ImageView img_avatar;
        private LinearLayout layout_sound;
        TextView text_date;
        private TextView tvDuration;
        private TextView tvTime;
        private ImageButton playImageButton;
        private ImageButton pauseImageButton;
        private SeekBar voiceSeekBar;
        private ProgressBar progressBarLoading;

        private ImageView image_file;
        private LinearLayout layout_file;

        public CustomView(View v) {
            super(v);

            row_text = v.findViewById(R.id.row_name);
            image_view = v.findViewById(R.id.image_view);
            img_avatar = v.findViewById(R.id.img_avatar);
            layout_sound = v.findViewById(R.id.layout_sound);
            text_date = v.findViewById(R.id.text_date);
            tvDuration = itemView.findViewById(R.id.duration);
            tvTime = itemView.findViewById(R.id.time);
            playImageButton = itemView.findViewById(R.id.playImageButton);
            pauseImageButton = itemView.findViewById(R.id.pauseImageButton);
            voiceSeekBar = itemView.findViewById(R.id.voiceSeekBar);
            progressBarLoading = itemView.findViewById(R.id.progressBarLoading);

            image_file = itemView.findViewById(R.id.image_file);
            layout_file = itemView.findViewById(R.id.layout_file);

        }

    }

    @Override
    public int getItemViewType(int position) {

            ChatRoomMessage message = mylist.get(position);
            if (message.getItemType() == ChatRoomMessage.ItemType.ONE_ITEM) {
                return TYPE_ONE;
            } else if (message.getItemType() == ChatRoomMessage.ItemType.TWO_ITEM) {
                return TYPE_TWO;
            }

        // Any other item type returns -1, and onCreateViewHolder then inflates the recipient
        // layout for it.
        return -1;
    }

    @Override
    public CustomView onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_ONE) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_messages_send, parent, false);
            return new CustomView(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_messages_recipient, parent, false);
            return new CustomView(view);
        }
    }

    @Override
    public void onBindViewHolder(final CustomView holder, final int position) {
        // Holders are reused between messages of the same view type, so every content view is
        // hidden first and only the one for this message's type is shown again.
        holder.row_text.setVisibility(View.GONE);
        holder.image_view.setVisibility(View.GONE);
        holder.layout_sound.setVisibility(View.GONE);
        holder.image_file.setVisibility(View.GONE);
        holder.layout_file.setVisibility(View.GONE);

        // An empty avatar URL skips the Glide load entirely.
        if (!(TextUtils.isEmpty(mylist.get(position).getImgUser()))) {
            Glide.with(context).load(mylist.get(position).getImgUser()).into(holder.img_avatar);
        }

        holder.text_date.setText("" + mylist.get(position).getCreated_at());


            if (TextUtils.equals(mylist.get(position).getType(), "1")) {

                holder.row_text.setText("" + mylist.get(position).getMessage());
                holder.row_text.setVisibility(View.VISIBLE);
                // LinkMovementMethod makes links inside the message text respond to taps.
                holder.row_text.setMovementMethod(LinkMovementMethod.getInstance());

            } else if (TextUtils.equals(mylist.get(position).getType(), "3")) {
                holder.image_view.setVisibility(View.VISIBLE);
                Glide.with(context).load("" + mylist.get(position).getMessage()).error(R.drawable.no_image).into(holder.image_view);

            } else if (TextUtils.equals(mylist.get(position).getType(), "5")) {
                // The API key is left out of the logged URL
                Log.d("url_image", "https://www.mapquestapi.com/staticmap/v5/map?size=200,150@2x&locations="+ mylist.get(position).getMessage());
                holder.image_view.setVisibility(View.VISIBLE);
                String url_image = mylist.get(position).getMessage();
                // Strips the server prefix when present, so only the remaining location text
                // follows locations= in the static map URL.
                if (mylist.get(position).getMessage().contains("https://app.chatservice.example/")) {
                    url_image = url_image.replace("https://app.chatservice.example/", "");
                }

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // Negative bottom margin of 36; the 36 side margin goes on the start side for "ar"
                // and on the end side for any other language.
                params.setMargins(0, 0, 0, -36);
                if (TextUtils.equals("ar", lang)) {
                    params.setMarginStart(36);
                    params.setMarginEnd(0);
                } else {
                    params.setMarginStart(0);
                    params.setMarginEnd(36);
                }

                holder.image_view.setLayoutParams(params);
                Glide.with(context).load("https://www.mapquestapi.com/staticmap/v5/map?key=" + API_KEY_MAPQUEST + "&size=200,150@2x&locations="+ url_image).error(R.drawable.static_map).into(holder.image_view);

            } else if (TextUtils.equals(mylist.get(position).getType(), "4")) {
                holder.image_file.setVisibility(View.VISIBLE);
                holder.layout_file.setVisibility(View.VISIBLE);

                // A null message leaves the file icon as it was; otherwise a name ending in "pdf"
                // shows the PDF icon and any other name shows the document icon.
                if (mylist.get(position).getMessage() != null) {


                if (mylist.get(position).getMessage().endsWith("pdf")) {
                    Glide.with(context).load(R.drawable.ic_img_pdf).into(holder.image_file);
                } else {
                    Glide.with(context).load(R.drawable.ic_img_word).into(holder.image_file);
                }
                }

            } else if (TextUtils.equals(mylist.get(position).getType(), "2")) {

                holder.layout_sound.setVisibility(View.VISIBLE);

                // Shows a zero duration until the background read below posts the real one.
                holder.tvDuration.setText(Utilities.getDurationString(0));
                holder.playImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each tap goes through downloadAudio, which plays straight from the cache
                        // when this URL was fetched before.
                        downloadAudio(("" + mylist.get(position).getMessage()), holder);
                        Log.e("getVoice", "" + mylist.get(position).getMessage());
                    }
                });

                holder.pauseImageButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        statusPaused(holder);
                    }
                });


                // Reads the duration from the remote URL on a background thread, because
                // setDataSource on a network URL blocks. The text and the play button's state are
                // posted back to the view's thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        int durationSeconds = 0;
                        boolean enabled = false;
                        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                                mmr.setDataSource("" + mylist.get(position).getMessage(), new HashMap<String, String>());
                            else
                                mmr.setDataSource("" + mylist.get(position).getMessage());


                            // enabled only becomes true when duration metadata exists, so a voice
                            // without a readable duration keeps its play button disabled.
                            if (mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION) != null) {
                                String durationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                if (TextUtils.equals("0", durationStr) || durationStr == null) {
                                    durationSeconds = 0;
                                } else {
                                    // Whole seconds: "83500" ms gives 83.
                                    durationSeconds = (int) (Long.parseLong(durationStr) / 1000);
                                }
                                enabled = true;
                            }
                        } catch (RuntimeException e) {
                            // A URL that can't be reached or is no audio leaves the voice unplayable.
                            e.printStackTrace();
                        } finally {
                            try {
                                mmr.release();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                        final int finalDurationSeconds = durationSeconds;
                        final boolean finalEnabled = enabled;
                        // Posting to tvDuration runs the view updates on the main thread, because
                        // this worker thread may not change views.
                        holder.tvDuration.post(new Runnable() {
                            public void run() {

                                holder.playImageButton.setEnabled(finalEnabled);
                                holder.tvDuration.setText(Utilities.getDurationString(finalDurationSeconds));
                            }
                        });
                    }
                }).start();


            }


        // Binding the last row asks the listener for more with "lodeMore", but only once the list
        // holds at least 20 messages: with 20 messages, binding position 19 calls it; with 15
        // messages, binding position 14 does not.
        if ((position + 1) == mylist.size()) {
            try {

                if (mylist.size()>=20 ) {

                listener.onItemClick(holder.itemView, position, "lodeMore");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // The file container reports "download" only for type "4" rows; a tap on it for any other
        // type does nothing.
        holder.layout_file.setOnClickListener((View v) -> {

            try {

                if (TextUtils.equals(mylist.get(position).getType(), "4")) {
                    listener.onItemClick(v, position, "download");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        });


        // Type "3" images go to the listener as "viewImage"; type "5" maps open the Maps app on a
        // loc: query built from the message text.
        holder.image_view.setOnClickListener((View v) -> {

            try {

                if (TextUtils.equals(mylist.get(position).getType(), "3")) {
                    listener.onItemClick(v, position, "viewImage");

                } else if (TextUtils.equals(mylist.get(position).getType(), "5")) {

                    String strUri = "http://maps.google.com/maps?q=loc:" + mylist.get(position).getMessage();
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(strUri));

                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
                    // Activity; setClassName targets the Maps activity directly instead of letting
                    // the system choose.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                    context.startActivity(intent);

                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        });

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Whole-row taps report "view" with the position captured at bind time.
                    listener.onItemClick(v, position, "view");
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });

    }


    @Override
    public int getItemCount() {
        return mylist.size();
    }

/**
 * Shows the loading spinner first, then plays at once when this URL is already in cachedVoices.
 * Otherwise a worker thread downloads the audio in 16 KB chunks, records the file in cachedVoices
 * and posts playback to the main thread. A failed download is posted as playerCompleted instead.
 */
private void downloadAudio(final String mediaUrl, CustomView holder) {
    handlePlayClick(holder);

    String filePath = cachedVoices.get(mediaUrl);
    if (filePath != null) {
        playVoice(filePath, holder);
        return;
    }


    try {
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream is;
                FileOutputStream fos;
                byte[] bytes = new byte[16384]; //16KB
                int length;
                try {
                    URL url = new URL(mediaUrl);

                    URLConnection urlConnection = url.openConnection();
                    urlConnection.connect();
                    is = urlConnection.getInputStream();
                    // One cache file per URL so cached voices do not overwrite each other
                    mediaFile = new File(MyApplication.getInstance().getCacheDir(), "mediafile" + mediaUrl.hashCode());
                    fos = new FileOutputStream(mediaFile);
                    while ((length = is.read(bytes)) > 0) {
                        fos.write(bytes, 0, length);
                    }
                    fos.flush();
                    fos.close();


                    // Recorded only after the file is fully written and closed, so a download that
                    // throws part way through never enters the cache.
                    cachedVoices.put(mediaUrl, mediaFile.getAbsolutePath());

                    holder.voiceSeekBar.post(new Runnable() {
                        @Override
                        public void run() {
                            playVoice(mediaFile.getAbsolutePath(), holder);
                        }
                    });


                } catch (Exception e) {
                    e.printStackTrace();
                    // A failed download gives the play button back, so the next tap tries again.
                    holder.voiceSeekBar.post(new Runnable() {
                        @Override
                        public void run() {
                            playerCompleted(holder);
                        }
                    });
                }
            }
        }).start();


    } catch (Exception e) {
        e.printStackTrace();
    }
}
    /**
     * Gives the shared player this file, prepares it synchronously and starts at the seek bar's
     * position: progress 50 starts at 5000 ms. It then switches the row to the playing state and
     * starts the progress thread with the file's duration.
     */
    private void playVoice(String absolutePath, CustomView holder) {
        if (mediaPlayer != null) {
            initMediaPlayer(holder);
            // Stopping and resetting first is needed because setDataSource is only allowed on a
            // player in the idle state that reset returns it to.
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.reset();

            try {
                mediaPlayer.setDataSource(absolutePath);
                mediaPlayer.prepare();
                mediaPlayer.seekTo(holder.voiceSeekBar.getProgress() * 100);
                mediaPlayer.start();

                handleDownloadComplete(holder);
                handleSeekBar(mediaPlayer.getDuration(), holder);
            } catch (IOException e) {
                e.printStackTrace();
            }


        }
    }


    private void initMediaPlayer(CustomView holder) {
        // The completion listener is replaced on each play, so completion resets the row that was
        // played most recently.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                playerCompleted(holder);
            }
        });


    }


    /**
     * Seeks only while the player is running; a drag while paused just moves the bar, and
     * playVoice later starts from that position.
     */
    private void initSeekBar(CustomView holder) {
        holder.voiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTouching = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.seekTo(seekBar.getProgress() * 100);
                    progressCounter = seekBar.getProgress();
                }
                isTouching = false;
            }
        });
    }


    private void handleSeekBar(int timePlay, CustomView holder) {
        // Seek bar steps are 100 ms each
        int finalProgress = timePlay / 100;
        holder.voiceSeekBar.setMax(finalProgress);
        progressCounter = holder.voiceSeekBar.getProgress();


        // Only the voice now playing moves the counter: an earlier progress thread stops.
        if (thread != null) thread.interrupt();
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // The counter starts from the bar's current position, so resumed playback keeps
                // counting from where the bar stands.
                progressCounter = holder.voiceSeekBar.getProgress();


                // The loop ends at the last step or when the next handleSeekBar call interrupts
                // this thread.
                while (progressCounter < finalProgress && !Thread.currentThread().isInterrupted()) {
                    SystemClock.sleep(100);


                    // step copies the counter for the posted runnable, which runs later on the
                    // main thread.
                    int step = progressCounter;
                    holder.voiceSeekBar.post(new Runnable() {
                        public void run() {
                            if (!isTouching) {
                                holder.voiceSeekBar.setProgress(step);
                                // step/10 turns 100 ms steps into seconds, so step 754 shows
                                // "01:15".
                                if (step > 0)
                                    holder.tvDuration.setText("" + splitToComponentTimes(step/10));
                            } else {
                                // While isTouching is set, this offsets the loop's increment, so
                                // neither the counter nor the bar advances.
                                progressCounter--;
                            }
                        }
                    });
                    progressCounter++;

                }
            }
        });

        thread.start();

    }


    /**
     * The % 3600 drops whole hours: 75 gives "01:15", and 3725 gives "02:05".
     */
    public static String splitToComponentTimes(int totalSeconds) {
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;

        String timeString = String.format("%02d:%02d",
                minutes,
                seconds);
        Log.e("timeString", timeString);
        return timeString;

    }

    private void handlePlayClick(CustomView holder) {

        // Hides play and shows the spinner while the voice is fetched or prepared.
        holder.playImageButton.setVisibility(View.GONE);
        holder.progressBarLoading.setVisibility(View.VISIBLE);


    }

    private void handleDownloadComplete(CustomView holder) {
        statusPlaying(holder);
    }

    private void statusPlaying(CustomView holder) {
        holder.playImageButton.setVisibility(View.GONE);
        holder.pauseImageButton.setVisibility(View.VISIBLE);
        holder.progressBarLoading.setVisibility(View.GONE);
        playerStatus = PlayerStatus.playing;
        // Clearing isTouching lets the progress thread move the bar again after a pause.
        isTouching = false;
    }

    private void statusPaused(CustomView holder) {
        mediaPlayer.pause();
        // Setting isTouching freezes the progress counter while paused, so the bar holds its step
        // until playback resumes.
        isTouching = true;
        holder.playImageButton.setVisibility(View.VISIBLE);
        holder.pauseImageButton.setVisibility(View.GONE);
        holder.progressBarLoading.setVisibility(View.GONE);
        playerStatus = PlayerStatus.paused;
    }

    private void playerCompleted(CustomView holder) {
        // The bar goes back to 0 so the next play starts from the beginning, since playVoice seeks
        // to the bar's position.
        holder.voiceSeekBar.setProgress(0);
        holder.playImageButton.setVisibility(View.VISIBLE);
        holder.pauseImageButton.setVisibility(View.GONE);
        holder.progressBarLoading.setVisibility(View.GONE);


    }

    /**
     * States recorded in playerStatus by statusPlaying and statusPaused.
     */
    enum PlayerStatus {
        playing,
        paused
    }
}
