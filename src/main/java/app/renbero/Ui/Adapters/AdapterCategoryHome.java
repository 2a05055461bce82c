/*
 * Binds a list of Category items to tile views through a layout chosen by the caller, which must
 * hold row_name and row_img. Each tile's name is set directly and its image is loaded with Glide.
 * Each tap goes to the listener with the tile's bound position. The constructor also writes the
 * caller's selection into the static ItemSelect, so the most recently built adapter sets its value
 * for all of them.
 */
package app.renbero.Ui.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.renbero.CallBack.OnItemClickTagListener;
import app.renbero.Models.Install.Category;
import app.renbero.R;

import com.bumptech.glide.Glide;

import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONException;

/**
 * The home screen's category tiles: image and name. A tap reports the tag "view".
 */
public class AdapterCategoryHome extends RecyclerView.Adapter<AdapterCategoryHome.CustomView> {
    /**
     * Static, so every AdapterCategoryHome shares it; -1 selects none.
     */
    public static int ItemSelect = -1;
    Context context;
    List<Category> mylist;
    int Layout;
    private OnItemClickTagListener listener;

    /**
     * The list is kept by reference, so changes the caller makes to it show only after a notify
     * call on this adapter.
     */
    public AdapterCategoryHome(Context context, List<Category> mylist, int ItemSelect, int Layout, OnItemClickTagListener listener) {
        this.context = context;
        this.mylist = mylist;
        this.listener = listener;
        AdapterCategoryHome.ItemSelect = ItemSelect;
        this.Layout = Layout;
    }

    @NonNull
    @Override
    public CustomView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(Layout, parent, false);
        return new CustomView(view);
    }

    public class CustomView extends RecyclerView.ViewHolder {
        TextView row_name;
        ImageView row_img;

        public CustomView(View v) {
            super(v);
            row_name = v.findViewById(R.id.row_name);
            row_img = v.findViewById(R.id.row_img);
        }
    }

    @Override
    public void onBindViewHolder(final CustomView holder, @SuppressLint("RecyclerView") final int position) {
        // Concatenating with an empty string yields a String even when getName returns null, which
        // then shows as the text null.
        holder.row_name.setText("" + mylist.get(position).getName());
        // A category without an image, or one that fails to load, shows no_image.
        Glide.with(context).load(mylist.get(position).getImage()).error(R.drawable.no_image).into(holder.row_img);

        // position is final and captured here, so a tap reports the index this holder had when it
        // was last bound.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // onClick cannot throw checked exceptions, so the two that onItemClick declares
                // are caught and only printed.
                try {
                    listener.onItemClick(view, position, "view");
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
        // One tile per category, so an empty list shows no tiles.
        return mylist.size();
    }
}
