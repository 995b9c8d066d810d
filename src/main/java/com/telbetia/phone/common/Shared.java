/*
 * Standard Base64 padding character and its 64-character encoding alphabet.
 */
package com.telbetia.phone.common;

class Shared {
    static char pad = '=';
    static String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
}
