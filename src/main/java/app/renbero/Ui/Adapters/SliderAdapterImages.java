/*
 * Feeds the auto image slider. getCount gives the number of pages, onCreateViewHolder inflates
 * row_item_slider, and onBindViewHolder loads the page's Media file with Glide. Taps go to the
 * OnItemClickTagListener given to the constructor.
 */
package app.renbero.Ui.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.renbero.CallBack.OnItemClickTagListener;
import app.renbero.Models.Media;
import app.renbero.R;

import com.bumptech.glide.Glide;
import com.smarteist.autoimageslider.SliderViewAdapter;

import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONException;

/**
 * The product images in the details slider, one page each. A tap reports the tag "view" with the
 * page's position.
 */
public class SliderAdapterImages extends SliderViewAdapter<SliderAdapterImages.SliderAdapterVH> {
    private Context context;
    private List<Media> mylist;
    private OnItemClickTagListener listener;

    public SliderAdapterImages(Context context, List<Media> mylist, OnItemClickTagListener listener) {
        this.context = context;
        this.mylist = mylist;
        this.listener = listener;
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_slider, parent, false);
        return new SliderAdapterVH(view);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH viewHolder, final int position) {
        // getFile() is passed to Glide as it is, and the no_image error drawable covers a file
        // that cannot be loaded.
        Glide.with(context).load(mylist.get(position).getFile()).error(R.drawable.no_image).into(viewHolder.row_img);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener declares JSONException and FileNotFoundException. Both are printed
                // and not passed on, and position is the page index bound to this view.
                try {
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
    public int getCount() {
        return mylist.size();
    }

    /**
     * Holds the single image view, found once for each page view, so binding does not search the
     * layout again.
     */
    public class SliderAdapterVH extends SliderViewAdapter.ViewHolder {
        ImageView row_img;

        public SliderAdapterVH(View itemView) {
            super(itemView);
            row_img = itemView.findViewById(R.id.row_img);
        }
    }
}
