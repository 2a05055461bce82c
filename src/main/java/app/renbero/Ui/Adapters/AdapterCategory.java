package app.renbero.Ui.Adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.renbero.CallBack.OnItemClickTagListener;
import app.renbero.Models.Install.Category;
import app.renbero.R;

import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONException;

/**
 * The sub-category chips above the partner lists. The chip at ItemSelect is drawn on the primary
 * colour; the others are plain. A tap reports the tag "view".
 */
public class AdapterCategory extends RecyclerView.Adapter<AdapterCategory.CustomView> {
    /**
     * Static, so every AdapterCategory shares it, and each constructor call overwrites it. The
     * partner screens start it at 0, the "All" chip.
     */
    public static int ItemSelect = 0;
    Context context;
    List<Category> mylist;
    int Layout;
    private OnItemClickTagListener listener;

    public AdapterCategory(Context context, List<Category> mylist, int ItemSelect, int Layout, OnItemClickTagListener listener) {
        this.context = context;
        this.mylist = mylist;
        this.listener = listener;
        AdapterCategory.ItemSelect = ItemSelect;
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

        public CustomView(View v) {
            super(v);
            row_name = v.findViewById(R.id.row_name);
        }
    }

    @Override
    public void onBindViewHolder(final CustomView holder, @SuppressLint("RecyclerView") final int position) {
        holder.row_name.setText("" + mylist.get(position).getName());
        // Both branches set the colours because holders are reused.
        if (ItemSelect == position) {
            holder.row_name.setBackgroundResource(R.drawable.shape_btn_primary);
            holder.row_name.setTextColor(context.getResources().getColor(R.color.colorWhite));
        } else {
            holder.row_name.setBackgroundResource(R.drawable.scr_chip_bg);
            holder.row_name.setTextColor(context.getResources().getColor(R.color.colorBlack));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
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
        return mylist.size();
    }
}
