// Stand-in for Glide's module interface: a module applies its options to the Glide builder.
package com.bumptech.glide.d;

public interface a {
    void a(com.bumptech.glide.f_2 builder);
}
