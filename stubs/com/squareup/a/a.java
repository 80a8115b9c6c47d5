// Stand-in for Square's leak watcher: a single watcher instance that watches nothing.
package com.squareup.a;

public class a {
    public static final a a = new a();

    private a() {
    }
}
