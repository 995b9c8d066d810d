/*
 * Checked IOException subclass that carries only a caller-supplied message.
 */
package com.telbetia.phone.common;

import java.io.IOException;

public class CEFormatException extends IOException {
    public CEFormatException(String s) {
        super(s);
    }
}
