/*
 * Wraps a USB accessory device that serves as a UVC camera, a removable disk and a firmware
 * target, and passes each request through native methods over the input and output streams held by
 * Communicator. Almost every device call first refreshes the streams with checkStream, and most
 * refuse to run while the Controller reports a capture in progress. getConfiguration fills the
 * format, endpoint and unit lists, and the first format or control query triggers it. uvcInit only
 * proceeds once those lists are filled: it negotiates probe and commit, selects the streaming
 * alternate setting and starts capture through uvcStartRecv. uvcReceive then drains the capture,
 * and uvcStop ends it.
 */
package qualerex.com.ns108xalib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbAccessory;
import android.os.Handler;
import android.os.Message;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import qualerex.com.ns108xalib.Model.EndPoint;
import qualerex.com.ns108xalib.Model.ImgProcessUnit;
import qualerex.com.ns108xalib.Model.ProcessType;
import qualerex.com.ns108xalib.Model.StorageState;
import qualerex.com.ns108xalib.Model.UnitSupport;
import qualerex.com.ns108xalib.Model.UvcCamera;
import qualerex.com.ns108xalib.Model.UvcSupportFormat;

public class NS108XAccDevice implements UvcCamera {

    final boolean DEBUG = false;

    static{
        //Loading库文件
        System.loadLibrary("ns108x-lib");
    }

    Activity mActivity;
    Communicator communicator;


    /////get from communicator/////
    private FileInputStream fin = null;
    /**
     * checkStream overwrites fin and fout from the communicator before each device call; uvcSetup
     * and uvcStartRecv pass these fields to native code, so they rely on a checkStream call just
     * before them.
     */
    private FileOutputStream fout = null;
    /////end/////

    private UsbAccessory accessory;

    private Context context;


    private ArrayList<UvcSupportFormat>formatArrayList; //different resolution format

    private ArrayList<EndPoint>endPointArrayList;

    private ArrayList<UnitSupport> unitSupportsList;

    /**
     * getConfiguration fills these from unitSupportsList by unit type (2 camera terminal, 5
     * processing unit, 7 encoding unit); control queries re-read the configuration whenever
     * processingUnit is still null.
     */
    private UnitSupport cameraTerminal = null;
    private UnitSupport processingUnit = null;
    private UnitSupport encodingUnit = null;

    /**
     * endPoint is set by getConfiguration to the address of the first listed endpoint; it stays 0
     * until then, and uvcInit refuses to run while it is 0.
     */
    private byte endPoint;
    private byte interruptEndpoint;
    private EndPoint end = null;

    /**
     * needConfig is true from construction and again after init(); getSupportFormat queries the
     * device only while it is set.
     */
    private boolean needConfig;  //[get configuration]

    /**
     * snapDelay is handed to each Controller when it is built, so setSnapDelay only affects
     * controllers that uvcStartRecv creates later.
     */
    private long snapDelay = 2000L;//ms

    // camera capture conrtoller
    private Controller controller;
    /**
     * circleBuffer is created only in uvcStartRecv, sized by its BufferSize argument;
     * getBufferRemainData reads it.
     */
    private CircleBuffer circleBuffer;

    //camera interface
    int curFormatType;

    /**
     * Both latches are replaced on each start: uvcStartRecv waits on latch until the capture
     * started by controller.startCapture counts it down, and uvcStop waits on latchStop.
     */
    CountDownLatch latch ;
    CountDownLatch latchStop ;


    // handler
    Handler handler = null;





    private native boolean CheckTransError(byte[] out, byte[] in);

    private native boolean CheckFw(FileInputStream fin,FileOutputStream fout,byte[] fw);

    private native int GetMaxLun(FileInputStream fin,FileOutputStream fout);

    private native long ReadCapacity(byte lun,FileInputStream fin,FileOutputStream fout);

    private native int ReadDisk(FileInputStream fin,FileOutputStream fout,long offset,int len,byte[] data);

    private native boolean UpdateFw(FileInputStream fin,FileOutputStream fout,byte[] fw,String uuid);

    private native boolean UvcGetConfiguration(FileInputStream fin,FileOutputStream fout,ArrayList<UvcSupportFormat> formats,
            ArrayList<EndPoint> endPoints,ArrayList<UnitSupport> units);

