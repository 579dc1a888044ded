/*
 * Periodically builds XML batches of meter readings and device status from the database, stores
 * the readings in a current table and a history table, and posts both batches to configured web
 * endpoints. run() loads settings from YmlConfig and counts device pages once at startup, then
 * sets FReady. Every 3 seconds CheckBusiness runs a profile pass when the current minute reaches a
 * configured check minute, and an event pass when eventCycle seconds have elapsed. ProcessorCT and
 * ProcessorEvent both rebuild the same shared document and node fields, page through their data
 * 100 rows at a time, and sign each batch with MD5 values derived from the configured user and
 * password.
 */
package com.syviren.mcs.service.impl;

import com.alibaba.fastjson.JSON;
import com.syviren.mcs.dao.MntSubHisMapper;
import com.syviren.mcs.dao.MntSubMapper;
import com.syviren.mcs.dto.AmSubStation;
import com.syviren.mcs.dto.MntSub;
import com.syviren.mcs.dto.MntSubHis;
import com.syviren.mcs.dto.TAmDevice;
import com.syviren.mcs.dto.TProfileRecord;
import com.syviren.mcs.dto.YmlConfig;
import com.syviren.mcs.dto.gensql;
import com.syviren.model.AmrRead;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.digest.DigestUtils;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.ini4j.Profile;
import org.ini4j.Wini;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.ApplicationArguments;
import org.springframework.boot.ApplicationRunner;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Configuration and the XML being built live in instance fields, so the profile and event passes
 * share state and depend on FReady to run one after the other.
 */
@Service
@Transactional
public class uProcess implements  ApplicationRunner{

    private final Logger logger = LoggerFactory.getLogger(uProcess.class);

    /**
     * One XML document reused by every profile page and event page; each page clears it before
     * building, so its content is valid only until the next page starts.
     */
    private  Document FXMLDoc = DocumentHelper.createDocument();
    /**
     * Root xml element of FXMLDoc, re-created after each clearContent.
     */
    private Element FRootNode ;
    /**
     * Item currently being filled; GetItemValue writes into this field directly rather than into
     * its parameter.
     */
    private Element FNode ;
    private Element FSubNode ;

    /**
     * Seconds between event passes, read from eventCycle; a value above 32767 fails
     * Short.parseShort during startup.
     */
    private  Short FEventCycle;

    /**
     * Profile ID text handed unchanged to getCount and getRecords.
     */
    private  String FProfileID;
    private  String FUser;
    private  String FPass;
    /**
     * Collection period written to each item's cp attribute; SaveToDB parses it with
     * Integer.parseInt, so it must be whole-number text.
     */
    private  String FCPeriod;
    /**
     * Event-type text; an event whose type part contains it anywhere is reported as a power-off.
     */
    private  String FPowerOffEvent;
    /**
     * Number of 100-device pages sent per event pass, computed once by CalcEventPageCount.
     */
    private  Short FEventPage;


    private  String FProfileWeb ;
    private  String  FEventWeb ;

    /**
     * Maps an XML attribute name to a '|'-separated spec whose first part is the reading field
     * name that fills that attribute.
     */
    private Map<String,String> DefReport1 = new HashMap<String,String>();

    private Boolean  FIsProfile = false;
    private Boolean  FIsEvent = false;

    /**
     * Time in milliseconds when the last event pass started or finished; the event interval is
     * measured from it.
     */
    private  long FLastTime;

    /**
     * One row per minuteCycle entry: [0] check minute, [1] minute passed to ProcessorCT, [2] set
     * to 1 once that row has succeeded this hour.
     */
    private Short[][]  ProcessTime;

    /**
     * Cleared while a tick works and set again afterwards; false until run() finishes, so ticks
     * that fire before that do nothing.
     */
    private Boolean  FReady = false;

    @Autowired
    MntSubHisMapper mntSubHisMapper;

    @Autowired
    MntSubMapper mntSubMapper;

