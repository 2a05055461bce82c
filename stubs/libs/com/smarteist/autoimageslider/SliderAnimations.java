// Stand-in for com.smarteist autoimageslider: page transform names (the stand-in slider draws none).
package com.smarteist.autoimageslider;

public enum SliderAnimations {
    SIMPLETRANSFORMATION
}
