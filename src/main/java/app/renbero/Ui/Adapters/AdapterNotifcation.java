/*
 * Renders Notification items into a caller-supplied layout holding row_name, row_body and
 * row_date. It passes each tap with its bound position to the listener. Read state comes only from
 * getRead_at: a null value counts as unread. The adapter holds nothing beyond the list, the layout
 * id and the listener.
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
import app.renbero.Models.Notification;
import app.renbero.R;

import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONException;

/**
 * Notification rows: title, message and date. A notification not read yet has its title in the
 * primary colour. A tap reports the tag "view".
 */
public class AdapterNotifcation extends RecyclerView.Adapter<AdapterNotifcation.CustomView> {
    Context context;
    List<Notification> mylist;
    int Layout;
    private OnItemClickTagListener listener;

    /**
     * Layout is a layout resource id. The list is kept by reference, so later changes need a
     * notify call.
     */
    public AdapterNotifcation(Context context, List<Notification> mylist, int Layout, OnItemClickTagListener listener) {
        this.context = context;
        this.mylist = mylist;
        this.listener = listener;
        this.Layout = Layout;
    }

    @NonNull
    @Override
    public CustomView onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(Layout, parent, false);
        return new CustomView(view);
    }

    public class CustomView extends RecyclerView.ViewHolder {
        TextView row_name, row_body, row_date;

        public CustomView(View v) {
            super(v);
            row_name = v.findViewById(R.id.row_name);
            row_body = v.findViewById(R.id.row_body);
            row_date = v.findViewById(R.id.row_date);
        }
    }

    @Override
    public void onBindViewHolder(final CustomView holder, @SuppressLint("RecyclerView") final int position) {
        // Fetched once, so the three texts and the colour below all come from the same item.
        Notification notification = mylist.get(position);
        // Title and message go through string concatenation, so a null there shows as the text
        // null; only the date gets a null check.
        holder.row_name.setText("" + notification.getTitle());
        holder.row_body.setText("" + notification.getMessage());
        // A missing created_at gives an empty date instead of the text null.
        holder.row_date.setText(notification.getCreated_at() != null ? notification.getCreated_at() : "");
        // Both branches set the colour because holders are reused.
        if (notification.getRead_at() == null) {
            holder.row_name.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        } else {
            holder.row_name.setTextColor(context.getResources().getColor(R.color.colorBlack));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // onClick cannot throw checked exceptions, so JSONException and
                // FileNotFoundException from the listener are caught and only printed.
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
