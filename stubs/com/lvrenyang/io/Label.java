// Stands in for the label printer SDK: label page commands, each turned into bytes on its IO.
// Format: one command byte; its int arguments, each 4 bytes big-endian; for a command with data, the
// data's length (4 bytes) and the data (null data: length 0). Commands and arguments:
// 'B' PageBegin x y width height rotate | 'E' PageEnd | 'P' PagePrint copies | 'F' PageFeed
// 'C' DrawBarcode x y type height unitwidth rotate +text | 'L' DrawLine x0 y0 x1 y1 width color
// 'I' DrawBitmap x y width height style algorithm bitmapWidth bitmapHeight +dots: rows of
//     (bitmapWidth + 7) / 8 bytes, most significant bit first, 1 a dark opaque pixel (no bitmap: 0 x 0)
// 'X' DrawBox left top right bottom borderwidth bordercolor | 'R' DrawRectangel left top right bottom color
// '4' DrawPDF417 x y colnum lwratio ecc unitwidth rotate +text | 'T' DrawPlainText x y font style +text
// 'Q' DrawQRCode x y version ecc unitwidth rotate +text
package com.lvrenyang.io;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.ByteBuffer;

public class Label {
    private IO io;

    public void Set(IO io) {
        this.io = io;
    }

    public IO GetIO() {
        return io;
    }

    public void PageBegin(int x, int y, int width, int height, int rotate) {
        send('B', null, x, y, width, height, rotate);
    }

    public void PageEnd() {
        send('E', null);
    }

    public void PagePrint(int copies) {
        send('P', null, copies);
    }

    public void PageFeed() {
        send('F', null);
    }

    public void DrawBarcode(int x, int y, int type, int height, int unitwidth, int rotate, byte[] text) {
        send('C', data(text), x, y, type, height, unitwidth, rotate);
    }

    public void DrawBitmap(int x, int y, int width, int height, int style, Bitmap bitmap, int algorithm) {
        int w = bitmap == null ? 0 : bitmap.getWidth(), h = bitmap == null ? 0 : bitmap.getHeight();
        int row = (w + 7) / 8;
        byte[] dots = new byte[row * h];
        for (int j = 0; j < h; j++) {
            for (int i = 0; i < w; i++) {
                int c = bitmap.getPixel(i, j);
                if (Color.alpha(c) >= 128 && Color.red(c) + Color.green(c) + Color.blue(c) < 384) {
                    dots[j * row + i / 8] |= (byte) (0x80 >> (i % 8));
                }
            }
        }
        send('I', dots, x, y, width, height, style, algorithm, w, h);
    }

    public void DrawBox(int left, int top, int right, int bottom, int borderwidth, int bordercolor) {
        send('X', null, left, top, right, bottom, borderwidth, bordercolor);
    }

    public void DrawLine(int x0, int y0, int x1, int y1, int width, int color) {
        send('L', null, x0, y0, x1, y1, width, color);
    }

    public void DrawPDF417(int x, int y, int colnum, int lwratio, int ecc, int unitwidth, int rotate,
                           byte[] text) {
        send('4', data(text), x, y, colnum, lwratio, ecc, unitwidth, rotate);
    }

    public void DrawPlainText(int x, int y, int font, int style, byte[] text) {
        send('T', data(text), x, y, font, style);
    }

    public void DrawQRCode(int x, int y, int version, int ecc, int unitwidth, int rotate, byte[] text) {
        send('Q', data(text), x, y, version, ecc, unitwidth, rotate);
    }

    public void DrawRectangel(int left, int top, int right, int bottom, int color) {
        send('R', null, left, top, right, bottom, color);
    }

    private static byte[] data(byte[] text) {
        return text == null ? new byte[0] : text;
    }

    /** Writes one command; data null means the command has no data field. */
    private void send(char command, byte[] data, int... args) {
        ByteBuffer b = ByteBuffer.allocate(1 + 4 * args.length + (data == null ? 0 : 4 + data.length));
        b.put((byte) command);
        for (int a : args) b.putInt(a);
        if (data != null) b.putInt(data.length).put(data);
        io.Write(b.array(), 0, b.capacity());
    }
}
