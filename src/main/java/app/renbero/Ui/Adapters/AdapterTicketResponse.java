/*
 * Adapts a list of TicketResponses to rows of the caller's layout. onBindViewHolder fills the
 * name, body and date, and colours the name by comparing each reply's user id with the user that
 * the constructor reads from PreferenceUser. That user is read only once, so a later sign-in or
 * sign-out does not change the rows of an adapter that already exists. Taps are forwarded
 * unchanged to the listener.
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
import app.renbero.Hellper.PreferenceUser;
import app.renbero.Models.Install.User;
import app.renbero.Models.TicketResponses;
import app.renbero.R;

import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONException;

/**
 * The replies on a ticket: writer, text and date. The signed-in user's own replies have the
 * writer's name in the primary colour. A tap reports the tag "view".
 */
public class AdapterTicketResponse extends RecyclerView.Adapter<AdapterTicketResponse.CustomView> {
    Context context;
    List<TicketResponses> mylist;
    int Layout;
    private OnItemClickTagListener listener;
    /**
     * Stays null when no user is stored, and then every reply's name is drawn in black.
     */
    private User user = null;

    public AdapterTicketResponse(Context context, List<TicketResponses> mylist, int Layout, OnItemClickTagListener listener) {
        this.context = context;
        this.mylist = mylist;
        this.listener = listener;
        this.Layout = Layout;
        user = PreferenceUser.User(context);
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
        TicketResponses response = mylist.get(position);
        holder.row_name.setText(response.getUser_name() != null ? response.getUser_name() : "");
        // Unlike the name and the date, a null response text shows as "null" because of the
        // concatenation.
        holder.row_body.setText("" + response.getResponse());
        holder.row_date.setText(response.getCreated_at() != null ? response.getCreated_at() : "");
        // The else branch is needed because rows are recycled. Without the reset to black, a row
        // reused from one of the user's own replies would keep the primary colour.
        if (user != null && user.getId() == response.getUser_id()) {
            holder.row_name.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        } else {
            holder.row_name.setTextColor(context.getResources().getColor(R.color.colorBlack));
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The listener's checked JSONException and FileNotFoundException are caught and
                // printed. The position passed on is the one captured when the row was bound.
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
