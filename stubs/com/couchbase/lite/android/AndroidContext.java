// Stand-in for Couchbase Lite 1.x written for this project (a small working replacement, not the real
// library). Wraps an Android Context; the Manager keeps its databases under getFilesDir().
package com.couchbase.lite.android;

import android.content.Context;

import java.io.File;

public class AndroidContext {

    private final Context context;

    public AndroidContext(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("context must not be null");
        }
        this.context = context;
    }

    public File getFilesDir() {
        return context.getFilesDir();
    }
}
