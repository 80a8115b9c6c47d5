// Stand-in for Glide's builder: only the decode format field that this app's module sets.
package com.bumptech.glide;

public class f_2 {
    // The decode format; null until a module sets it.
    public com.bumptech.glide.load.a_2 g;
}
