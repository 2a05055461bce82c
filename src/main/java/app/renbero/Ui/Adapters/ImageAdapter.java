/*
 * Binds ImagesUp entries into row_item_image rows. For each item it chooses between
 * RootManager.SetImageYoutube and Glide by looking for "youtu" in the image string. The
 * HiddenCloseIcon flag is shared by all rows and applied on every bind. Both click listeners go
 * through onItemClick, which forwards the tag to the listener and swallows its checked exceptions.
 */
package app.renbero.Ui.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.renbero.CallBack.OnItemClickTagListener;
import app.renbero.Manager.RootManager;
import app.renbero.Models.ImagesUp;
import app.renbero.R;

import com.bumptech.glide.Glide;

import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONException;

/**
 * A horizontal strip of images. A YouTube link shows its thumbnail through
 * RootManager.SetImageYoutube, as the portfolio viewer does; anything else loads with Glide.
 * A tap on the item reports "view" and a tap on its close icon "delete".
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.CustomView> {
    Context context;
    List<ImagesUp> mylist;
    private OnItemClickTagListener listener;
    /**
     * The screens that only show images hide the close icon.
     */
    private boolean HiddenCloseIcon = false;

    public ImageAdapter(Context context, List<ImagesUp> mylist, OnItemClickTagListener listener) {
        this.context = context;
        this.mylist = mylist;
        this.listener = listener;
    }

    /**
     * notifyDataSetChanged rebinds the rows already on screen, which is what makes a change take
     * effect after the list is shown.
     */
    public void setHiddenCloseIcon(boolean hiddenCloseIcon) {
        HiddenCloseIcon = hiddenCloseIcon;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public CustomView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_image, parent, false);
        return new CustomView(view);
    }

    public class CustomView extends RecyclerView.ViewHolder {
        ImageView row_img, img_close;

        public CustomView(View v) {
            super(v);
            row_img = v.findViewById(R.id.row_img);
            img_close = v.findViewById(R.id.img_close);
        }
    }

    @Override
    public void onBindViewHolder(final CustomView holder, @SuppressLint("RecyclerView") final int position) {
        String image = mylist.get(position).getImage();
        // The substring test matches both the long and the short YouTube link forms. A null image
        // skips the test and is handed to Glide.
        if (image != null && image.contains("youtu")) {
            RootManager.SetImageYoutube(context, image, holder.row_img);
        } else {
            Glide.with(context).load(image).error(R.drawable.no_image).into(holder.row_img);
        }
        // Visibility is set in both directions on every bind, so recycled rows follow the current
        // flag.
        holder.img_close.setVisibility(HiddenCloseIcon ? View.GONE : View.VISIBLE);

        holder.itemView.setOnClickListener(v -> onItemClick(v, position, "view"));
        // The close icon has its own listener, so a tap on it reports "delete" and a tap anywhere
        // else on the row reports "view". Both carry the position captured at bind time.
        holder.img_close.setOnClickListener(v -> onItemClick(v, position, "delete"));
    }

    private void onItemClick(View view, int position, String tag) {
        try {
            listener.onItemClick(view, position, tag);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        return mylist.size();
    }
}
