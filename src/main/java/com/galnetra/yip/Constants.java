/*
 * Holds no members; being final, it cannot be subclassed.
 */
package com.galnetra.yip;

public final class Constants {
}
