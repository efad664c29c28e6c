/*
 * Runs BleBluetooth.sendMsg against a fake car box installed on one device address. The box
 * records each GATT connection and wraps the app's GATT callback to capture every written packet.
 * It accepts or refuses the connection after a 50 ms main-looper delay. The listener appends its
 * events to results. waitFor advances the main looper in small steps until an expected event
 * arrives, because the link's delays run on that looper while writes happen on another thread. The
 * backend only supplies car 101's door code.
 */
package com.dalribex.template.trip;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import com.dalribex.template.TestServer;
import com.dalribex.template.bluetooth.BleBluetooth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The trip screen's Bluetooth link to the car box (BleBluetooth): the box is played through
 * Robolectric's Bluetooth shadows as a device with service 0000ffe0 and characteristic ffe1 that
 * accepts the connection, takes the written packets and answers the door command by notification.
 */
@RunWith(RobolectricTestRunner.class)
public class BleBluetoothTest {

    private static final UUID SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private static final UUID CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    /**
     * 00002902 is the standard Client Characteristic Configuration descriptor, the switch a BLE
     * client writes to turn notifications on.
     */
    private static final UUID CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    private static final String ADDRESS = "00:11:22:33:AA:BB";
    /** What the box answers to a door command it carried out. */
    private static final String DONE = "015|T|0";

    private BackendServer server;
    /**
     * Synchronized because listener calls can come from the send thread while the test thread
     * reads; entries stay in arrival order and are compared as a list.
     */
    private final List<String> results = Collections.synchronizedList(new ArrayList<>());

    private final BleBluetooth.OnSendListener listener = new BleBluetooth.OnSendListener() {
        @Override
        public void onSendSuccess() {
            results.add("sent");
        }

        @Override
        public void onSendError() {
            results.add("error");
        }

        @Override
        public void onReceiveResponse(String response) {
            results.add("answer " + response);
        }
    };

    /**
     * The car box. It accepts a connection shortly after it is asked (or refuses it with status 133
     * a given number of times), offers its service, and answers by notification once it has
     * received the whole command and notifications are on.
     */
    private static class CarBox implements ShadowBluetoothDevice.BluetoothGattConnectionInterceptor {
        final BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        final BluetoothGattCharacteristic characteristic = new BluetoothGattCharacteristic(CHARACTERISTIC,
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_WRITE);
        final BluetoothGattDescriptor config = new BluetoothGattDescriptor(CONFIG,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE);
        /**
         * packets holds a copy of each write; connections holds each GATT the app opened, so its
         * size counts attempts including retries.
         */
        final List<byte[]> packets = Collections.synchronizedList(new ArrayList<>());
        final List<BluetoothGatt> connections = new ArrayList<>();
        /**
         * Concatenates every written byte, to be compared whole with the expected command.
         */
        private final ByteArrayOutputStream received = new ByteArrayOutputStream();
        private final String command;
        /**
         * offersService false hides the service from discovery; refusals counts the attempts to
         * refuse with status 133 before one is accepted.
         */
        boolean offersService = true;
        int refusals;

        /** configValue: what the box's notification switch holds, two bytes on a new box, one on an old one. */
        CarBox(String command, byte[] configValue) {
            // The switch hangs on the characteristic and that on the service, so the app reaches
            // it through the discovered service.
            this.command = command;
            config.setValue(configValue);
            characteristic.addDescriptor(config);
            service.addCharacteristic(characteristic);
        }

        void install() {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
            // Must run before sending: each connectGatt to ADDRESS then reaches
            // onNewGattConnection.
            shadowOf(device).setGattConnectionInterceptor(this);
        }

