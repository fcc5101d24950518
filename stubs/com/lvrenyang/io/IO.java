// Stands in for the label printer SDK: the printer's byte stream that Label and Pos write to.
package com.lvrenyang.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class IO {
    protected InputStream in;
    protected OutputStream out;

    public abstract boolean IsOpened();

    /** Sends count bytes; answers count, or -1 when it cannot. */
    public int Write(byte[] buffer, int offset, int count) {
        if (out == null) return -1;
        try {
            out.write(buffer, offset, count);
            out.flush();
            return count;
        } catch (IOException e) {
            return -1;
        }
    }

    /** Reads up to count bytes, waiting at most timeout ms for them; answers how many came, or -1. */
    public int Read(byte[] buffer, int offset, int count, int timeout) {
        long end = System.currentTimeMillis() + timeout;
        int got = 0;
        try {
            while (got < count && IsOpened()) {
                int ready = in.available();
                if (ready > 0) {
                    got += in.read(buffer, offset + got, Math.min(ready, count - got));
                } else if (System.currentTimeMillis() < end) {
                    Thread.sleep(5);
                } else {
                    break;
                }
            }
        } catch (IOException | InterruptedException e) {
            return -1;
        }
        return got;
    }
}
