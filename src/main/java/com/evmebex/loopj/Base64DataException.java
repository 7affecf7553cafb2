/*
 * Checked IOException subtype that carries only a detail message to its callers.
 */
package com.evmebex.loopj;

import java.io.IOException;

public class Base64DataException
        extends IOException
{
    public Base64DataException(String detailMessage) {
        super(detailMessage);
    }
}
