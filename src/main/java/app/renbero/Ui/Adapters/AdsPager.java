/*
 * Supplies a ViewPager with one page per Advertisement, each page an image loaded with Glide that
 * falls back to a no_image drawable. Pages are inflated and added to the container when the pager
 * asks for them and removed when it destroys them. The page view itself serves as the page key.
 * Taps on a page go to the listener with the page position and the "view" tag.
 */
package app.renbero.Ui.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import app.renbero.CallBack.OnItemClickTagListener;
import app.renbero.Models.Advertisement;
import app.renbero.R;

import com.bumptech.glide.Glide;

import java.io.FileNotFoundException;
import java.util.List;

import org.json.JSONException;

public class AdsPager extends PagerAdapter {
    LayoutInflater mLayoutInflater;
    private Context mContext;
    private OnItemClickTagListener listener;
    private List<Advertisement> myList;
    public AdsPager(Context context, List<Advertisement> myList,OnItemClickTagListener listener) {
        mContext = context;
        // The inflater is fetched once here and reused for every page.
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.myList=myList;
        this.listener=listener;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View itemView = mLayoutInflater.inflate(R.layout.ads_pager_item, container, false);
         Advertisement advertisement=myList.get(position);

        ImageView img_avatar = itemView.findViewById(R.id.img_avatar);
        // A null image shows the placeholder directly, and a failed load shows it through Glide's
        // error drawable.
        if(advertisement.getImage()!=null) {
            Glide.with(mContext).load(advertisement.getImage()).error(R.drawable.no_image).into(img_avatar);
        }else {
            img_avatar.setImageResource(R.drawable.no_image);
        }
        itemView.setOnClickListener((view)->{
            try {
                        listener.onItemClick(view,position,"view");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
        });
                container.addView(itemView);
                return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return myList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity comparison works because instantiateItem returns the very view it added to the
        // container.
        return view == object;
    }
}
