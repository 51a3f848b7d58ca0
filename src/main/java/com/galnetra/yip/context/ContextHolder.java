/*
 * Keeps one static Android Context, which each call to setContext replaces.
 */
package com.galnetra.yip.context;

import android.content.Context;

public class ContextHolder  {

    private static Context context;

    public static void setContext(Context newContext) {
       context = newContext;
    }

}
