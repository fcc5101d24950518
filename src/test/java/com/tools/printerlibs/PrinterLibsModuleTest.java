/*
 * Robolectric tests for PrinterLibsModule over a shadow RFCOMM socket, with the scan and connect
 * permissions granted before each test. print() hands JSON content to the module and polls the
 * socket's output sink and the main looper until onPrintSuccess appears or 10 seconds pass, since
 * sends arrive while the test thread sleeps. expect() appends the bytes one command should produce
 * to expected, so a whole print can be compared with assertArrayEquals. Bitmaps come from PNGs
 * built by png(), served over loopback HTTP by serve() or written to the cache directory.
 */
package com.tools.printerlibs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

@RunWith(RobolectricTestRunner.class)
public class PrinterLibsModuleTest {
    private static final String MAC = "00:11:22:33:44:55";
    private final Activity page = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<JSONObject> events = new ArrayList<>();
    private final UniJSCallback callback = data -> events.add((JSONObject) data);
    /**
     * Collects expect() output in call order, which must match the order of the printer's bytes.
     */
    private final ByteArrayOutputStream expected = new ByteArrayOutputStream();
    private BluetoothAdapter adapter;
    private PrinterLibsModule module;
    /**
     * Set by serve() and stopped in tearDown.
     */
    private HttpServer server;

    @Before
    public void setUp() {
        shadowOf(page.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT,
                Manifest.permission.BLUETOOTH_SCAN);
        adapter = page.getSystemService(BluetoothManager.class).getAdapter();
        module = new PrinterLibsModule();
        module.mUniSDKInstance = new UniSDKInstance(page);
        module.initBle();
    }

    @After
    public void tearDown() {
        if (server != null) server.stop(0);
    }

    @Test
    public void scanReportsNamedUnbondedDevicesOnceBetweenStartAndFinish() {
        // setUp has already called initBle, so this checks that a second call also returns true.
        assertTrue(module.initBle());
        module.startScanBle(new JSONObject(), callback);
        assertTrue(adapter.isDiscovering());
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        // Four found broadcasts: MAC twice, one without a name and one already bonded. Only the
        // first MAC is expected as onScanFound.
        for (BluetoothDevice d : new BluetoothDevice[]{device(MAC, "P1", BluetoothDevice.BOND_NONE),
                device(MAC, "P1", BluetoothDevice.BOND_NONE), device("00:11:22:33:44:66", null, BluetoothDevice.BOND_NONE),
                device("00:11:22:33:44:77", "Paired", BluetoothDevice.BOND_BONDED)}) {
            broadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        }
        broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        module.cancelScanBle(new JSONObject(), callback);
        assertFalse(adapter.isDiscovering());
        assertEquals(List.of("onScanStarted", "onScanFound", "onScanFinished"),
                events.stream().map(e -> e.getString("eventType")).collect(Collectors.toList()));
        assertEquals(MAC, events.get(1).getJSONObject("result").getString("address"));
        assertEquals("P1", events.get(1).getJSONObject("result").getString("name"));
    }

    @Test
    public void bondedListNamesTheBondedDevices() {
        // Bonded devices come from the adapter's bonded set, not from a scan.
        shadowOf(adapter).setBondedDevices(Collections.singleton(device(MAC, "P1", BluetoothDevice.BOND_BONDED)));
        module.getBondedDeviceList(new JSONObject(), callback);
        JSONObject only = events.get(0).getJSONObject("result").getJSONArray("list").getJSONObject(0);
        assertEquals("P1", only.getString("name"));
        assertEquals(MAC, only.getString("address"));
    }

    @Test
    public void connectOpensTheSocketAndDisconnectClosesIt() throws Exception {
        assertFalse(module.isOpened());
        // connectBle takes the address directly and reports the connect result.
        assertTrue(module.connectBle(MAC));
        assertTrue(socket().isConnected());
        assertTrue(module.isOpened());
        module.disconnectBle(new JSONObject(), callback);
        assertFalse(socket().isConnected());
        assertFalse(module.isOpened());
    }

    @Test
    public void printSendsTheLabelInOrderAndEachStepToItsCallback() throws Exception {
        connect();
        // The numbered key prefixes let one object hold the steps in sequence, and OrderedField
        // keeps them in written order. The events show that the part after the underscore names
        // each step.
        byte[] sent = print("[{'1_PageBegin':{startx:0,starty:0,width:384,height:240,rotate:0},"
                + "'2_DrawPlainText':{startx:8,starty:8,font:24,style:0,text:'Hi'},"
                + "'3_DrawQRCode':{startx:8,starty:40,version:0,ecc:1,unitwidth:4,rotate:0,text:'QR'},"
                + "'4_DrawBitmap':{startx:200,starty:40,width:8,height:2,url:'" + serve(png(8, 2, 1)) + "'},"
                + "'5_PagePrint':2}]");
        expect('B', null, 0, 0, 384, 240, 0);
        expect('T', "Hi".getBytes(), 8, 8, 24, 0);
        expect('Q', "QR".getBytes(), 8, 40, 0, 1, 4, 0);
        // The 8x2 PNG has a black first row, expected as one byte per 8-pixel row: 0xFF, then 0
        // for the white row.
        expect('I', new byte[]{(byte) 0xFF, 0}, 200, 40, 8, 2, 0, 0, 8, 2);
        // '5_PagePrint':2 becomes 'P' with a copy count of 2.
        expect('P', null, 2);
        // Every print is expected to end with an argument-free 'S' before onPrintSuccess.
        expect('S', null);
        assertArrayEquals(expected.toByteArray(), sent);
        assertEquals(List.of("onPageBegin", "onDrawPlainText", "onDrawQRCode", "onDrawBitmap", "onPagePrint",
                "onPrintSuccess"), steps());
        // Index 5 is the onPrintSuccess event, carrying printResult true.
        assertTrue(events.get(5).getJSONObject("result").getBooleanValue("printResult"));
    }