    @Autowired
    private YmlConfig config;
    /**
     * Order matters: settings and FEventPage must exist before FReady lets CheckBusiness work, and
     * setting FLastTime here delays the first event pass by a full eventCycle.
     */
    @Override
    public void run(ApplicationArguments args) throws Exception {
        InitParamsByYml();
        CalcEventPageCount();
        FLastTime = System.currentTimeMillis();
        FReady = true;
    }
    /**
     * Counts devices that match the event query and rounds up to pages of 100, e.g. 250 devices
     * give 2 + 1 = 3 pages and 200 give exactly 2. It runs only at startup, so devices added later
     * are not paged in until the next run. If the query or Short.parseShort fails, for example on
     * a count above 32767, the exception is printed and FEventPage keeps its earlier value.
     */
    private  void CalcEventPageCount(){
        try {
            String tmpStr = runsql("SELECT COUNT(*) as v1 FROM am_device a where ((A.METER_SORT=2  and a.MEAS_TYPE=0) or a.Type=1)");
            Short aTotalNum =Short.parseShort(tmpStr);
            if (aTotalNum % 100 == 0) {
                FEventPage = (short) (aTotalNum/100);
            }else {
                FEventPage = (short) (aTotalNum/100 +1);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Copies settings from the yml config maps. A missing isEvent, isProfile, eventCycle or
     * minuteCycle key makes this throw, because get returns null for it; isEvent and isProfile are
     * on only for the exact text Y.
     */
    private  void InitParamsByYml(){
        Map<String,String> mapconfig=config.getConfig();
        Map<String,String> mapprofile=config.getProfile();

        FProfileID = mapconfig.get("profileID");
        FUser = mapconfig.get("userCode");
        FPass = mapconfig.get("userPass");
        FIsEvent =mapconfig.get("isEvent").equals("Y");
        FIsProfile =mapconfig.get("isProfile").equals("Y");
        FProfileWeb =mapconfig.get("profileWeb");
        FEventWeb = mapconfig.get("eventWeb");
        FCPeriod = mapconfig.get("Period");
        FPowerOffEvent = mapconfig.get("powerOff");
        FEventCycle = Short.parseShort(mapconfig.get("eventCycle"));

        // Clearing first means a reload replaces the mapping instead of merging with old keys.
        DefReport1.clear();
        Iterator<String> mapit1=mapprofile.keySet().iterator();
        String key1 ;
        while (mapit1.hasNext()){
            key1 = mapit1.next();
            DefReport1.put(key1,mapprofile.get(key1));
        }

        // minuteCycle is a set of 'check/freeze' pairs joined by '|'; e.g. 10/0|40/30 gives rows
        // {10,0,0} and {40,30,0}. An entry without '/' throws ArrayIndexOutOfBoundsException.
        String[] aStrList = mapconfig.get("minuteCycle").split("\\|") ;
        ProcessTime = new Short[aStrList.length][3];
        for (int i=0; i<= aStrList.length-1; i++ ) {
            ProcessTime[i][0] = Short.parseShort(aStrList[i].split("/")[0]);
            ProcessTime[i][1] = Short.parseShort(aStrList[i].split("/")[1]);
            ProcessTime[i][2] =0; // 0 = not yet executed
        }

    }

    /**
     * Loads the same settings from Monitor.ini in the working directory, using its Config and
     * Profile sections and the defaults shown when a key is absent. Its key names (ProfileID,
     * IsProfile, CPeriod, MinuteCycle and others) are spelled differently from the yml keys. If
     * the file cannot be read, the exception is printed and the fields keep their previous values.
     */
    private  void InitParamsByIni(){
        try {
            Wini ini = new Wini(new File("Monitor.ini"));
            Profile.Section config;
            config =ini.get("Config");
            FProfileID = config.getOrDefault("ProfileID","07200002,07201002");
            FUser = config.getOrDefault("userCode","");
            FPass = config.getOrDefault("userPass","");
            FIsProfile = config.getOrDefault("IsProfile","N").equals("Y");
            FIsEvent = config.getOrDefault("IsEvent","N").equals("Y");
            FProfileWeb = config.getOrDefault("ProfileWeb","http://203.0.113.21:7600/general/sv_substation/tpservice.php?ACTION=SUB_MNT");
            FEventWeb =  config.getOrDefault("EventWeb","http://203.0.113.21:7600/general/sv_device/tpservice.php?ACTION=DEVICE_MNT");
            FCPeriod =  config.getOrDefault("CPeriod","15");
            FPowerOffEvent =  config.getOrDefault("PowerOff","817");
            FEventCycle =  Short.parseShort(config.getOrDefault("EventCycle","1800"));
            Profile.Section section=ini.get("Profile");
            DefReport1.clear();
            Iterator<String> mapit1=section.keySet().iterator();
            String key1 ;
            while (mapit1.hasNext()){
                key1 = mapit1.next();
                DefReport1.put(key1,section.get(key1));
            }
            String[] aStrList = config.getOrDefault("MinuteCycle","10/0|40/30").split("\\|") ;
            ProcessTime = new Short[aStrList.length][3];
            for (int i=0; i<= aStrList.length-1; i++ ) {
                ProcessTime[i][0] = Short.parseShort(aStrList[i].split("/")[0]);
                ProcessTime[i][1] = Short.parseShort(aStrList[i].split("/")[1]);
                ProcessTime[i][2] =0; // 0 = not yet executed
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns true when fastjson parses the text without throwing, and false on any exception.
     */
    public static boolean isJson(String content){
        boolean result=false;
        try {
            JSON.parse(content);
            result=true;
        } catch (Exception e) {
            result=false;
        }
        return result;

    }

    /**
     * Returns {flag, station code, description}: flag Y with both filled when a station is found,
     * otherwise N with empty strings. Type 0 first maps Refid to another ID through getrefid,
     * while any other type looks the station up by Refid directly. A null Refid returns N without
     * touching the database.
     */
    private  String[] GetTransformerInfo(Short type,String Refid) {
        String[] transinfo = new  String[3];
        AmSubStation amSubStation=null;
        if (Refid == null){
        	transinfo[0] = "N";
            transinfo[1] = "";
            transinfo[2] = "";
            return transinfo;
        }
        if (type== 0) {
            Refid= mntSubHisMapper.getrefid(Refid);
            amSubStation=mntSubHisMapper.gettransformerinfo(Refid);
        } else {
            amSubStation=mntSubHisMapper.gettransformerinfo(Refid);
        }
        if(amSubStation==null) {
            transinfo[0] = "N";
            transinfo[1] = "";
            transinfo[2] = "";
        }else {
            transinfo[0] = "Y";
            transinfo[1] = amSubStation.getStationCode();
            transinfo[2] = amSubStation.getDescription();
        }
        return  transinfo;
    }
    /**
     * Runs at most one schedule row per tick: the first row not yet done whose check minute has
     * passed. With 10/0|40/30, a tick at minute 12 runs row 0 with freeze minute 0; at minute 41
     * row 0 is done, so row 1 runs with 30. A failed ProcessorCT leaves the flag at 0, so the same
     * row retries on the next tick and later rows wait behind it.
     */
    private  void CheckIsTime()
    {
        Calendar cal = Calendar.getInstance();
        // Row 0 alone decides the hourly reset: when the minute is below its check minute and it
        // has already run, every flag goes back to 0, e.g. during minutes 0 to 9 for 10/0|40/30.
        if (ProcessTime.length > 0 && cal.get(Calendar.MINUTE) < ProcessTime[0][0] )
        {
            if (ProcessTime[0][2] == 1)
            {
                // a new hour has started: reset the executed flags
                for (int i=0;i<ProcessTime.length;i++){
                    ProcessTime[i][2]=0;
                }
            }

        }
        for (int i=0; i<= ProcessTime.length-1; i++ ){
            Short  aCheckTime = ProcessTime[i][0];
            Short  aFreezeTime= ProcessTime[i][1];
            Boolean aExec = ProcessTime[i][2] == 0;
            if (aExec && (cal.get(Calendar.MINUTE) >= aCheckTime)) {
                logger.info("Start Execute:Minute=" + aCheckTime);
                if (ProcessorCT(aFreezeTime) ) {
                    ProcessTime[i][2]=1;
                }
                // Breaks even after a failure, so no later row runs in the same tick.
                break;
            }
        }
    }

    /**
     * Fires every 3 seconds. Work happens only when FReady is true, and FReady is restored both on
     * normal exit and on exception.
     */
    @Scheduled(cron = "0/3 * * * * ? ")
    public void CheckBusiness(){
        try {
        if(FReady)
        {
            // Cleared before any work, so a tick that fires during a long pass finds FReady false
            // and returns at once.
            FReady = false;
            CheckIsTime();
            // The event upload runs only when more than FEventCycle seconds have passed since
            // the last upload; with eventCycle 1800 that is once every 30 minutes. The
            // multiplication is done in int, so a cycle of up to 32767 seconds cannot overflow.
            if ((FIsEvent) && ((System.currentTimeMillis() - FLastTime) > (FEventCycle*1000))){
                FLastTime = System.currentTimeMillis();
                // Pages 0 to FEventPage-1; each page covers device rows i*100 to i*100+100 and
                // posts its own batch.
                for (Short i=0 ; i<= FEventPage -1; i++) {
                    ProcessorEvent(i);
                }
                // Set again after all pages, so the next interval counts from when the upload
                // finished rather than from when it began.
                FLastTime = System.currentTimeMillis();
            }
            FReady = true;
        }
        }catch (Exception e){
            // Restores the flag so that one failed pass does not stop all later ticks.
            FReady = true;
            e.printStackTrace();
            logger.error("", e);
        }



    }


    /**
     * Runs one profile pass for freeze minute iMinute. It returns false if any page upload is
     * rejected or an exception ends the pass, and true otherwise, including when there is nothing
     * to send. Records are read in pages of 100, merged into one item per device and capture time,
     * saved to MntSub and MntSubHis, then posted when isProfile is Y.
     */
    public  boolean ProcessorCT( Short iMinute) {
        SimpleDateFormat sd= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        Date currentTime =new Date();
        String aStationID ="";
        String aStationName ="";
        String aType ="";

        Boolean Result = true;
        Calendar cal = Calendar.getInstance();
        //把要处理的时间转成零点多少分钟的。便于确定要处理的最早的时间和最晚时间。
        cal.setTime(currentTime);
        cal.set(Calendar.MINUTE,iMinute) ;
        cal.set(Calendar.SECOND,0) ;
        cal.set(Calendar.MILLISECOND,0) ;

        // The window starts 5 hours before the freeze time and ends 15 hours after that start: at
        // 14:42 with iMinute 30, start is 09:30:00 today and end is 00:30:00 tomorrow.
        cal.add(Calendar.HOUR,-5) ;
        String aStartTime =  sd.format(cal.getTime());
        cal.add(Calendar.HOUR,15) ;
        String aEndTime =  sd.format(cal.getTime());
        cal.setTime(currentTime);
        // The start of today is the date passed to deleteByDate.
        cal.set(Calendar.HOUR_OF_DAY,0) ;
        cal.set(Calendar.MINUTE,0) ;
        cal.set(Calendar.SECOND,0) ;
        cal.set(Calendar.MILLISECOND,0) ;
        mntSubHisMapper.deleteByDate(sd.format(cal.getTime()));
        //==取摄取的总记录数
        Short  aCount =mntSubHisMapper.getCount(FProfileID,aStartTime,aEndTime);
        logger.info("Start Profile , RecordCount=" + aCount);
        // aCount is reused: the record count becomes a page count of 100 each, e.g. 250 records
        // become 3 pages, while 0 records become 0 pages and the loop below is skipped.
        if (aCount % 100 == 0) {
            aCount = (short) (aCount/100);
        } else {
            aCount = (short) (aCount/100 + 1);
        }
        try {
            boolean aExists = false;
            // Each page builds and sends its own document, so duplicates are merged only within a
            // page, and an exception on one page stops the remaining pages.
            for (int aIndex = 0; aIndex <=  aCount-1; aIndex++) {
                FXMLDoc.clearContent();
                FRootNode = FXMLDoc.addElement("xml");
                FRootNode.addAttribute("userCode", FUser);
                // userPass is the MD5 hex of the upper-cased user plus the password, and CS is
                // MD5(user + MD5(user + userPass)).
                String aPass = MD5Str(FUser.toUpperCase() + FPass);
                FRootNode.addAttribute("userPass", aPass);
                FRootNode.addAttribute("CS", MD5Str(FUser + MD5Str(FUser + aPass)));
                // Page bounds are passed as row offsets, e.g. page 2 asks for 200 to 300.
                List<TProfileRecord> profileRecord =mntSubHisMapper.getRecords(FProfileID,aStartTime,aEndTime,aIndex*100,aIndex*100+100);
                for (TProfileRecord record:profileRecord
                     ) {
                    aExists = false;
                    List<Element> elements=FRootNode.elements();
                    for (Element el:elements
                         ) {
                        // An item of the same device and capture time takes this record's values too.
                        if (el.attributeValue("dc").equals(record.getDeviceCode()) && el.attributeValue("ft").equals(sd.format(record.getCaptureTime()))) {
                            FNode = el;
                            aExists = true;
                            break;
                        }
                    }
                    if (!aExists) {
                        FNode = FRootNode.addElement("item");
                        FNode.addAttribute("dc", record.getDeviceCode());
                        FNode.addAttribute("dn", record.getDeviceNum());
                        FNode.addAttribute("dnm", record.getName());
                        FNode.addAttribute("rf", record.getRefCode());
                        FNode.addAttribute("bs", "0");
                        // Customer type 4 goes through the getrefid mapping (type 0) and is tagged
                        // tp 0; every other type looks up the station directly and is tagged tp 1.
                        if (record.getCusType().equals("4") ) {
                            String[] aInfo = GetTransformerInfo((short)0 ,record.getCstId());
                            aStationID = aInfo[1];
                            aStationName =  aInfo[2];
                            aType = "0";
                        } else{
                            String[] aInfo = GetTransformerInfo((short)1,record.getCstId());
                            aStationID = aInfo[1];
                            aStationName =  aInfo[2];
                            aType =  "1";
                        }
                        FNode.addAttribute("tp", aType);
                        FNode.addAttribute("prc", record.getRefId());
                        FNode.addAttribute("si", aStationID);
                        FNode.addAttribute("sn", aStationName);
                        FNode.addAttribute("lo", record.getlo());
                        FNode.addAttribute("la",  record.getla());
                        FNode.addAttribute("ft", sd.format(record.getCaptureTime()));
                        FNode.addAttribute("cp", FCPeriod);
                    }
                    // Runs for new and merged items alike, so a merged item gains the readings of
                    // each of its records; a later reading for the same attribute overwrites the
                    // earlier value.
                    GetItemValue( sd.format(record.getCaptureTime()),record.getDeviceCode(),FNode);
                }
                if (aCount>0) {
                    logger.info("start save record to db!" + FXMLDoc.asXML());
                    List<Element> itr = FRootNode.elements();
                    for (Element e: itr
                         ) {
                          logger.info("e:" + e.asXML());
                          // SaveToDB runs before the upload, so items are stored whether or not
                          // the post succeeds.
                          SaveToDB(e);
                    }

                    if (FIsProfile) {
                        String aResult = SendUpload(FProfileWeb, FXMLDoc.asXML());
                        Document document = null;
                        try {
                            document = DocumentHelper.parseText(aResult);
                        } catch (DocumentException e) {
                            e.printStackTrace();
                        }
                        FSubNode = document.getRootElement();
                        // Only a root state of exactly 0 counts as success. Any other value makes
                        // the pass return false, so CheckIsTime retries the row on a later tick,
                        // while the remaining pages of this pass are still sent.
                        if (FSubNode.attributeValue("state").equals("0")) {
                            logger.info("upload profile success!" + FXMLDoc.asXML());
                        } else {
                            logger.info("upload profile fail!");
                            Result = false;
                        }
                    }
                }else{
                    logger.info("no data for CT Profile");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            logger.error("", e);
            Result = false;
        }
        return Result;
    }

    /**
     * Returns N only when all twelve power, current and voltage attributes differ from the text
     * "0"; one attribute equal to exactly "0" gives Y. The test is textual: a missing attribute
     * becomes "" and "0.0" is not "0", so neither of them gives Y.
     */
    private String  getIsAbr(Element iNode){
        if(!GetAttrValue(iNode.attributeValue("p")).equals("0") && !GetAttrValue(iNode.attributeValue("pa")).equals("0") && !GetAttrValue(iNode.attributeValue("pb")).equals("0") && !GetAttrValue(iNode.attributeValue("pc")).equals("0") && !GetAttrValue(iNode.attributeValue("i")).equals("0") && !GetAttrValue(iNode.attributeValue("ia")).equals("0") && !GetAttrValue(iNode.attributeValue("ib")).equals("0") && !GetAttrValue(iNode.attributeValue("ic")).equals("0") && !GetAttrValue(iNode.attributeValue("v")).equals("0") && !GetAttrValue(iNode.attributeValue("va")).equals("0") && !GetAttrValue(iNode.attributeValue("vb")).equals("0") && !GetAttrValue(iNode.attributeValue("vc")).equals("0") ){
            return "N";
        }else{
            return "Y";

        }

    }
    /**
     * Missing attributes become 0; non-numeric text throws NumberFormatException out of SaveToDB.
     */
    private  float getfloatValue(String value){
        if(value==null){
            return 0;
        }
        return Float.parseFloat(value);
    }

    /**
     * Writes one item twice. The current table keeps a single row per device (delete by device
     * code, then insert), and the history table keeps one row per device and capture time (delete
     * by both, then insert). When a page holds several times for one device, the current row ends
     * up from the item saved last.
     */
    private  void SaveToDB(Element iNode) {
        SimpleDateFormat sd= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mntSubMapper.deleteByDevice(iNode.attributeValue("dc"));
        MntSub  sub = new MntSub();
        sub.setDeviceCode(iNode.attributeValue("dc"));
        sub.setDeviceNum(iNode.attributeValue("dn"));
        sub.setDeviceName(iNode.attributeValue("dnm"));
        sub.setRefCode(iNode.attributeValue("rf"));
        sub.setBizSource(iNode.attributeValue("bs"));
        sub.setType(iNode.attributeValue("tp"));
        sub.setParentCode(iNode.attributeValue("prc"));
        sub.setStationId(iNode.attributeValue("si"));
        sub.setStationName(iNode.attributeValue("sn"));
        sub.setP(getfloatValue(iNode.attributeValue("p")));
        sub.setQ(getfloatValue(iNode.attributeValue("q")));
        sub.setPf(getfloatValue(iNode.attributeValue("pf")));
        sub.setVa(getfloatValue(iNode.attributeValue("va")));
        sub.setVb(getfloatValue(iNode.attributeValue("vb")));
        sub.setVc(getfloatValue(iNode.attributeValue("vc")));
        sub.setV(getfloatValue(iNode.attributeValue("v")));
        sub.setIa(getfloatValue(iNode.attributeValue("ia")));
        sub.setIb(getfloatValue(iNode.attributeValue("ib")));
        sub.setIc(getfloatValue(iNode.attributeValue("ic")));
        sub.setI(getfloatValue(iNode.attributeValue("i")));
        sub.setPa(getfloatValue(iNode.attributeValue("pa")));
        sub.setPb(getfloatValue(iNode.attributeValue("pb")));
        sub.setPc(getfloatValue(iNode.attributeValue("pc")));
        sub.setTemperature(getfloatValue(iNode.attributeValue("temperature")));
        sub.setLo(getfloatValue(iNode.attributeValue("lo")));
        sub.setLa(getfloatValue(iNode.attributeValue("la")));
        sub.setIsAbr(getIsAbr(iNode));
        // cp comes from FCPeriod and must be integer text.
        sub.setCperiod(Integer.parseInt(iNode.attributeValue("cp")));
        sub.setCoperator("admin");
        // A bad ft value is logged, both dates are left unset, and the row is still inserted.
        try {
            sub.setAbrTime(sd.parse(iNode.attributeValue("ft")));
            sub.setUdate(sd.parse(iNode.attributeValue("ft")));
        } catch (ParseException e) {
            e.printStackTrace();
            logger.error("ft error:",e);

        }
        sub.setCdate(new Date());
        mntSubMapper.insertSelective(sub);

        mntSubHisMapper.deleteByDevice(iNode.attributeValue("dc"),iNode.attributeValue("ft"));
        MntSubHis subhis = new MntSubHis();
        subhis.setDeviceCode(iNode.attributeValue("dc"));
        try {
            subhis.setDataTime(sd.parse(iNode.attributeValue("ft")));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        subhis.setBizSource(iNode.attributeValue("bs"));
        subhis.setType(iNode.attributeValue("tp"));
        subhis.setParentCode(iNode.attributeValue("prc"));
        subhis.setStationId(iNode.attributeValue("si"));
        subhis.setStationName(iNode.attributeValue("sn"));
        subhis.setP(getfloatValue(iNode.attributeValue("p")));
        subhis.setQ(getfloatValue(iNode.attributeValue("q")));
        subhis.setPf(getfloatValue(iNode.attributeValue("pf")));
        subhis.setVa(getfloatValue(iNode.attributeValue("va")));
        subhis.setVb(getfloatValue(iNode.attributeValue("vb")));
        subhis.setVc(getfloatValue(iNode.attributeValue("vc")));
        subhis.setV(getfloatValue(iNode.attributeValue("v")));
        subhis.setIa(getfloatValue(iNode.attributeValue("ia")));
        subhis.setIb(getfloatValue(iNode.attributeValue("ib")));
        subhis.setIc(getfloatValue(iNode.attributeValue("ic")));
        subhis.setI(getfloatValue(iNode.attributeValue("i")));
        subhis.setPa(getfloatValue(iNode.attributeValue("pa")));
        subhis.setPb(getfloatValue(iNode.attributeValue("pb")));
        subhis.setPc(getfloatValue(iNode.attributeValue("pc")));
        subhis.setTemperature(getfloatValue(iNode.attributeValue("temperature")));
        subhis.setCoperator("admin");
        subhis.setCdate(new Date());
        mntSubHisMapper.insertSelective(subhis);


    }
    /**
     * Fetches the readings for one device at one capture time. For each reading, it sets every
     * DefReport1 attribute whose spec begins with that field name to the reading's value; for
     * example, a spec "X|..." under key p turns a reading named X into attribute p. The attributes
     * go on the FNode field, which ProcessorCT also passes as iNode.
     */
    private  void GetItemValue(String iDateTime,String iDeviceCode ,Element iNode){
        List<AmrRead> readList= mntSubHisMapper.getitemvalue(iDateTime,iDeviceCode);
        String aCmdCode = "";
        String aValue ="";

        // A null list means no readings, and the item keeps only its descriptive attributes.
        if (readList==null){
            return ;
        }
        for (AmrRead read:readList
             ) {
            aCmdCode = read.getFieldName();
            aValue = read.getFieldValue();
            Iterator<String> mapit1=DefReport1.keySet().iterator();
            String key ;
            while (mapit1.hasNext()){
                key = mapit1.next();
                String[] aStrList = (DefReport1.get(key)).split("\\|");
                // Only the part before the first '|' is compared, and the match is exact and
                // case-sensitive.
                if (aStrList[0].equals(aCmdCode)) {
                    FNode.addAttribute(key, aValue);
                }
                }
            }

    }
    /**
     * Turns null into "" so callers can call equals without a null check.
     */
    private  String GetAttrValue(Object value)
    {
        if (value == null) {
            return "";
        }else{
            return value.toString();
        }
    }

    // doubles single quotes so a value can be placed inside a SQL string literal
    private  String sqlEscape(Object value){
        return String.valueOf(value).replace("'", "''");
    }

    /**
     * Builds and posts one page of device status from selectDeviceList, rows iIndex*100 to
     * iIndex*100+100, with one item per device carrying online state, last power-off state and
     * names looked up by extra queries. Sending happens only when the page has at least one device
     * and isEvent is Y, and a rejected reply is only logged.
     */
    private  void ProcessorEvent( Short iIndex) {
        SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String aEvent;
        FXMLDoc.clearContent();
        FRootNode =FXMLDoc.addElement("xml");
        FRootNode.addAttribute("userCode", FUser);
        String aPass = MD5Str(FUser.toUpperCase() + FPass);
        FRootNode.addAttribute("userPass", aPass);
        FRootNode.addAttribute("CS" , MD5Str(FUser + MD5Str(FUser + aPass)));
       List<TAmDevice> amDeviceList= mntSubMapper.selectDeviceList((short)(iIndex*100 ),(short)(iIndex*100 +100));
        Short aCount = 0;
        for (TAmDevice device:amDeviceList
             ) {
            // Each device gets a new item, with no merging as in the profile pass.
            FNode = FRootNode.addElement("item");
            FNode.addAttribute("dc", device.getID());
            FNode.addAttribute("dn", device.getDeviceNum());
            FNode.addAttribute("dnm", device.getDescription());
            FNode.addAttribute("rf", device.getRefCode());
            // dt is 1 for device type 1 and 2 for any other type.
            if (device.getTYPE().equals("1")) {
                FNode.addAttribute("dt", "1");
            } else {
                FNode.addAttribute("dt", "2");
            }
            FNode.addAttribute("bc", device.getBranchCode());
            FNode.addAttribute("bn",  runsql("select Name as v1 from sys_branch where code='" + sqlEscape(device.getBranchCode()) + "'"));
            FNode.addAttribute("bs", "0");
           // Empty ONLINE means never online and reports the registration date; Y reports the
           // online time; any other value reports the offline time.
           if (device.getONLINE().equals("")) {
                FNode.addAttribute("ol", "N");
                FNode.addAttribute("olt", device.getRegDate());
            } else if (device.getONLINE().equals("Y")) {
               FNode.addAttribute("ol", "Y");
               FNode.addAttribute("olt", device.getOnlineTime());
            } else {
                FNode.addAttribute("ol", "N");
                FNode.addAttribute("olt", device.getOfflineTime());
            }
            aEvent =  device.getEvent();
            // The literal "oracle" means the event must be fetched. The query returns the latest
            // amr_event row for the device as type|time, using Oracle's || and ROWNUM, or "" when
            // none exists.
            if (aEvent.equals("oracle")) {
                aEvent = runsql("select v1 from (select (eventtype||'|'||to_char(eventtime,'yyyy-MM-dd HH24:MI:SS')) as v1 from amr_event where devicecode='" + sqlEscape(device.getID()) + "' order by eventtime desc) where RowNum < 2");
            }
            // po is N only when an event exists and its type part does not contain FPowerOffEvent;
            // indexOf matches substrings, so with 817 a type of 1817 also counts. An empty event
            // is treated as powered off, with the registration date as time. Otherwise pot is the
            // part after the first '|', e.g. "817|<time>" yields po Y and pot <time>.
            if (!aEvent.equals("") && ((aEvent.split("\\|"))[0].indexOf( FPowerOffEvent)) == -1){
                FNode.addAttribute("po", "N");
                FNode.addAttribute("pot" , device.getOnlineTime());
            } else {
                FNode.addAttribute("po", "Y");
                if (aEvent.equals("")) {
                    FNode.addAttribute("pot", device.getRegDate());
                } else {
                    FNode.addAttribute("pot" ,(aEvent.split("\\|"))[1]);
                }
            }
            // Falls back to the device's creation date when the chosen olt or pot is null or
            // empty.
            if (GetAttrValue(FNode.attributeValue("olt")).equals("")) {
                FNode.addAttribute("olt", sd.format(device.getCDate()));
            }
            if (GetAttrValue(FNode.attributeValue("pot")).equals("")) {
                FNode.addAttribute("pot", sd.format(device.getCDate()));
            }
            FNode.addAttribute("lo" , device.getLo());
            FNode.addAttribute("la" , device.getLa());
            FNode.addAttribute("dm" , device.getMeterModel());
            FNode.addAttribute("dmn" , runsql("select description as v1 from sys_model where code='" + sqlEscape(device.getMeterModel()) + "'"));
            FNode.addAttribute("svc" ,runsql("select SERVICE_NO as v1 from amr_service_type where code='" + sqlEscape(device.getServiceTypeCode()) + "'"));
            // Depends on svc being set just above, since its value feeds the service-name lookup;
            // a missing svc is looked up as "".
            FNode.addAttribute("svcn" , runsql("select description as v1 from amr_service where SERVICE_NO='" + sqlEscape(GetAttrValue(FNode.attributeValue("svc"))) + "'"));
            FNode.addAttribute("mfc" , "INHEMETER");
            FNode.addAttribute("csd" , sd.format(device.getCDate()));
            FNode.addAttribute("ta", device.getLineId());
            FNode.addAttribute("tan" ,runsql("select description as v1 from am_line where ID='" + sqlEscape(device.getLineId()) + "'"));
            aCount++;
        }
        logger.info("2,Transfer Event , RecordCount=" + aCount + ",XML:\n\r" + FXMLDoc.asXML());
        if (aCount > 0) {
            if (FIsEvent) {
                String aResult = SendUpload(FEventWeb, FXMLDoc.asXML());
                Document document = null;
                try {
                    document = DocumentHelper.parseText(aResult);
                } catch (DocumentException e) {
                    e.printStackTrace();
                    // A reply that is not XML fails this page alone; the next pages are still sent.
                    logger.info("upload event fail!");
                    return;
                }
                FSubNode = document.getRootElement();
                // Only state 0 counts as success, and either outcome is just logged.
                if (FSubNode.attributeValue("state").equals("0")) {
                    logger.info("upload event success!");
                } else {
                    logger.info("upload event fail!");
                }
            }
        }
    }
    /**
     * Runs the given SQL through the mapper and returns column v1 as text, or "" when no row comes
     * back or v1 is null. Callers quote the values they splice in with sqlEscape.
     */
    private  String  runsql(String sql ) {
        gensql row=mntSubMapper.runsql( sql );
        if(row==null){
            return "";
        }
        return GetAttrValue( row.getv1());
    }

    /**
     * Posts the XML text through HttpClientUtil.httpPost and returns its result unchanged; both
     * callers parse that result as XML with a state attribute on the root.
     */
    public  String SendUpload(String iWeb, String iContent){
      return   HttpClientUtil.httpPost(iWeb,iContent);
    }
    /**
     * Lowercase hex MD5 digest of the text, used for the userPass and CS values.
     */
    private  String MD5Str(String value){
        return DigestUtils.md5Hex(value);
    }
}
