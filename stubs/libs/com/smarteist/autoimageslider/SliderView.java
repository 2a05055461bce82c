// Stand-in for com.smarteist autoimageslider: an image slider on androidx ViewPager with a dot row and auto-cycling.
package com.smarteist.autoimageslider;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.smarteist.autoimageslider.IndicatorView.animation.type.IndicatorAnimationType;

/**
 * Shows the adapter's pages in a ViewPager, one dot per page at the bottom, and moves to the next
 * page every scroll time once startAutoCycle is called.
 */
public class SliderView extends FrameLayout {

    private final ViewPager viewPager;
    private final LinearLayout indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SliderViewAdapter<?> adapter;
    private int selectedColor = Color.WHITE;
    private int unselectedColor = Color.GRAY;
    // 0 moves right, 1 moves left, 2 goes back and forth.
    private int autoCycleDirection = 0;
    private boolean forward = true;
    private long scrollTimeMillis = 2000;
    private boolean autoCycle = false;

    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            showNextPage();
            handler.postDelayed(this, scrollTimeMillis);
        }
    };

    public SliderView(Context context) {
        this(context, null);
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
    }

    public void setSliderAdapter(SliderViewAdapter<?> adapter) {
        this.adapter = adapter;
        viewPager.setAdapter(adapter);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                updateIndicator();
            }
        });
        updateIndicator();
    }

    // The stand-in draws no indicator or page animations.
    public void setIndicatorAnimation(IndicatorAnimationType animation) {
    }

    public void setSliderTransformAnimation(SliderAnimations animation) {
    }

    public void setAutoCycleDirection(int direction) {
        autoCycleDirection = direction;
    }

    public void setIndicatorSelectedColor(int color) {
        selectedColor = color;
        updateIndicator();
    }

    public void setIndicatorUnselectedColor(int color) {
        unselectedColor = color;
        updateIndicator();
    }

    public void setScrollTimeInSec(int seconds) {
        scrollTimeMillis = seconds * 1000L;
    }

    public void startAutoCycle() {
        autoCycle = true;
        handler.removeCallbacks(cycle);
        handler.postDelayed(cycle, scrollTimeMillis);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoCycle) {
            handler.removeCallbacks(cycle);
            handler.postDelayed(cycle, scrollTimeMillis);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(cycle);
        super.onDetachedFromWindow();
    }

    private void showNextPage() {
        int count = adapter == null ? 0 : adapter.getCount();
        if (count < 2) {
            return;
        }
        int current = viewPager.getCurrentItem();
        int next;
        if (autoCycleDirection == 1) {
            next = current == 0 ? count - 1 : current - 1;
        } else if (autoCycleDirection == 2) {
            if (current >= count - 1) {
                forward = false;
            } else if (current == 0) {
                forward = true;
            }
            next = forward ? current + 1 : current - 1;
        } else {
            next = (current + 1) % count;
        }
        viewPager.setCurrentItem(next, true);
    }

    private void updateIndicator() {
        int count = adapter == null ? 0 : adapter.getCount();
        indicator.removeAllViews();
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == viewPager.getCurrentItem() ? selectedColor : unselectedColor);
            View view = new View(getContext());
            view.setBackground(dot);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.setMargins(size / 2, size, size / 2, size);
            indicator.addView(view, params);
        }
    }
}
