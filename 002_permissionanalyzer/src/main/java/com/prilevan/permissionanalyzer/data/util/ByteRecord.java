package com.prilevan.permissionanalyzer.data.util;

import java.nio.ByteBuffer;

/**
 * A byte record is a fixed length key that can be used to store data
 * in Key/Value stores (<i>i.e.</i> TreeMaps) that don't support compound or
 * composite keys.  The class provides methods to read sub-components of the
 * data as bytes into ints.
 */
abstract class ByteRecord
{

    protected int readByte(byte[] bytes, int i)
    {
        return (i >= bytes.length) ? 0 : (bytes[i] & 0xff);
    }

    protected abstract ByteBuffer toBuffer();

    protected String decodeString(ByteBuffer buffer)
    {
        byte[] bytes = buffer.array();

        // Truncate trailing NULLs
        int i = bytes.length - 1;
        for (; i > 0; i--)
            if (bytes[i] != 0)
                break;
        return new String(bytes,0,(i+1),TextEncoding.CHARSET);
    }

    @Override
    public String toString()
    {
        return decodeString(toBuffer());
    }
}
