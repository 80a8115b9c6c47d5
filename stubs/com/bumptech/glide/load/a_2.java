// Stand-in for Glide's decode format enum: only the value this app uses.
package com.bumptech.glide.load;

public enum a_2 {
    PREFER_ARGB_8888
}
