/*
 * IOException subtype whose only state is the message given to its constructor.
 */
package com.ai.dmp.download.decoder;

import java.io.IOException;

public class CEFormatException extends IOException {

	public CEFormatException(String s) {
		super(s);
	}

}
