/*
 * Checked IOException subclass with no message and only the default constructor.
 */
package com.telbetia.phone.common;

import java.io.IOException;

public  class CEStreamExhausted extends IOException {
}