    @Test
    public void pageEndAndACopyCountThatIsNoNumberOrNullPrintOneCopy() throws Exception {
        connect();
        // 'two' and null copy counts both fall back to 1, and PageEnd and PageFeed send 'E' and
        // 'F' with no arguments.
        byte[] sent = print("[{'1_PageEnd':true,'2_PagePrint':'two','3_PageFeed':null,'4_PagePrint':null}]");
        expect('E', null);
        expect('P', null, 1);
        expect('P', null, 1);
        expect('F', null);
        expect('P', null, 1);
        expect('S', null);
        assertArrayEquals(expected.toByteArray(), sent);
        assertEquals(List.of("onPageEnd", "onPagePrint", "onPagePrint", "onPageFeed", "onPagePrint", "onPrintSuccess"), steps());
    }

    @Test
    public void localBitmapPathWinsOverItsUrl() throws Exception {
        File local = new File(page.getCacheDir(), "local.png");
        Files.write(local.toPath(), png(16, 1, 1));
        connect();
        byte[] sent = print("[{DrawBitmap:{width:16,height:1,url:'" + serve(png(8, 2, 2)) + "',path:'"
                + local.getPath() + "'}}]");
        // The 16x1 local PNG is all black, giving two 0xFF bytes; the served 8x2 image would have
        // produced different data.
        expect('I', new byte[]{(byte) 0xFF, (byte) 0xFF}, 0, 0, 16, 1, 0, 0, 16, 1);
        expect('S', null);
        assertArrayEquals(expected.toByteArray(), sent);
    }

    @Test
    public void emptyContentSendsNothing() throws Exception {
        connect();
        // An empty content array and missing content must both send nothing.
        module.print(JSONObject.parseObject("{content:[]}"), callback);
        module.print(new JSONObject(), callback);
        // The sleep and looper run give any background work time to finish before the checks for
        // no bytes and no events.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(socket()).getOutputStreamSink().available());
        assertTrue(events.isEmpty());
    }

    private static BluetoothDevice device(String address, String name, int bondState) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(bondState);
        return device;
    }

    private void broadcast(Intent intent) {
        page.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BluetoothSocket socket() throws Exception {
        // The same address and UUID reach the shadow socket the module connected, whose streams
        // the tests read and feed.
        return adapter.getRemoteDevice(MAC)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
    }

    /** Connects to the printer, which has its answers to status queries ready. */
    private void connect() throws Exception {
        assertTrue(module.connectBle(MAC));
        // Feeds four zero bytes for the module to read after it writes.
        shadowOf(socket()).getInputStreamFeeder().write(new byte[4]);
    }

    /** Prints as the host does and takes what reaches the printer until onPrintSuccess. */
    private byte[] print(String content) throws Exception {
        module.print(JSONObject.parseObject("{content:" + content + "}", Feature.OrderedField), callback);
        InputStream printer = shadowOf(socket()).getOutputStreamSink();
        ByteArrayOutputStream got = new ByteArrayOutputStream();
        // Bounds the wait at 10 s; a missing onPrintSuccess then fails with that message instead
        // of hanging.
        long deadline = System.currentTimeMillis() + 10000;
        do {
            assertTrue("no onPrintSuccess", System.currentTimeMillis() < deadline);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
            while (printer.available() > 0) got.write(printer.read());
        } while (!steps().contains("onPrintSuccess"));
        return got.toByteArray();
    }

    private List<String> steps() {
        // Here eventType sits inside result rather than at the top level, unlike the scan events.
        return events.stream().map(e -> e.getJSONObject("result").getString("eventType")).collect(Collectors.toList());
    }

    /** A command as the printer gets it (the format is at the top of the Label stand-in). */
    private void expect(char command, byte[] data, int... args) throws Exception {
        DataOutputStream out = new DataOutputStream(expected);
        out.writeByte(command);
        // DataOutputStream writes each int as 4 big-endian bytes, so expect('P', null, 2) gives
        // 'P', 00 00 00 02.
        for (int a : args) out.writeInt(a);
        if (data != null) {
            out.writeInt(data.length);
            out.write(data);
        }
    }

    /** A PNG of width x height whose first darkRows rows are black, the rest white. */
    private static byte[] png(int width, int height, int darkRows) throws Exception {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            // 0 is black and 0xFFFFFF white in RGB, so rows below darkRows are white.
            for (int x = 0; x < width; x++) image.setRGB(x, y, y < darkRows ? 0 : 0xFFFFFF);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Serves the PNG on 127.0.0.1; answers its url. */
    private String serve(byte[] png) throws Exception {
        // Port 0 lets the system pick a free port, which the returned URL reads back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/label.png", exchange -> {
            // The length is sent up front, so the body is a fixed-length response.
            exchange.sendResponseHeaders(200, png.length);
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/label.png";
    }
}
