/*
 * One-method contract: implementers hand back their value as an escaped JSON byte array.
 */
package com.evmebex.loopj;

public abstract interface JsonValueInterface
{
    public abstract byte[] getEscapedJsonValue();
}