    private native boolean UvcSetup(FileInputStream fin,FileOutputStream fout,byte[] cmd,int cmdLen,byte[] recvData);

    private native boolean UvcStartRecv(FileInputStream fin,FileOutputStream fout,byte endPoint,byte interruptEndPoint,byte cmd);

    private native boolean UvcStop(FileInputStream fin,FileOutputStream fout);

    private native int WriteDisk(FileInputStream fin,FileOutputStream fout,long offset,int len,byte[] data);

    public String getVersion()
    {
        return "2.12.23";
    }

    /**
     * Builds an idle Controller so that isCameraRunning checks work before any capture. The lists
     * start empty and needConfig true, so the first format or control query reads the device
     * configuration.
     */
    public NS108XAccDevice(Activity act) {//
        this.mActivity = act;
        communicator = new Communicator(act,this);
        this.context = mActivity.getBaseContext();//

        controller = new Controller(this,snapDelay);


        //arraylist init
        formatArrayList = new ArrayList<UvcSupportFormat>();
        endPointArrayList = new ArrayList<EndPoint>();
        unitSupportsList = new ArrayList<UnitSupport>();
        endPoint = 0;
        interruptEndpoint = 0;
        needConfig = true;
    }


    /**
     * Same setup as the other constructor, but keeps the handler for sendConnStatus and passes it
     * to the Communicator; without a handler, sendConnStatus posts nothing.
     */
    public NS108XAccDevice(Activity act,Handler handler) {//
        this.mActivity = act;
        this.handler = handler;
        communicator = new Communicator(act,handler,this);
        this.context = mActivity.getBaseContext();//

        controller = new Controller(this,snapDelay);


        //arraylist init
        formatArrayList = new ArrayList<UvcSupportFormat>();
        endPointArrayList = new ArrayList<EndPoint>();
        unitSupportsList = new ArrayList<UnitSupport>();
        endPoint = 0;
        needConfig = true;
    }

    public void onDestroy() {

        communicator.onDestroy();

    }
    public void printUi(String text) {
    }

    public void printUiInt(int text) {
        communicator.printLineToUI(text+"");
    }
    /////////////////////////////
    //update fw default uuid
    public synchronized boolean updateFw(byte[] fw,String uuid) {
        if(!checkStream()) return false;

        if (controller.isCameraRunning()) {
            return false;
        }

        String sn = uuid;

        if (uuid == null) {
            sn = getSN();
        }

        return UpdateFw(communicator.getFileInputStream(),communicator.getFileOutputStream(), fw, sn);
    }

    public boolean checkFwData(byte[] fw) {
        if(!checkStream()) return false;
        return CheckFw(communicator.getFileInputStream(),communicator.getFileOutputStream(), fw);
    }

    ///////////////
    //change lun
    ///////////////
    private synchronized boolean setCurrentLun(byte lun) {
        if(!checkStream()) return false;


        return SetCurrentLun(communicator.getFileInputStream(),communicator.getFileOutputStream(), lun);
    }



    public synchronized int getDeviceFwVersion() {
        if(!checkStream()) return -1;

        if (controller.isCameraRunning()) {
            return -1;
        }

        return GetDeviceFwVersion(communicator.getFileInputStream(), communicator.getFileOutputStream());
    }

    /**
     * Every control transfer goes through here: cmd starts with an 8-byte USB setup packet
     * (request type, request, value, index, length, little-endian), optionally followed by data,
     * and recvData takes any reply. Because probe, commit, interface and processing-unit requests
     * all use it, all of them fail while the camera is running.
     */
    public synchronized boolean uvcSetup(byte[] cmd, int cmdLen, byte[] recvData) {
        if(!checkStream()) return false;

        if (controller.isCameraRunning()) {
            return false;
        }

        return UvcSetup(fin, fout, cmd, cmdLen, recvData);
    }

    private boolean checkConnection() {

        return checkStream();

    }

