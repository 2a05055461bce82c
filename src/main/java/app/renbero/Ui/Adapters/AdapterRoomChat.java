/*
 * Binds chat rooms to rows showing the other user's name and avatar, a preview of the latest
 * message, the last update time and an unread badge. The preview is the latest message text,
 * unless the latest type marks a voice or image message; then a fixed label replaces it. An unread
 * count above zero draws a badge through DrawableRound and bolds the preview. A tap reports the
 * position to the listener with the tag "view".
 */
package app.renbero.Ui.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.renbero.CallBack.OnItemClickTagListener;
import app.renbero.Hellper.DrawableRound;
import app.renbero.Models.Chat.ChatRoom;
import app.renbero.R;

import com.bumptech.glide.Glide;

import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONException;

public class AdapterRoomChat extends RecyclerView.Adapter<AdapterRoomChat.CustomView> {
    Context context;
    List<ChatRoom> mylist;
    int Layout;
    private OnItemClickTagListener listener;

    public AdapterRoomChat(Context context, List<ChatRoom> mylist, int Layout, OnItemClickTagListener listener) {
        this.context = context;
        this.mylist = mylist;
        this.listener = listener;
        this.Layout=Layout;
    }


    @NonNull
    @Override
    public CustomView onCreateViewHolder(@NonNull final ViewGroup parent, int viewType) {
        // create a new view
        View view = LayoutInflater.from(parent.getContext()).inflate(Layout, parent, false);
        return new CustomView(view);
    }
    // inner class to hold a reference to each item of RecyclerView
    public class CustomView extends RecyclerView.ViewHolder {

        TextView
                text_title,
                text_body,
                text_date;

        ImageView
                image_row,
                img_count;
        public CustomView(View v) {
            super(v);
            text_title = v.findViewById(R.id.text_title);
            text_body = v.findViewById(R.id.text_body);
            image_row = v.findViewById(R.id.image_row);
            img_count = v.findViewById(R.id.img_count);
            text_date = v.findViewById(R.id.text_date);
        }
    }

    @Override
    public void onBindViewHolder(final CustomView holder, @SuppressLint("RecyclerView") final int position) {

        // A room without a user shows no title.
        holder.text_title.setText(mylist.get(position).getUser() != null ? ""+mylist.get(position).getUser().getName() : "");

        // A null message clears the preview instead of leaving earlier text in place.
        if (mylist.get(position).getLatest_message() != null){
            holder.text_body.setText(""+mylist.get(position).getLatest_message());
        }else {
            holder.text_body.setText("");
        }

        // isEmpty is true for both null and "", and either one hides the date. Any other value is
        // shown exactly as stored.
        if (TextUtils.isEmpty(mylist.get(position).getLast_update())) {
            holder.text_date.setVisibility(View.GONE);
        }else{
            holder.text_date.setVisibility(View.VISIBLE);
            holder.text_date.setText(""+mylist.get(position).getLast_update());
        }

        // Runs after the text preview, so it overrides it. Type "2" shows the voice label, "3"
        // shows the image label, and any other type keeps the message text.
        if (TextUtils.equals("2",mylist.get(position).getLatest_type())){
            holder.text_body.setText(""+
                    context.getResources().getString(R.string.VoiceChat));
        }else if (TextUtils.equals("3",mylist.get(position).getLatest_type())){
            holder.text_body.setText(""+
                    context.getResources().getString(R.string.ImageAttachment));
        }

        // A room without a user leaves the image as it is. A user without an avatar gets the
        // profile placeholder.
        if(mylist.get(position).getUser() != null){
            if(mylist.get(position).getUser().getAvatar() != null){
                Glide.with(context).load(mylist.get(position).getUser().getAvatar()).error(R.drawable.ic_user_profile_svg).into(holder.image_row);

            }else {
                holder.image_row.setImageResource(R.drawable.ic_user_profile_svg);
            }
        }
        // With 3 unread messages, the text "3" is drawn into img_count and the preview turns bold,
        // using the title's typeface as the base. With 0 unread, the badge is hidden and the
        // preview returns to normal weight.
        if(mylist.get(position).getUnread_messages() > 0){
            DrawableRound.TextToDrawableRoundPink(context,holder.img_count, ""+mylist.get(position).getUnread_messages());

            holder.text_body.setTypeface(holder.text_title.getTypeface(), Typeface.BOLD);
        }else{
            holder.img_count.setVisibility(View.GONE);

            holder.text_body.setTypeface(holder.text_title.getTypeface(), Typeface.NORMAL);
        }

        // Passes the bind-time position and the tag "view" to the listener. Checked exceptions
        // from the listener are only printed.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                    try {
                        listener.onItemClick(view, position,"view");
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
     * Giving each position its own view type keeps holders from being shared between different
     * rooms.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