        private boolean notifying() {
            byte[] value = config.getValue();
            // A one-byte switch counts as on from the start. A two-byte one counts only after the
            // app writes ENABLE_NOTIFICATION_VALUE, so a box built with DISABLE_NOTIFICATION_VALUE
            // stays silent until then.
            return value.length == 1 || Arrays.equals(value, BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
        }

        @Override
        public void onNewGattConnection(BluetoothGatt gatt) {
            connections.add(gatt);
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            if (offersService) {
                shadow.addDiscoverableService(service);
            }
            // The app's callback is kept and wrapped. Connection, discovery and descriptor events
            // pass through unchanged, while writes are taken by the box.
            BluetoothGattCallback app = shadow.getGattCallback();
            shadow.setGattCallback(new BluetoothGattCallback() {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                    app.onConnectionStateChange(g, status, newState);
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status) {
                    app.onServicesDiscovered(g, status);
                }

                @Override
                public void onDescriptorRead(BluetoothGatt g, BluetoothGattDescriptor d, int status, byte[] value) {
                    app.onDescriptorRead(g, d, status, value);
                }

                @Override
                public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                    app.onDescriptorWrite(g, d, status);
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                    // Cloned so a later setValue for the next packet cannot alter the stored one.
                    byte[] packet = c.getValue().clone();
                    packets.add(packet);
                    received.write(packet, 0, packet.length);
                    // Answers only once the bytes so far equal the whole command. For 45 bytes
                    // sent as 19 + 19 + 7, nothing comes after 19 or 38 bytes; after 45 the answer
                    // goes to onCharacteristicChanged within that write.
                    if (notifying() && command.equals(new String(received.toByteArray(), StandardCharsets.UTF_8))) {
                        byte[] answer = DONE.getBytes(StandardCharsets.UTF_8);
                        c.setValue(answer);
                        app.onCharacteristicChanged(g, c, answer);
                    }
                }
            });
            // the box takes the call a moment later
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                // This runs on the main looper, so it waits until its clock is moved. A refusal
                // reaches the wrapped callback as status 133 with STATE_DISCONNECTED; otherwise
                // the shadow reports the connection.
                if (refusals > 0) {
                    refusals--;
                    shadow.getGattCallback().onConnectionStateChange(gatt, 133, BluetoothProfile.STATE_DISCONNECTED);
                } else {
                    shadow.notifyConnection(ADDRESS);
                }
            }, 50);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The door code the trip screen sends: car 101's, as the order gives it. */
    private String openCode() {
        // Synchronizes on the state object, so the read does not overlap other code holding the
        // same lock.
        synchronized (server.getState()) {
            return server.getState().car("101").openDoor;
        }
    }

    private BleBluetooth send(String address, String message) {
        // A new link per send, all reporting to one listener, so results gathers every send of a
        // test.
        BleBluetooth ble = new BleBluetooth(RuntimeEnvironment.getApplication(), listener);
        ble.sendMsg(address, message);
        return ble;
    }

    /**
     * Lets time pass until the result is in: the main looper's clock moves on (the link's delays run
     * on it) while the send thread writes in real time.
     */
    private void waitFor(String result) throws Exception {
        // Fails after 15 s of real time, listing the events seen so far; it returns as soon as the
        // event is present.
        long deadline = System.currentTimeMillis() + 15000;
        while (!results.contains(result)) {
            if (System.currentTimeMillis() > deadline) {
                fail("no " + result + " in " + results);
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(5);
        }
    }

    @Test
    public void doorCodeIsWrittenToTheCarBoxAndItsAnswerPassedOn() throws Exception {
        // The new box starts with notifications off, so getting its answer shows the app switched
        // them on first.
        CarBox box = new CarBox(openCode(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        box.install();
        send(ADDRESS, openCode());
        waitFor("answer " + DONE);
        waitFor("sent");

        // The code goes out in a single write, the answer comes before "sent", and the GATT is
        // closed afterwards.
        assertEquals(1, box.connections.size());
        assertEquals(1, box.packets.size());
        assertArrayEquals(openCode().getBytes(StandardCharsets.UTF_8), box.packets.get(0));
        // notifications were switched on before the command went out
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, box.config.getValue());
        assertEquals(Arrays.asList("answer " + DONE, "sent"), results);
        // the link is dropped once the box has answered
        assertTrue(shadowOf(box.connections.get(0)).isClosed());
    }

    @Test
    public void aLongMessageGoesInPacketsOfNineteenBytesToAnOldBox() throws Exception {
        String message = "0123456789ABCDEFGHIJ0123456789ABCDEFGHIJ01234";
        // The one-byte switch marks an old box that notifies from the start.
        CarBox box = new CarBox(message, new byte[]{1});
        box.install();
        send(ADDRESS, message);
        waitFor("answer " + DONE);
        waitFor("sent");

        assertEquals(Arrays.asList(19, 19, 7), Arrays.asList(box.packets.get(0).length,
                box.packets.get(1).length, box.packets.get(2).length));
        // an old box's switch is left as it is
        assertArrayEquals(new byte[]{1}, box.config.getValue());
    }

    @Test
    public void aBoxThatRefusesTheCallIsTriedThreeTimesMore() throws Exception {
        CarBox busy = new CarBox(openCode(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        // Two refusals, then an accepted connection: three connections and no error.
        busy.refusals = 2;
        busy.install();
        send(ADDRESS, openCode());
        waitFor("answer " + DONE);
        waitFor("sent");
        assertEquals(3, busy.connections.size());
        assertTrue(!results.contains("error"));

        results.clear();
        CarBox dead = new CarBox(openCode(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        // A box that keeps refusing gets the first attempt plus three retries, then one error. Two
        // more seconds of looper time show no fifth attempt and no second error.
        dead.refusals = 100;
        dead.install();
        send(ADDRESS, openCode());
        waitFor("error");
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(4, dead.connections.size());
        assertEquals(Collections.singletonList("error"), results);
        assertTrue(dead.packets.isEmpty());
    }

    @Test
    public void noAddressNoServiceOrARefusedWriteEndsInAnError() throws Exception {
        // An empty address is reported as an error during sendMsg itself, with no looper time
        // passing.
        send("", openCode());
        assertEquals(Collections.singletonList("error"), results);

        results.clear();
        CarBox wrongBox = new CarBox(openCode(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
        // Without the service, nothing is written, an error is reported and the connection is
        // closed.
        wrongBox.offersService = false;
        wrongBox.install();
        send(ADDRESS, openCode());
        waitFor("error");
        assertTrue(wrongBox.packets.isEmpty());
        assertTrue(shadowOf(wrongBox.connections.get(0)).isClosed());

        results.clear();
        CarBox jammed = new CarBox(openCode(), BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE) {
            @Override
            public void onNewGattConnection(BluetoothGatt gatt) {
                super.onNewGattConnection(gatt);
                // With writes failing, the test expects no packet to be recorded and exactly one
                // error.
                shadowOf(gatt).setWriteCharacteristicResult(BluetoothGatt.GATT_FAILURE);
            }
        };
        jammed.install();
        send(ADDRESS, openCode());
        waitFor("error");
        assertTrue(jammed.packets.isEmpty());
        assertEquals(Collections.singletonList("error"), results);
    }
}
