// Stand-in for the CarouselView library's ImageListener: not the real library. Asked by the stand-in
// CarouselView to fill the ImageView of each page.
package com.synnapps.carouselview;

import android.widget.ImageView;

public interface ImageListener {
    void setImageForPosition(int position, ImageView imageView);
}
