package com.prilevan.permissionanalyzer.data.util;

import java.nio.ByteBuffer;

/**
 * This class is used as a "composite key"
 * for TreeMaps that don't support real compound keys. All three
 * data members are ints.
 */
class TripleIntKey extends ByteRecord
{
    private final int first;
    private final int second;
    private final int third;

    public TripleIntKey(byte data[])
    {
        super();
        int i = 0;
        first = readByte(data, i + 3) | // first int
                readByte(data, i + 2) << 8 |
                readByte(data, i + 1) << 16 |
                readByte(data, i) << 24;
        i += 4; // 4 bytes for first int
        second = readByte(data, i + 3) | // second int
                readByte(data, i + 2) << 8 |
                readByte(data, i + 1) << 16 |
                readByte(data, i) << 24;
        i += 4; // 4 bytes for second int
        third = readByte(data, i + 3) | // third int
                readByte(data, i + 2) << 8 |
                readByte(data, i + 1) << 16 |
                readByte(data, i) << 24;
    }

    @Override
    protected ByteBuffer toBuffer()
    {
        ByteBuffer buffer = ByteBuffer.allocate(12);
        buffer.putInt(first);
        buffer.putInt(second);
        buffer.putInt(third);
        return buffer;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        if (o == null || getClass() != o.getClass())
            return false;

        TripleIntKey other = (TripleIntKey)o;

        return first == other.first
                && second == other.second
                && third == other.third;
    }

    @Override
    public int hashCode()
    {
        int result = first;
        result = 31 * result + second;
        result = 31 * result + third;
        return result;
    }
}
