// Stand-in for com.smarteist autoimageslider: indicator animation names (the stand-in slider draws none).
package com.smarteist.autoimageslider.IndicatorView.animation.type;

public enum IndicatorAnimationType {
    WORM
}
