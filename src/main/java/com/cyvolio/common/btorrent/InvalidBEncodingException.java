/*
 * Checked IOException subtype that carries only a message, for input that breaks bencoding rules.
 */
package com.cyvolio.common.btorrent;

import java.io.IOException;

public class InvalidBEncodingException extends IOException {

	public static final long serialVersionUID = -1L;

	public InvalidBEncodingException(String message) {
		super(message);
	}
}
