/*
 * Sends a text message to a BLE device at a given address and reports the outcome through
 * OnSendListener. sendMsg closes any earlier connection, stores the message and address, and after
 * a delay calls connect. The GATT callbacks then drive service discovery, turning on notifications
 * for the target characteristic, and finally a background thread that writes the message in small
 * packets. The device's reply arrives as a characteristic notification, is decoded to a string and
 * handed to the listener, and then the connection is closed. mBluetoothGatt, mCharacteristic,
 * mMsg, address and retryCount are shared by the caller's thread, the main thread, GATT callbacks
 * and the send thread, so each step relies on the one before having stored them.
 */
package com.dalribex.template.bluetooth;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.UUID;

/**
 * ble蓝牙操作类<p>
 * <p>
 * 描述符写入（onDescriptorWrite）后或读到旧盒子的描述符后才开始分包发送信息
 */
@TargetApi(18)
public class BleBluetooth {

    private static final String TAG = BleBluetooth.class.getSimpleName();

    private BluetoothManager mBluetoothManager;
    private BluetoothAdapter mBluetoothAdapter;
    /**
     * Null whenever no connection is held; close() and the disconnect branch of the callback both
     * reset it, and most methods check it before use.
     */
    private BluetoothGatt mBluetoothGatt;
    /**
     * Set in doAfterDiscovery and read by the send thread; it is cleared together with the GATT
     * object.
     */
    private BluetoothGattCharacteristic mCharacteristic;
    /**
     * Compared in connect to decide whether to reuse the existing GATT object.
     */
    private String mBluetoothDeviceAddress;

    private static final int STATE_DISCONNECTED = 0;
    private static final int STATE_CONNECTING = 1;
    private static final int STATE_CONNECTED = 2;
    private int mConnectionState = STATE_DISCONNECTED;

    /**
     * Service and characteristic that doAfterDiscovery looks up; if either is missing on the
     * device, the send ends with onSendError.
     */
    private final static UUID UUID_BLUETOOTH_SERVICE = UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb");
    private final static UUID UUID_BLUETOOTH_CHARACTERISTIC = UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb");
    private final static UUID UUID_BLUETOOTH_DESCRIPTOR = UUID.fromString("00002901-0000-1000-8000-00805f9b34fb");
    /**
     * Client characteristic configuration descriptor; its value is read, and written when needed,
     * to turn on notifications before sending.
     */
    private final static UUID UUID_CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * Bound to the main looper; used to delay connection attempts and to deliver the send result
     * on the main thread.
     */
    private Handler mHandler;
    /**
     * Pause in milliseconds before the first packet and between consecutive packets.
     */
    private static final int sendPeriod = 100;// 发送的时间间隔
    /**
     * Packet size limit in bytes; longer messages are split, so 45 bytes go out as 19, 19 and 7.
     */
    private static final int maxSendBytesLen = 19;// 最大发送字节长度
    /**
     * mMsg is the payload the send thread reads later; address is what retry reconnects to, and
     * both are set only in sendMsg.
     */
    private String mMsg, address;
    /**
     * Reconnect attempts made for the current sendMsg; reset there and compared against 3 in
     * onConnectionStateChange.
     */
    private int retryCount;

    private Context mContext;

    private OnSendListener mOnSendListener;

    /**
     * Every path in the class calls the listener without a null check, so one must be given. If
     * initialize fails, mBluetoothAdapter stays null, connect returns false and sendMsg reports
     * onSendError.
     */
    public BleBluetooth(Context context, OnSendListener onSendListener) {
        mContext = context;
        mOnSendListener = onSendListener;
        mHandler = new Handler(Looper.getMainLooper());
        initialize();
    }

