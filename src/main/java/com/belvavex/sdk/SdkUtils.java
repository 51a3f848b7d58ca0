/*
 * Declares an empty final class, so it offers nothing to call.
 */
package com.belvavex.sdk;

public final class SdkUtils {
}
