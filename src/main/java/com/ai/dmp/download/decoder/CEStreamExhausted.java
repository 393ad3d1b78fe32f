/*
 * IOException subtype with no members of its own, so callers catch it by type alone.
 */
package com.ai.dmp.download.decoder;

import java.io.IOException;

public class CEStreamExhausted extends IOException {

}