    /**
     * Initializes a reference to the local Bluetooth adapter.
     *
     * @return Return true if the initialization is successful.
     */
    private boolean initialize() {
        // The manager is fetched once, while the adapter is read from it again on every call.
        if (mBluetoothManager == null) {
            mBluetoothManager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
            if (mBluetoothManager == null) {
                Log.e(TAG, "initialize. Unable to initialize BluetoothManager.");
                return false;
            }
        }
        mBluetoothAdapter = mBluetoothManager.getAdapter();
        if (mBluetoothAdapter == null) {
            Log.e(TAG, "initialize. Unable to obtain a BluetoothAdapter.");
            return false;
        }
        return true;
    }

    public boolean connect(final String address) {
        if (mBluetoothAdapter == null || address == null) {
            Log.w(TAG, "connect. BluetoothAdapter not initialized or unspecified address.");
            return false;
        }

        // A repeat request for the same address with a GATT object still present reconnects that
        // object instead of creating a new one; the state moves to connecting only if the
        // reconnect is accepted.
        if (mBluetoothDeviceAddress != null && address.equals(mBluetoothDeviceAddress)
                && mBluetoothGatt != null) {
            Log.i(TAG, "connect. Trying to use an existing mBluetoothGatt for connection.");
            if (mBluetoothGatt.connect()) {
                mConnectionState = STATE_CONNECTING;
                return true;
            } else {
                return false;
            }
        }

        final BluetoothDevice device = mBluetoothAdapter.getRemoteDevice(address);
        if (device == null) {
            Log.w(TAG, "connect. Device not found.  Unable to connect.");
            return false;
        }
        // autoConnect is false, so this is a direct attempt; the outcome arrives later in
        // mGattCallback, and returning true only means the attempt was started.
        mBluetoothGatt = device.connectGatt(mContext, false, mGattCallback);
        Log.i(TAG, "connect. Trying to create a new connection.");
        mBluetoothDeviceAddress = address;
        mConnectionState = STATE_CONNECTING;
        return true;
    }

    /**
     * Only asks for the disconnect; the GATT object is closed and cleared when
     * onConnectionStateChange later reports STATE_DISCONNECTED.
     */
    public void disconnect() {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "disconnect. BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.disconnect();
    }

    /**
     * Also clears mCharacteristic, so onDescriptorRead and the send path see the link as gone;
     * with nothing open it does nothing. An exception from close is printed and the fields are
     * still cleared.
     */
    public void close() {
        Log.i(TAG, "close.");
        if (mBluetoothGatt != null) {
            try {
                mBluetoothGatt.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCharacteristic = null;
            mBluetoothGatt = null;
        }
    }

    public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.readCharacteristic(characteristic);
    }

    /**
     * This only enables local delivery of notifications; the device side is switched on through
     * the descriptor written in onDescriptorRead.
     */
    public void setCharacteristicNotification(BluetoothGattCharacteristic characteristic, boolean enabled) {
        if (mBluetoothAdapter == null || mBluetoothGatt == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }
        mBluetoothGatt.setCharacteristicNotification(characteristic, enabled);
        Log.i(TAG, "  characteristic.getProperties()=" + Integer.toBinaryString(characteristic.getProperties()));
    }

    public List<BluetoothGattService> getSupportedGattServices() {
        if (mBluetoothGatt == null) return null;
        return mBluetoothGatt.getServices();
    }