    /**
     * Returns true only when the communicator currently has both streams, storing them in fin and
     * fout for the calls that follow.
     */
    private boolean checkStream() {
        fin = communicator.getFileInputStream();
        fout = communicator.getFileOutputStream();

        if (fin == null || fout == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Uses the interruptEndpoint field, masked to 0..255, and command byte 0.
     */
    public boolean uvcStartRecv(int BufferSize,int endPoint) {
        return uvcStartRecv(BufferSize, endPoint,interruptEndpoint&0xff, (byte)0x00);
    }

    public synchronized boolean uvcStartRecv(int BufferSize,int endPoint,int interruptEndPoint)
    {
        return uvcStartRecv(BufferSize,endPoint,interruptEndPoint, (byte)0x00);

    }

    public synchronized boolean uvcStartRecv(int BufferSize,int endPoint,int interruptEndPoint,byte cmd) {
        // The native start request is sent before the running check. If capture is already
        // running, the method returns false after sending it.
        if(!checkConnection()) return false;

        //start capture
        if (UvcStartRecv(fin, fout, (byte)(endPoint), (byte)(interruptEndPoint&0xff),cmd) == false) {
            printUi("UvcStartRecv err");
            return false;
        }

        if (controller.isCameraRunning()) {
            printUi("camera running");
            return false;
        }

        // Each start replaces the buffer and the controller, so the new controller reads from fin
        // on the given endpoint into a fresh buffer.
        circleBuffer = new CircleBuffer(BufferSize);
        controller = new Controller(this, circleBuffer, fin, (byte)endPoint,snapDelay);

        latch = new CountDownLatch(1);
        latchStop = new CountDownLatch(1);
        controller.startCapture(latch,latchStop);


        try {
            // Blocks until the capture side signals that it has started; an interrupt returns
            // false with the controller left as built.
            latch.await();
        } catch (InterruptedException e) {
            printUi("startCapture err " );
            return false;
        }

        return true;

    }

    /**
     * Delegates to the current controller; before any start, that is the idle controller made in
     * the constructor.
     */
    public int uvcReceive(byte[] data, int len) {

       return controller.uvcReceive(data,len);

    }


    public synchronized boolean uvcStop() {

        if(!checkConnection()) return false;


        // Stop is sent only while capturing; otherwise the method returns true at once. After the
        // device accepts the stop, it blocks until latchStop is counted down.
        if (controller.isCameraRunning()) {

            if (!UvcStop(fin, fout)) {
                printUi("send uvc stop v2 ERROR");
                return false;
            }

            printUi("send uvc stop v2 OK");

            try {
                latchStop.await();
            } catch (InterruptedException e) {
                return false;
            }
        }
        return  true;

    }

    public int getBufferRemainData() {
        return circleBuffer.readable();
    }


    /**
     * Reads formats, endpoints and units into the lists in one native call. It is refused while
     * capturing, and on failure needConfig stays true.
     */
    private synchronized boolean getConfiguration() {

        if(!checkConnection()) return false;

        if (controller.isCameraRunning()) {
            return false;
        }

        boolean ret = UvcGetConfiguration(fin, fout, formatArrayList, endPointArrayList, unitSupportsList);

        if (!ret) return false;
        // With an empty endpoint list, endPoint keeps its old value, for example 0 after
        // construction, and uvcInit then refuses.
        if (!endPointArrayList.isEmpty()) endPoint = (byte) endPointArrayList.get(0).getEndpointAddress();
        // When several units share a type, the last one listed wins; unlisted types leave the
        // matching field untouched.
        for(int i = 0 ; i < unitSupportsList.size() ; ++i)
        {
            if(unitSupportsList.get(i).getUnitType() == 5) {
                processingUnit = unitSupportsList.get(i);
            }
            else if(unitSupportsList.get(i).getUnitType() == 2) {
                cameraTerminal = unitSupportsList.get(i);
            }
            else if(unitSupportsList.get(i).getUnitType() == 7) {//encoding unit
                encodingUnit = unitSupportsList.get(i);
            }
        }
        needConfig = false;

        return true;

    }


    /**
     * Returns the field itself rather than a copy, so caller edits change the cached list; on a
     * failed read it returns a new empty list.
     */
    public List<UvcSupportFormat> getSupportFormat() {

        if(needConfig)
        {
            if(!getConfiguration()) {
                return new ArrayList<>();
            }
        }



        return formatArrayList;
    }

    /**
     * formatIndex is matched against each format's getCompreIndex, not against getFormatIndex.
     */
    public synchronized boolean uvcInit(int formatIndex) {
        int MAX_UVC3_PROBE_LEN = 26;
        byte bCmdBuf[] = new byte[48];
        byte tempBuf[] = new byte[MAX_UVC3_PROBE_LEN];

        //是否在拍摄
        if (!controller.isCameraRunning() && formatArrayList.size() != 0
                && endPointArrayList.size() != 0 && endPoint != 0) {

        } else {
            // Reached while capturing or before a successful configuration read, since only
            // getConfiguration fills the lists and sets endPoint.
            printUi("running return");
            return false;
        }

        UvcSupportFormat selectFormat = null;
        //选择格式: 分辩率
        for(int i = 0; i < formatArrayList.size() ; i++)
        {
            if((formatIndex == formatArrayList.get(i).getCompreIndex()))
            {
                selectFormat = formatArrayList.get(i);
                break;
            }
        }
        if(selectFormat == null) {

            return false;
        }
        //selectFormat
        if(selectFormat.getFormatIndex() == 4) {

            // A matched format whose format index is 4 is rejected without contacting the device.
            return false;
        }



        // 取端点
        int maxInfo = 0;
        int index = 0;
        // Picks a streaming endpoint by wMaxPacketSize, preferring ones whose bits 11 and 12
        // (0x1800, the USB high-bandwidth extra-transaction bits) are clear, then the largest.
        // Example: sizes 0x1400, 0x0200, 0x0400 give index 0 first (maxInfo 0), then index 1 (bits
        // clear while the current best has them), then index 2 (0x400 > 0x200).
        for(int i = 0 ; i < endPointArrayList.size() ; ++i)
        {
             EndPoint endPoint = endPointArrayList.get(i);
             if(maxInfo == 0 || ((endPoint.getMaxPacketSize()&0x1800) == 0 && ((maxInfo&0x1800) != 0))
                    || (((endPoint.getMaxPacketSize()&0x1800) == 0) && (endPoint.getMaxPacketSize() > maxInfo)))
             {
                 maxInfo = endPoint.getMaxPacketSize();
                 index = i;
             }
        }
        // Negotiation order is GET_CUR probe to fill defaults, SET_CUR probe with the chosen
        // format, GET_CUR probe to read what the device accepted, then SET_CUR commit with those
        // values. Skipping the read-back would commit values the device may have adjusted.
        end = endPointArrayList.get(index);

        // init probe control
        probeControlGet((byte) 0x81 ,end.getInterfaceNumber(),bCmdBuf);//get cur probe

        // update  format and resolution
        bCmdBuf [0] = 1;  // bmHint:frame interval
        bCmdBuf [2] = (byte)selectFormat.getFormatIndex() ;   //format index
        bCmdBuf [3] = (byte)selectFormat.getFrameIndex();  //Frame index
        // dwFrameInterval is written little-endian at offset 4 in 100 ns units; for example,
        // 333333 (0x00051615) becomes 15 16 05 00, which is 30 frames per second.
        System.arraycopy(Utils.intToBytesLE(selectFormat.getFrameInterval()),0,bCmdBuf,4,4);
        

        // Only the 26-byte probe structure is sent, although bCmdBuf has 48 bytes to hold the read
        // reply.
        System.arraycopy(bCmdBuf,0,tempBuf,0, MAX_UVC3_PROBE_LEN);

        probeControlSet((byte) 0x01,tempBuf,end.getInterfaceNumber(),tempBuf);

        probeControlGet((byte) 0x81 ,end.getInterfaceNumber(),bCmdBuf);//get cur probe

        System.arraycopy(bCmdBuf,0,tempBuf,0,MAX_UVC3_PROBE_LEN);
        commitControlSet((byte) 0x01, tempBuf, end.getInterfaceNumber(), bCmdBuf);

        // Switches the streaming interface to the selected endpoint's alternate setting before
        // capture begins.
        setInterface(end.getInterfaceNumber(),end.getAlternateSetting(),bCmdBuf); //start streaming intr/bulk

        // Stores the compression index the caller passed, not the format index sent to the device.
        curFormatType = formatIndex;

        // Starts capture with a 1 MiB buffer on the endPoint field, which holds the first listed
        // endpoint's address rather than the address of end.
        boolean ret = uvcStartRecv(1024*1024,endPoint,interruptEndpoint);
        return ret;
    }

    public boolean isBrightnessEnabled() {
        return isControlUnitEnable(ProcessType.BRIGHENESS);
    }

    public boolean isSharpnessEnable() {
        return isControlUnitEnable(ProcessType.SHARPNESS);
    }

    public boolean isGammaEnable() {
        return isControlUnitEnable(ProcessType.GAMMA);
    }

    public boolean isGainEnable() {
        return isControlUnitEnable(ProcessType.GAIN);
    }

    public boolean isAwbTempretureAutoEnable() {
        return isControlUnitEnable(ProcessType.AWBTEMPRETUREAUTO);
    }

    /**
     * Loads the configuration when no processing unit is known, then tests one bit of its
     * bmControls through Utils; a type outside the switch leaves pos at 0.
     */
    private boolean isControlUnitEnable(ProcessType type) {

        if(processingUnit == null) {
            if(getConfiguration() == false) {
                return false;
            }
        }

        int pos = 0;

        switch (type) {

            case BRIGHENESS:
                pos = 1;
                break;
            case SHARPNESS:
                pos = 4;
                break;
            case GAMMA:
                pos = 5;
                break;
            case GAIN:
                pos = 9;
                break;
            case AWBTEMPRETUREAUTO:
                pos = 12;
                break;
        }


        return Utils.isIntNumberNBitONEInBinary(processingUnit.getBmControls(), pos );

    }

    public ImgProcessUnit getBrightness() {
       return getControlUnit(ProcessType.BRIGHENESS);
    }

    public ImgProcessUnit getSharpness() {
        return getControlUnit(ProcessType.SHARPNESS);
    }

    public ImgProcessUnit getGamma() {
        return getControlUnit(ProcessType.GAMMA);
    }

    public ImgProcessUnit getGain() {
        return getControlUnit(ProcessType.GAIN);
    }

    public ImgProcessUnit getAwbTempretureAuto() {
        return getControlUnit(ProcessType.AWBTEMPRETUREAUTO);
    }

    public boolean isRunning()
    {
        return controller.isCameraRunning();
    }

    public void setSnapDelay(long delay)
    {
        this.snapDelay = delay;
    }

    /**
     * For each control, issues UVC GET_CUR (0x81), then GET_DEF (0x87), GET_MIN (0x82) and GET_MAX
     * (0x83) through uvcSetup, reusing one command and reply buffer. Each 2-byte reply is decoded
     * little-endian; for example, {0x40, 0x00} gives 64. Any failed request returns null.
     */
    private ImgProcessUnit getControlUnit(ProcessType type) {

        if(processingUnit == null) {
            if(getConfiguration() == false) {
                return null;
            }
        }

        final int CMD_LEN = 8;
        byte[] recvData = new byte[2];

        byte[] cmd = {
                (byte) 0xa1 ,  // request type: class, interface, in
                (byte) 0x82 ,   // request
                0 ,   //value
                1 ,   //value: control selector
                0x01 ,  // interfac
                0 ,    // entity id
                0x02,   // len /结构体
                0x00
        };

        // wIndex is the interface number in the low byte and the unit id in the high byte.
        cmd[4] = (byte) processingUnit.getUvcInterface(); //interface
        cmd[5] = (byte) (processingUnit.getUnitId());   //unit id


        switch (type) {
            case BRIGHENESS:
                // cmd[3] is the high byte of wValue, the UVC processing-unit control selector.
                cmd[3] = 2;
                break;
            case SHARPNESS:
                cmd[3] = 8;
                break;
            case GAMMA:
                cmd[3] = 9;

                break;
            case GAIN:
                cmd[3] = 4;
                break;
            case AWBTEMPRETUREAUTO:
                cmd[3] = (byte) 0x0b;
                // White-balance temperature auto is requested with wLength 1 instead of 2.
                cmd[6] = 1;
                break;
        }

        //get cur
        cmd[1] = (byte) 0x81;
        if (!uvcSetup(cmd, CMD_LEN, recvData)) {
            return null;
        }
        short cur = Utils.byteToShortLE(recvData);

        //get def
        cmd[1] = (byte) 0x87;
        if (!uvcSetup(cmd, CMD_LEN, recvData)) {
            return null;
        }
        short def = Utils.byteToShortLE(recvData);


        // For this control, min and max are not queried; both are stored as 0xffff, which is -1 as
        // a short.
        if(ProcessType.AWBTEMPRETUREAUTO == type) {
            return new ImgProcessUnit(cur,def,(short)(0xffff),(short)(0xffff));
        }



        //get min
        cmd[1] = (byte) 0x82;
        if (!uvcSetup(cmd, CMD_LEN, recvData)) {
            return null;
        }
        short min = Utils.byteToShortLE(recvData);

        //get max
        cmd[1] = (byte) 0x83;
        if (!uvcSetup(cmd, CMD_LEN, recvData)) {
            return null;
        }
        short max = Utils.byteToShortLE(recvData);

        return new ImgProcessUnit(cur,def,min,max);

    }

    public boolean setBrightnessValue(short value) {

        return setControlUnit(ProcessType.BRIGHENESS,value);
    }

    public boolean setSharpnessValue(short value) {

        return setControlUnit(ProcessType.SHARPNESS,value);
    }

    public boolean setGammaValue(short value) {
        return setControlUnit(ProcessType.GAMMA,value);
    }


    public boolean setGainValue(short value) {
        return setControlUnit(ProcessType.GAIN,value);
    }


    public boolean setAwbTempretureAutoValue(short value) {
        return setControlUnit(ProcessType.AWBTEMPRETUREAUTO,value);
    }

    /**
     * The capability check runs first and also loads the configuration, so processingUnit is
     * non-null by the time it is read below.
     */
    private  boolean setControlUnit(ProcessType type,short value) {


        if(!isControlUnitEnable(type)) {

            return false;
        }

        byte[] cmd = {
                0x21 ,  // request type: class, interface, out
                0x01,   // set cur
                0 ,   //value
                2,   // id
                0x01 ,  // interfac
                0 ,    //  id
                0x02,   // len
                0x00 ,  //len
                0 ,
                0
        };
        byte[] recvData = new byte[2];

         cmd[4] = (byte) processingUnit.getUvcInterface(); //interface
         cmd[5] = (byte) (processingUnit.getUnitId());   //unit id

         // The value is appended little-endian after the 8-byte setup packet; for example, 0x0123
         // gives cmd[8]=0x23 and cmd[9]=0x01.
         cmd[8] = (byte) (value&0xff);
         cmd[9] = (byte) (((value&0xff00) >> 8)&0xff);





        switch (type) {
            case BRIGHENESS:
                cmd[3] = 2;
                break;
            case SHARPNESS:
                cmd[3] = 8;
                break;
            case GAMMA:
                cmd[3] = 9;

                break;
            case GAIN:
                cmd[3] = 4;
                break;
            case AWBTEMPRETUREAUTO:
                cmd[3] = (byte) 0x0b;
                cmd[6] = 1;
                break;
        }

        // The length 10 is the 8-byte setup packet plus the 2 data bytes, including the
        // white-balance case that declares wLength 1.
        if (!uvcSetup(cmd, 10, recvData)) {
            return false;
        }
        return true;
    }


    /**
     * The byte is sign-extended, so address 0x81 is returned as -127.
     */
    public int getEndPoint() {
        return endPoint;
    }

    public int getInterruptEndPoint() {
        return interruptEndpoint;
    }

    public void closeAccessory() {

        communicator.closeAccessory_plus();
    }

    public boolean openAccessory() {
        return communicator.openAccessory_plus();
    }


    private native boolean FindMjpeg(byte[] in, int len, int len1, int[] pos, byte I, byte II, byte JJ);
    /**
     * Passes the JPEG start-of-image (FF D8) and end-of-image (FF D9) marker bytes; pos stays
     * {-1,-1} unless FindMjpeg writes positions into it.
     */
    public int[] findMjpeg(byte[] buffer, int len, int len1) {
        int[] pos = new int[]{-1,-1};

        FindMjpeg(buffer,len,len1,pos,(byte)0xff,(byte)0xd8,(byte)0xd9);
        return pos;
    }

    @Override
    public boolean probeControlSet(byte request, byte[] data, int interfaceNumber, byte[] recvData) {
        // wValue bytes 0 and 1 put control selector 1 (probe) in the high byte; wIndex is the
        // interface and wLength is 26, the probe structure size.
        byte[] head = {0x21, request, 0, 1, (byte) interfaceNumber, 0, 26, 0};
        int len = data.length + 8;
        byte[] cmd = new byte[len];
        System.arraycopy(head, 0, cmd, 0, 8);
        System.arraycopy(data, 0, cmd, 8, data.length);
        return uvcSetup(cmd, len, recvData);
    }

    @Override
    public boolean probeControlGet(byte request, int interfaceNumber, byte[] recvData) {
        // Class-interface IN request with no data stage in cmd; the 26-byte probe reply lands in
        // recvData.
        return uvcSetup(new byte[]{(byte) 0xa1, request, 0, 1, (byte) interfaceNumber, 0, 26, 0}, 8, recvData);
    }

    @Override
    public boolean commitControlSet(byte request, byte[] data, int interfaceNumber, byte[] recvData) {
        // Identical to probeControlSet except for control selector 2 (commit).
        byte[] head = {0x21, request, 0, 2, (byte) interfaceNumber, 0, 26, 0};
        int len = data.length + 8;
        byte[] cmd = new byte[len];
        System.arraycopy(head, 0, cmd, 0, 8);
        System.arraycopy(data, 0, cmd, 8, data.length);
        return uvcSetup(cmd, len, recvData);
    }

    /**
     * Standard interface-OUT request 11 (SET_INTERFACE) with wValue the alternate setting, wIndex
     * the interface and no data.
     */
    @Override
    public boolean setInterface(int interfaceNumber, int alternateSetting, byte[] recvData) {
        // standard SET_INTERFACE request
        return uvcSetup(new byte[]{1, 11, (byte) alternateSetting, 0, (byte) interfaceNumber, 0, 0, 0}, 8, recvData);
    }

    ////////////////SDcard


    private native int GetBattery(FileInputStream fin,FileOutputStream fout);


    private native   int GetSn(FileInputStream fin,FileOutputStream fout,byte[] sn);


    /**
     * Drops the cached configuration, so the next format or control query reads the device again.
     */
    public void init() {
        cameraTerminal = null;
        processingUnit = null;
        encodingUnit = null;
        formatArrayList.clear();
        endPointArrayList.clear();
        unitSupportsList.clear();
        needConfig = true;
    }


    private native boolean TestUnitReady(FileInputStream fin,FileOutputStream fout,byte lun);


    private native  boolean SetCurrentLun(FileInputStream fin,FileOutputStream fout,byte lun);

    /**
     * Returns ERR when the streams are missing and NOTREADY when the device call fails; unlike
     * most calls, it does not check for a running capture.
     */
    public StorageState testUnitReady(byte lun) {

        if(!checkStream()) return StorageState.ERR;

        boolean ret = TestUnitReady(communicator.getFileInputStream(),communicator.getFileOutputStream(),lun);

        if(!ret) {
            return StorageState.NOTREADY;
        }

        return StorageState.READY;
    }



    private boolean isSnapShotEvent() {
        return controller.isSnapEvent();
    }


    /**
     * Broadcasts through the base context; when needCharge is set, it adds the controller's
     * chargeValue under the extra "CHARGE".
     */
    protected void sendBroadcast(String cmdName,boolean needCharge) {

        Intent intent_now = new Intent();
        if(needCharge)
        {
            intent_now.putExtra("CHARGE", controller.chargeValue);
        }
        intent_now.setAction(cmdName);
        context.sendBroadcast(intent_now);
    }

    /**
     * Posts message code 99 with the status boxed as obj; it does nothing when the instance was
     * built without a handler.
     */
    protected void sendConnStatus(int status) {
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = 99;
            message.obj = status;
            handler.sendMessage(message);
        }
    }


    private native  boolean ChipReset(FileInputStream fin,FileOutputStream fout);

    public synchronized boolean chipReset()
    {
        if(!checkStream()) return false;
        if (controller.isCameraRunning()) {
            return false;
        }

        return ChipReset(communicator.getFileInputStream(),communicator.getFileOutputStream());

    }

    private native   int GetDeviceFwVersion(FileInputStream fin,FileOutputStream fins);

    /**
     * The device writes up to 68 bytes and returns a length; a negative length gives null.
     */
    public synchronized String getSN()
    {
        if(!checkStream()) return null;
        if (controller.isCameraRunning()) {
            return null;
        }

        byte[] sn = new byte[68];
        int ret = GetSn(communicator.getFileInputStream(),communicator.getFileOutputStream(),sn);

        if(ret < 0)
        {
            return null;
        }

        // Keeps only the first ret bytes and decodes them with the platform default charset.
        return new String(Arrays.copyOf(sn,ret));

    }


}
