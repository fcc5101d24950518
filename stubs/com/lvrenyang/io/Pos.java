// Stands in for the label printer SDK: printer-wide commands on an IO (here only the status query).
package com.lvrenyang.io;

public class Pos {
    /** The status query: the command byte 'S' in Label's format; the printer answers one status byte. */
    private static final byte[] QUERY = {'S'};
    private IO io;

    public void Set(IO io) {
        this.io = io;
    }

    /** Asks up to maxRetry times, each answer awaited timeout ms; the answer lands in precbuf[0]. */
    public boolean POS_QueryStatus(byte[] precbuf, int timeout, int maxRetry) {
        for (int i = 0; i < maxRetry; i++) {
            if (io.Write(QUERY, 0, QUERY.length) == QUERY.length && io.Read(precbuf, 0, 1, timeout) == 1) {
                return true;
            }
        }
        return false;
    }
}