    // 内部api
    private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            Log.i(TAG, "onConnectionStateChange. status=" + status + ", newState=" + newState);
            // A status of 133 with fewer than 3 attempts so far calls retry and returns, skipping
            // the newState handling. Because the count is checked before retry increments it,
            // counts 0, 1 and 2 retry, and a fourth such failure reaches the error branch.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                Log.i(TAG, "onConnectionStateChange. gatt success.");
            } else if (status == 133 && retryCount < 3) {
                // status 133: retry the connection, at most 3 times
                retry();
                return;
            } else {
                // After reporting the error the code still falls through to the newState checks,
                // so a disconnect is still cleaned up.
                Log.w(TAG, "onConnectionStateChange. gatt fail.");
                mOnSendListener.onSendError();
            }

            // The discovery result arrives in onServicesDiscovered; if discovery cannot even
            // start, the connection is closed and the error reported at once.
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                Log.i(TAG, "BluetoothGattCallback. Connected.");

                mConnectionState = STATE_CONNECTED;

                // next, discover gatt services
                boolean discover = mBluetoothGatt.discoverServices();
                if (!discover) {
                    Log.i(TAG, "BluetoothGattCallback. discoverServices:" + discover);
                    close();
                    mOnSendListener.onSendError();
                }

            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

                Log.i(TAG, "BluetoothGattCallback. Disconnected");

                mConnectionState = STATE_DISCONNECTED;

                // Drops the GATT object on disconnect, the same way close() does, so the next
                // connect builds a new one.
                if (mBluetoothGatt != null) {
                    try {
                        mBluetoothGatt.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    mCharacteristic = null;
                    mBluetoothGatt = null;
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {

            // Success continues the chain in doAfterDiscovery; failure closes the connection and
            // ends the send.
            if (status == BluetoothGatt.GATT_SUCCESS) {

                Log.i(TAG, "onServicesDiscovered. Discovered success.");

                doAfterDiscovery();

            } else {
                Log.w(TAG, "onServicesDiscovered. Discovered fail. status=" + status);
                close();
                mOnSendListener.onSendError();
            }
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            Log.i(TAG, "onCharacteristicRead. status=" + status);
            // Only fires for readCharacteristic calls made from outside; a successful value is
            // decoded by parseData.
            if (status == BluetoothGatt.GATT_SUCCESS) {
                mOnSendListener.onReceiveResponse(parseData(characteristic));
            } else {
                mOnSendListener.onSendError();
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Only the first notification per connection reaches the listener, because close()
            // follows right away and drops the GATT object.
            Log.i(TAG, "onCharacteristicChanged.");
            mOnSendListener.onReceiveResponse(parseData(characteristic));

            // close the connection.
            close();
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            // Reached after onDescriptorRead wrote the notification value; status is only logged,
            // so sending starts whatever it is.
            super.onDescriptorWrite(gatt, descriptor, status);
            Log.i(TAG, "onDescriptorWrite. status=" + status);
            createSendThread();
        }

        @Override
        public void onDescriptorRead(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
            super.onDescriptorRead(gatt, descriptor, status);
            // Ignores a read that arrives after close() has cleared the fields.
            if (mBluetoothAdapter == null || mBluetoothGatt == null || mCharacteristic == null) {
                Log.w(TAG, "BluetoothAdapter not initialized");
                return;
            }
            byte[] value = descriptor.getValue();
            Log.i(TAG, "onDescriptorRead. value=" + bytesToHexString(value));
            // The configuration descriptor normally holds two bytes; a one-byte value is taken as
            // an old box that needs no write, so sending starts at once. Any other value, null
            // included, first gets notifications enabled, and sending waits for onDescriptorWrite.
            if (value != null && value.length == 1) {
                Log.i(TAG, "*** old bluetooth box.");
                createSendThread();
            } else {
                Log.i(TAG, "*** new bluetooth box.");
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    mBluetoothGatt.writeDescriptor(descriptor);
                } else {
                    close();
                    mOnSendListener.onSendError();
                }
            }
        }
    };

    //******************************************** 自定义方法 ******************************************//

    /**
     * * 供外部调用的方法.<p>
     * <p>
     * 连接蓝牙设备，建立连接完成后发送蓝牙数据<p>
     * 结果通过OnSendListener回调
     *
     * @param address 蓝牙设备的地址
     * @param msg     需要发送的数据
     */
    public void sendMsg(final String address, String msg) {
        Log.d(TAG, "sendMsg. address=" + address + ", msg=" + msg);
        // Drops any earlier connection first, so every send begins with a new GATT object and a
        // cleared characteristic.
        close();
        // Empty input is reported on the caller's thread and nothing is scheduled.
        if (TextUtils.isEmpty(address) || TextUtils.isEmpty(msg)) {
            mOnSendListener.onSendError();
        } else {
            mBluetoothDeviceAddress = address;
            mMsg = msg;
            this.address = address;
            retryCount = 0;
            // connect runs on the main thread 500 ms later; a false return (no adapter, no address
            // or no device) is reported, otherwise the GATT callbacks carry the send forward.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // connect and do other
                    boolean connectRet = connect(address);
                    if (!connectRet) {
                        mOnSendListener.onSendError();
                    }
                }
            }, 500);
        }
    }

    /**
     * The count is raised before the reconnect so the next 133 check sees it; close() drops the
     * failed GATT object and connect runs 200 ms later to the address saved by sendMsg.
     */
    public void retry() {
        retryCount++;
        Log.d(TAG, "retry. retryCount=" + retryCount);
        close();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean connectRet = connect(address);
                if (!connectRet) {
                    mOnSendListener.onSendError();
                }
            }
        }, 200);
    }

    /**
     * 启动发送进程
     */
    private void createSendThread() {
        // A separate thread is used because sendSplitMsg sleeps between packets, which would
        // otherwise block the thread that delivered the descriptor callback. The result goes to
        // the main thread through mHandler, and on failure the connection is closed first. Success
        // only means every packet was accepted; the device's reply comes separately in
        // onCharacteristicChanged.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(sendPeriod);// 先暂停下
                } catch (Exception e) {
                }

                final boolean ret = sendSplitMsg(mCharacteristic, mMsg);// 分段发送

                if (ret) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mOnSendListener.onSendSuccess();
                        }
                    });

                } else {

                    close();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mOnSendListener.onSendError();
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * 在发现服务和特征后做的事情
     */
    private void doAfterDiscovery() {
        // ret stays false unless the descriptor read starts, so a missing service, characteristic
        // or descriptor all end in close() and an error posted to the main thread.
        boolean ret = false;
        // get the service
        BluetoothGattService service = mBluetoothGatt.getService(UUID_BLUETOOTH_SERVICE);
        Log.i(TAG, "  service is null : " + (service == null));
        if (service != null) {
            // get the characteristic
            mCharacteristic = service.getCharacteristic(UUID_BLUETOOTH_CHARACTERISTIC);
            Log.i(TAG, "  characteristic is null : " + (mCharacteristic == null));
            if (mCharacteristic != null) {
                // get the descriptor
                BluetoothGattDescriptor descriptor = mCharacteristic.getDescriptor(UUID_CLIENT_CHARACTERISTIC_CONFIG);
                Log.i(TAG, "  descriptor is null : " + (descriptor == null));

                // Notifications and the no-response write type are set before the descriptor read,
                // so both are in place when the send thread writes packets.
                setCharacteristicNotification(mCharacteristic, true);
                mCharacteristic.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);

                if (descriptor != null) {
                    // The read result arrives in onDescriptorRead, which decides whether a
                    // descriptor write is needed before sending.
                    ret = mBluetoothGatt.readDescriptor(descriptor);
                    Log.i(TAG, "  readDescriptor: " + ret);
                }
            }
        }

        if (!ret) {
            close();
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mOnSendListener.onSendError();
                }
            });
        }
    }

    /**
     * 分包发送.<p>
     * <p>
     * 每包最多maxSendBytesLen个字节
     *
     * @param characteristic 需要写入的特征
     * @param strValue       需要写入的数据
     * @return 发送成功返回true，失败返回false
     */
    private boolean sendSplitMsg(BluetoothGattCharacteristic characteristic, String strValue) {
        try {
            Log.d(TAG, "sendSplitMsg. ");
            // Splitting is by bytes, not characters: getBytes uses the platform default charset,
            // UTF-8 on Android, so a multi-byte character can be split across two packets.
            byte[] array = strValue.getBytes();// 字符串转字节
            byte[] data;
            int patchlen = maxSendBytesLen;// 当前包长度
            int startindex = 0;// 开始索引
            int surpluslen = array.length;// 剩余长度
            // Trace for 45 bytes: packets of 19 from index 0, 19 from 19 and 7 from 38, with a
            // sendPeriod sleep after the first two only; the loop ends when surpluslen reaches 0.
            while (true) {
                if (surpluslen >= maxSendBytesLen) {// 如果剩余长度大于包长度，则包长度取它
                    patchlen = maxSendBytesLen;
                } else {
                    patchlen = surpluslen;// 剩下长度作为包长度
                }
                data = new byte[patchlen];// 创建字节数组
                System.arraycopy(array, startindex, data, 0, patchlen);// 复制一定长度的字节数组

                surpluslen -= patchlen;// 剩余长度
                startindex += patchlen;// 下次的开始索引

                characteristic.setValue(data);
                // With the no-response write type, true only means the write was queued; the first
                // refused packet stops the rest and the method returns false.
                boolean writeRet = mBluetoothGatt.writeCharacteristic(characteristic);
                Log.d(TAG, "sendSplitMsg. writeRet=" + writeRet);
                if (!writeRet) {
                    Log.d(TAG, "sendSplitMsg. forced return because fail.");
                    return false;
                }

                if (surpluslen > 0) {// 如果还有剩余数据，则等一下再发
                    try {
                        Thread.sleep(sendPeriod);
                    } catch (Exception e) {
                    }
                } else {// 发送完成了，则跳出循环
                    break;
                }
            }
            return true;
        } catch (Exception e) {
            Log.d(TAG, "sendSplitMsg. exception. " + e.toString());
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Decodes with the platform default charset; a null characteristic or a null or empty value
     * gives null, which is passed on to onReceiveResponse as it is.
     */
    private String parseData(BluetoothGattCharacteristic characteristic) {
        if (characteristic == null) return null;
        String ret = null;
        final byte[] data = characteristic.getValue();
        if (data != null && data.length > 0) {
            ret = new String(data);
        }
        Log.i(TAG, "parseData解析数据" + ret);
        return ret;
    }

    /**
     * Decodes as UTF-8; null or empty input, or an encoding error, returns null.
     */
    private String parseByteValue(byte[] value) {
        if (value == null) return null;
        String ret = null;
        if (value != null && value.length > 0) {
            try {
                ret = new String(value, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 字节数组转十六进制字符串，空数组返回null
     */
    public static String bytesToHexString(byte[] src) {
        StringBuilder stringBuilder = new StringBuilder("");
        String ret = null;
        if (src != null && src.length > 0) {
            for (int i = 0; i < src.length; i++) {
                // Masking turns a negative byte into 0 to 255, so (byte)0xFF prints as "ff" rather
                // than "ffffffff".
                int v = src[i] & 0xFF;
                String hv = Integer.toHexString(v);
                // Single hex digits are padded, so 0x0A becomes "0a" and the array {0x0A, 0xFF}
                // gives "0aff".
                if (hv.length() < 2) {
                    stringBuilder.append(0);
                }
                stringBuilder.append(hv);
            }
            ret = stringBuilder.toString();
        }
        return ret;
    }

    /*****************************************  定义接口 *************************************************/
    public interface OnSendListener {
        /**
         * Called on the main thread once all packets were written; a reply may still follow
         * through onReceiveResponse.
         */
        public void onSendSuccess();

        /**
         * Depending on where the failure happens, this is called on the caller's thread, the main
         * thread or the thread delivering GATT callbacks.
         */
        public void onSendError();

        /**
         * Receives the decoded notification or read value, possibly null, on the thread delivering
         * GATT callbacks rather than through mHandler.
         */
        public void onReceiveResponse(String response);
    }
}
