/*
 * Shows a list of City items as single-text rows in the fixed layout row_item_list. It forwards
 * each tap, with the row's bound position, to the listener given at construction. It keeps no
 * selection state of its own, unlike the other adapters.
 */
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
import app.renbero.Models.Install.City;
import app.renbero.R;

import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONException;

/**
 * The rows of DialogManager's list dialog: one city name each. A tap reports the tag "view".
 */
public class AdapterList extends RecyclerView.Adapter<AdapterList.CustomView> {
    Context context;
    List<City> mylist;
    private OnItemClickTagListener listener;

    /**
     * The list is held by reference; changes to it appear only after a notify call on this
     * adapter.
     */
    public AdapterList(Context context, List<City> mylist, OnItemClickTagListener listener) {
        this.context = context;
        this.mylist = mylist;
        this.listener = listener;
    }

    @NonNull
    @Override
    public CustomView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_list, parent, false);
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
        // A null city name shows as the text null, because concatenating with an empty string
        // turns it into "null".
        holder.row_name.setText("" + mylist.get(position).getName());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // onClick cannot throw checked exceptions, so the two declared by onItemClick are
                // caught and only printed.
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
        // The row count follows the list size, so an empty list leaves the dialog with no rows.
        return mylist.size();
    }
}
