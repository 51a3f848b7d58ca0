/*
 * Callback that receives a single string result.
 */
package com.galnetra.yip;

public interface ResultListener {

    void onResult(String result);
}
