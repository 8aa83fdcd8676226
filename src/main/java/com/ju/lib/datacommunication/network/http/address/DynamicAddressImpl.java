/*
 * Keeps a process-wide table of decrypted service addresses and refreshes it on its own
 * HandlerThread. start posts doGetFromLocal, which loads the stored table and schedules
 * mCheckUpdate 30 seconds later, or falls through to doGetFromRemote when nothing is stored or
 * loading throws. mCheckUpdate times the remote fetch from the table's timestamp. A remote success
 * republishes the table and schedules the next fetch a day later, while a failure retries after a
 * growing delay. getHost and getRandomHost read the published table from any thread and fall back
 * to the service type itself as the host.
 */
package com.ju.lib.datacommunication.network.http.address;

import android.os.Handler;
import android.os.HandlerThread;

import com.ju.lib.datacommunication.network.http.utils.HttpLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DynamicAddressImpl implements DynamicAddressUseCase {

    private static volatile DynamicAddressImpl INSTANCE;

    private DynamicAddressManager manager;
    /**
     * Replaced as a whole only after decodeResponse has run, and volatile, so reader threads see
     * either the old table or the fully decrypted new one.
     */
    private volatile AddressResponse mAddressResponse;

    private HandlerThread mThread;

    private Handler mHandler;

    private final static String TAG = "DynamicAddressImpl";

    /**
     * Multiplier for the retry delay; it is changed only on the handler thread.
     */
    private int retryCount = 1;

    private final static int INTERVAL = 3;    //Retry interval in minutes, multiplied by the retry count; no more than 24 h

    /**
     * In minutes; MAX_DELAY/INTERVAL = 480 is the largest retryCount, giving a longest delay of 3
     * × 480 = 1440 minutes.
     */
    private final static int MAX_DELAY = 24*60;

    private final static long TwentyFourHours = 24*60*60*1000l;

    private DynamicAddressImpl(String dir,String appversion,String deviceId){
        manager = new DynamicAddressManager(dir,appversion,deviceId);
        mThread = new HandlerThread("DnamicAddress");
        mThread.start();
        // The thread is started first because getLooper returns null for a thread that is not
        // alive.
        createHandler();
    }

    /**
     * The arguments are used only by the call that creates the instance; later calls ignore theirs
     * and return the existing one.
     */
    public static final DynamicAddressImpl getInstance(String dir,String appversion,String deviceId){
        if(INSTANCE==null){
            synchronized (DynamicAddressImpl.class){
                if(INSTANCE==null){
                    INSTANCE = new DynamicAddressImpl(dir, appversion, deviceId);
                }
            }
        }
        return INSTANCE;
    }

    private void createHandler(){
        mHandler = new Handler(mThread.getLooper());
    }

    @Override
    public void start() {
        requestAddressList(doGetFromLocal, 0l);
    }

    /**
     * 获取服务域名。对一个服务有多个域名; some service has more than one domain
     * @param AppType
     * @return List<String>  合法的host
     */
    @Override
    public List<String> getHost(String AppType){
        List<String> list = new ArrayList<String>();
        try {
            // With no table yet, the type itself is returned as the single host.
            if (mAddressResponse == null || mAddressResponse.appServiceList == null) {
                list.add(AppType);
                return list;
            }
            for (AddressInfo info : mAddressResponse.appServiceList) {
                // Only the first entry with a matching type is used.
                if (AppType.equals(info.addresstype) )  {
                    if(info.addressList == null || info.addressList.isEmpty()){
                        if(HttpLog.isHttpStackLogAble()) {
                            HttpLog.i(TAG, "address found null:"+AppType);
                        }
                        list.add(AppType);
                        return list;
                    }
                    List<String> addressInfoList = info.addressList;
                    if(HttpLog.isHttpStackLogAble()) {
                        HttpLog.i(TAG, "get address sucess:"+addressInfoList);
                    }
                    return addressInfoList;
                }
            }
            list.add(AppType);
        }catch (Exception e){
            HttpLog.i(TAG, "get address fail:"+e);
            list = new ArrayList<>();
            list.add(AppType);
        }
        return list;
    }

    /**
     * 获取一个host
     * get the host
     * @param AppType
     * @return
     */
    @Override
    public String getRandomHost(String AppType){
       List<String> list = getHost(AppType);
        if(list==null || list.isEmpty()){
            return AppType;
        }
        // Picks uniformly; e.g. a list of three returns index 0, 1 or 2.
        return list.get(new Random().nextInt(list.size()));
    }

    private void requestAddressList(Runnable command, long timeDelay){
        // Removing first keeps at most one pending post of each runnable, so a new schedule
        // replaces an older one.
        mHandler.removeCallbacks(command);
        mHandler.postDelayed(command, timeDelay);
    }

    /**
     * Decrypts each non-empty address list in place. Both load paths call it exactly once on a new
     * response, before publishing it; a second call would decrypt plain text.
     */
    private void decodeResponse(AddressResponse response){
        for (AddressInfo info : response.appServiceList) {
            if(info.addressList==null || info.addressList.isEmpty()){
                continue;
            }
            List<String> addresslist = new ArrayList<String>();
            for(String tmp:info.addressList){
                tmp = DynamicAddressTools.AESDecrypt(tmp);
                addresslist.add(tmp);
            }
            if(!addresslist.isEmpty()) {
                info.addressList = addresslist;
            }
        }
    }

    private long getDelayTime(long timeStampRet){
        long nowTime = System.currentTimeMillis();
        HttpLog.i(TAG, "next update time nowTime:" + nowTime, ",timeStampRet:" + timeStampRet);
        //No timestamp, or the clock is earlier than the timestamp: update now
        if(timeStampRet <=0 || nowTime < timeStampRet){
            return 0;
        }
        //More than 24 h have passed since the timestamp: update now
        if(nowTime - timeStampRet>=TwentyFourHours){
            return 0;
        }
        // Otherwise waits until 24 h after the timestamp; e.g. a timestamp 10 h old gives a 14 h
        // delay.
        return timeStampRet + TwentyFourHours - nowTime;
    }

    @Override
    public void destroy() {
        onDestroy();
    }

    public void onDestroy(){
        if(mThread!=null && mThread.isAlive()) {
            // Quitting the looper drops pending fetches; INSTANCE still refers to this object
            // afterwards.
            mThread.quit();
        }
    }

    private Runnable doGetFromLocal = new Runnable() {
        @Override
        public void run() {
            //Get from local
            try{
                HttpLog.i(TAG,"get from local start:");
                AddressResponse response = manager.getAddressLocal();
                if(response!=null) {
                    decodeResponse(response);
                    mAddressResponse = response;
                    // Checks for an update 30 seconds later rather than fetching at once.
                    requestAddressList(mCheckUpdate, 30000l);
                    if(HttpLog.isHttpStackLogAble()) {
                        HttpLog.d(TAG, "doGetFromLocal mAddressResponse :", mAddressResponse);
                    }
                }else{
                    HttpLog.i(TAG, "doGetFromLocal mAddressResponse is null");
                    requestAddressList(doGetFromRemote, 0l);
                }
            }catch (Exception e) {
                requestAddressList(doGetFromRemote, 0l);
                HttpLog.i(TAG,"get from local fail:"+e);
            }
        }
    };

    private Runnable mCheckUpdate = new Runnable(){
        @Override
        public void run() {
            // Posted only after mAddressResponse was set from a non-null local response, and it is
            // never reset to null, so it is non-null here.
            long delayTime = getDelayTime(mAddressResponse.timeStampRet);
            HttpLog.i(TAG,"next update time:"+delayTime);
            requestAddressList(doGetFromRemote, delayTime);
        }
    };
    private Runnable doGetFromRemote = new Runnable() {
        @Override
        public void run() {
            try {
                //Get from remote
                HttpLog.i(TAG,"get from remote start:");
                // Sends "0" as the version when no table or version is known yet.
                String domainVersion  ="0";
                if (mAddressResponse!=null
                        && mAddressResponse.domainVersion != null
                        && !"".equals(mAddressResponse.domainVersion)){
                    domainVersion = mAddressResponse.domainVersion;
                }
                AddressResponse response = manager.getAddressFromRemote(domainVersion);
                if(response!=null && response.resultCode==0){
                    decodeResponse(response);
                    mAddressResponse = response;

                    // Schedules the next fetch 24 hours later.
                    requestAddressList(doGetFromRemote, TwentyFourHours);
                    if(HttpLog.isHttpStackLogAble()) {
                        HttpLog.d(TAG, "doGetFromRemote mAddressResponse :", mAddressResponse);
                    }
                }else{
                    // The delay is 3 minutes times retryCount: 3, 6, 9 minutes and so on, up to
                    // 1440 minutes once retryCount reaches 480, which stays within int range.
                    requestAddressList(doGetFromRemote, INTERVAL*60*1000*retryCount);
                    if(MAX_DELAY/INTERVAL > retryCount){
                        retryCount++;
                    }
                }
            } catch(Exception ex) {
                // An exception backs off the same way as a failed or non-zero reply.
                requestAddressList(doGetFromRemote, INTERVAL*60*1000*retryCount);
                if(MAX_DELAY/INTERVAL > retryCount){
                    retryCount++;
                }
                HttpLog.i(TAG,"get from remote fail:"+ex);
            }
        }
    };

}
