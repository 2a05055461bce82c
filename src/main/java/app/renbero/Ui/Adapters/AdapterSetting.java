/*
 * Binds SettingItem rows, each a name and an icon resource id, into a caller-supplied layout
 * holding row_name and row_img. The row whose position equals the static ItemSelect gets its name
 * in the primary colour. Every other row gets black. Only the constructor writes ItemSelect here,
 * so a new highlight needs a new adapter or a direct assignment followed by a rebind. Taps go to
 * the listener with the bound position.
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
import app.renbero.Models.SettingItem;
import app.renbero.R;

import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONException;

/**
 * The account menu rows: icon and name. The row at ItemSelect has its name in the primary colour.
 * A tap reports the tag "view".
 */
public class AdapterSetting extends RecyclerView.Adapter<AdapterSetting.CustomView> {
    /**
     * Static like the other adapters' selection; -1 selects none.
     */
    public static int ItemSelect = -1;
    /**
     * The constructor always replaces this default with its own argument.
     */
    public String TageName = "setting";
    Context context;
    List<SettingItem> mylist;
    int Layout;
    private OnItemClickTagListener listener;

    public AdapterSetting(Context context, List<SettingItem> mylist, int ItemSelect, String TageName, int Layout, OnItemClickTagListener listener) {
        this.context = context;
        this.mylist = mylist;
        this.listener = listener;
        // This writes the class-wide field. Building another AdapterSetting therefore changes this
        // one's highlight at its next bind. Example: a menu built with 2 highlights row 2 until
        // another adapter is built with -1.
        AdapterSetting.ItemSelect = ItemSelect;
        this.TageName = TageName;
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
        holder.row_name.setText("" + mylist.get(position).getName());
        // getIcon supplies a drawable resource id, which is set directly with no loading step.
        holder.row_img.setImageResource(mylist.get(position).getIcon());
        // Both branches set a colour because holders are reused. With ItemSelect -1 no position
        // matches, so every row is black.
        if (ItemSelect == position) {
            holder.row_name.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        } else {
            holder.row_name.setTextColor(context.getResources().getColor(R.color.colorBlack));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // onClick cannot throw checked exceptions, so the two that onItemClick
                    // declares are caught and only printed.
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
        return mylist.size();
    }
}
