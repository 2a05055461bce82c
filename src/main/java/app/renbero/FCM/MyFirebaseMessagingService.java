/*
 * Handles incoming Firebase Cloud Messaging messages. Every message's title and body are re-sent
 * inside the process as a local broadcast, taken from the notification payload or, if there is
 * none, from the data map. When the message carries a notification payload, a system notification
 * is also posted that opens SplashActivity, with a big picture if the data names an image URL. On
 * Android O and later, each posting recreates the app's high-importance channel and deletes all
 * other channels the app owns.
 */
package app.renbero.FCM;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.renbero.R;
import app.renbero.Ui.Activities.SplashActivity;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    public MyFirebaseMessagingService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        // The notification part is null for data-only messages, which is why the title and body
        // fall back to the data map.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        Map<String, String> data = remoteMessage.getData();

        // Concatenating with an empty string turns a missing title or body into the text "null",
        // so these extras are never null. A data-only message carries them in its data.
        final String title = "" + (notification != null ? notification.getTitle() : data.get("title"));
        final String message = "" + (notification != null ? notification.getBody() : data.get("body"));


        if (title != null && message != null) {
            // Receivers must register for this exact action with LocalBroadcastManager; apps
            // outside this process do not get it.
            Intent notificationIntent = new Intent("app.renbero_FCM-MESSAGE");
            notificationIntent.putExtra("title", title);
            notificationIntent.putExtra("body", message);
            if (data != null){
                // ref_id and type travel only as a pair: if either is missing, neither is added.
                if (data.get("ref_id") != null && data.get("type")  != null){
                    notificationIntent.putExtra("ref_id", data.get("ref_id"));
                    notificationIntent.putExtra("type", data.get("type"));
                }
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(notificationIntent);
        }
        // Data-only messages stop here, so they are broadcast but never shown as a system
        // notification.
        if (notification != null)
            sendNotification(notification,data);
    }





    /**
     * Title and body come from the notification payload; the data map supplies only the optional
     * "image" URL.
     */
    private void sendNotification(RemoteMessage.Notification notification,Map<String, String> data) {

        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
        NotificationManager mNotificationManager;
        NotificationCompat.Builder mBuilder;
        String NOTIFICATION_CHANNEL_ID = getString(R.string.default_notification_channel_id);
        Intent notificationIntent = new Intent(this, SplashActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // With FLAG_ONE_SHOT, the PendingIntent can be sent only once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, notificationIntent,
                PendingIntent.FLAG_ONE_SHOT);

        Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

        // Sound, vibration and priority set here take effect before Android O; from O on, the
        // channel's settings govern instead. The vibration pattern alternates wait and vibrate
        // times in milliseconds: wait 1000, vibrate 1000, pause 1000, vibrate 1000, pause 1000.
        mBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getBody())
                .setAutoCancel(true)
                .setContentInfo(notification.getTitle())
                .setLargeIcon(bitmap)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setAutoCancel(true)
                .setNumber(5)
                .setSound(soundUri)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setContentIntent(pendingIntent);

        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The image is downloaded synchronously on the thread that called onMessageReceived. A
        // malformed URL, which is an IOException, or a failed connection is only printed, and the
        // notification is then posted without the picture.
        try {
            URL url = null;
            String image = data.get("image");
            if (image != null && !"".equals(image)){
                url = new URL(image);
                Bitmap bmp = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                NotificationCompat.BigPictureStyle style = new NotificationCompat
                        .BigPictureStyle().bigPicture(bmp).setSummaryText(notification.getBody());
                mBuilder.setStyle(style);
            }
        }  catch (IOException e) {
            e.printStackTrace();
        }

        // Creating a channel whose ID already exists does not make a second one; the existing
        // channel is kept and only some settings, such as name and description, are updated.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            final NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            AudioAttributes audioAttributes = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .build();
            // The channel description becomes the title of the latest message, so it changes with
            // every notification.
            notificationChannel.setDescription(notification.getTitle());
            notificationChannel.enableLights(true);
            notificationChannel.enableVibration(true);
            notificationChannel.setSound(soundUri, audioAttributes);
            notificationChannel.setShowBadge(false);
            mNotificationManager.createNotificationChannel(notificationChannel);
            if (mNotificationManager != null) {
                List<NotificationChannel> channels = mNotificationManager.getNotificationChannels();
                if (channels != null) {
                    // Channels of earlier versions go; the one just created stays to post on.
                    for (int index = 0; index < channels.size(); index++) {
                        if (!NOTIFICATION_CHANNEL_ID.equals(channels.get(index).getId()))
                            mNotificationManager.deleteNotificationChannel(channels.get(index).getId());
                    }
                }
            }
        }
        // Because the ID is fixed at 1, each new notification replaces the one already shown
        // instead of stacking beside it.
        mNotificationManager.notify(1, mBuilder.build());

    }

}
