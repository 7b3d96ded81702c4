/*
 * Builds XML command strings for server requests and turns the server's decoded key/value replies
 * into Java objects, with a few byte and string helpers besides. Each build method fills a HashMap
 * with a "commandname" code and its fields, then hands it to encodeCommand, which adds "commandid"
 * and "commandtype" before XmlTool serialises it. The list parsers walk several parallel
 * comma-terminated strings in step and emit one ServerNodeInfo or CameraLiveState per id.
 * ClientRuntime's singleton is the shared state: it supplies fresh command ids and the current
 * user id. Instance fields are set only by parseLoginResult and read back through the getters.
 */
package szy.command;

import com.shenzhouying.dom4jXml.XmlTool;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import szy.dataserver.HashUtil;
import szy.utility.CameraLiveState;
import szy.utility.ClientRuntime;
import szy.utility.ServerNodeInfo;

public class ServerCommand {
    /**
     * Stays 0 only on an instance made with new; parseLoginResult always overwrites it or throws.
     */
    private int result=0;
    private String userId;
    private String clubName;
    private String moduleIdList;
    private String moduleNameList;
    private String keepLiveTime;
    /**
     * The "0" default is replaced by whatever parseLoginResult reads, which is null when the reply
     * lacks a "maxonlinenum" key.
     */
    private String maxOnlineNum="0";

    /**
     * Returns the first offset in bs where every byte of str matches in order, or -1. Example: str
     * "ab" with bs {x,a,b} scores 0 at j=0 and 2 at j=1, so it returns 1.
     */
    public static int indexOfBytes(String str,byte[] bs){
        // getBytes uses the platform default charset, so non-ASCII text matches only bytes written
        // in that same encoding.
        byte[] strbuffer=str.getBytes();
        int matched;
        for (int j=0;j<bs.length;j++){
            matched=0;
            for (int k=0;k<strbuffer.length;k++){
                if (j+k<bs.length&&bs[j+k]==strbuffer[k]){
                    matched++;
                }
            }
            // Each start is scored in full with no early exit. Positions past the end are not
            // counted, so a partial match at the tail never reaches the full length. An empty str
            // returns 0 when bs is non-empty, and -1 when bs is empty.
            if (matched==strbuffer.length){
                return j;
            }
        }
        return -1;
    }

    /**
     * Reads four bytes from start, with bs[start] least significant. Example: 01 02 00 00 gives
     * 0x0201 = 513.
     */
    public static int readLittleEndianInt(byte[] bs,int start){
        int value = -1;
        // Fewer than four bytes from start yields -1.
        if (bs.length>=start+4){
            value=0;
            for (int i=start+3;i>=start;i--){
                // Masking with 0xFF keeps a negative byte from sign-extending over the higher
                // bytes. Each byte is shifted by 8 times its distance from start.
                value|=(bs[i]&0xFF)<<((i-start)<<3);
            }
        }
        return value;
    }

    /**
     * Assembles len bytes from offset into an unsigned value, either little- or big-endian.
     * Returns -1 when bs is null or too short. A null isLittle throws NullPointerException when it
     * is unboxed.
     */
    public static long readUnsignedLong(byte[] bs,int offset,int len,Boolean isLittle){
        long res=0;
        if (bs==null||bs.length<len+offset) return -1;
        int i,off;
        for (i=offset+len-1;i>=offset;i--){
            off=(i-offset)<<3;
            if(isLittle){
                // Adding 256 to a negative byte gives its unsigned value, 0–255. Little-endian
                // puts bs[offset] at shift 0.
                res+=((long)(bs[i]<0?(bs[i]+256):(int)bs[i]))<<off;
            }else{
                // The index mirrors i across the window, so the last byte lands at shift 0.
                // Example: bytes {01,02}, offset 0, len 2 give 0x0102 = 258 here and 0x0201 = 513
                // little-endian.
                res+=(long)(bs[len-1+offset*2-i]<0?(bs[len-1+offset*2-i]+256):((int)bs[len-1+offset*2-i]))<<off;
            }
        }
        return res;
    }

    /**
     * Joins the ids with a "," after each one, so ["a","b"] becomes "a,b,". A null list sends an
     * empty string. Sent as command "1302" with type 1.
     */
    public static String buildCameraListCommand(int commandid,ArrayList<String> list){
        String sCamList="";
        if (list!=null){
            for (String item:list){
                sCamList+=item;
                sCamList+=",";
            }
        }
        HashMap hashMap=new HashMap();
        hashMap.put("commandname","1302");
        hashMap.put("cameraidlist",sCamList);
        return encodeCommand(hashMap,1,commandid);
    }

    /**
     * Reverses char by char, so "abc" becomes "cba". A surrogate pair comes out with its two
     * halves swapped. A null str throws NullPointerException.
     */
    public static String reverseString(String str){
        String reversedStr="";
        for (int i=str.length()-1;i>=0;i--){
            reversedStr+=str.charAt(i);
        }
        return reversedStr;
    }

    /**
     * Login command "2007". Camera ids each carry a trailing "&". The password is sent as
     * HashUtil.toHexDigest of it, not as given. A null camList sends an empty id list.
     */
    public static String buildLoginCommand(ArrayList<String> camList,int commandId,String userName,String userPwd){
        String cameraidlist = "";
        if (camList != null) {
            for (int i = 0; i < camList.size(); i++) {
                cameraidlist += camList.get(i);
                cameraidlist += "&";
            }
        }
        HashMap hashMap=new HashMap();
        hashMap.put("commandname", "2007");
        hashMap.put("username", userName);
        hashMap.put("password",HashUtil.toHexDigest(userPwd));
        hashMap.put("cameraidlist", cameraidlist);
        hashMap.put("devtype","5");
        return encodeCommand(hashMap,1,commandId);
    }

    /**
     * Writes into the caller's map, so that map keeps "commandid" and "commandtype" afterwards. A
     * type other than 1, 2 or 3 adds no "commandtype".
     */
    public static String encodeCommand(HashMap hashMap,int type,int commandid){
        if (commandid>0){
            hashMap.put("commandid", String.valueOf(commandid));
        }else {
            // A commandid of zero or less takes the next id from the ClientRuntime singleton.
            hashMap.put("commandid", ""+ClientRuntime.getInstance().nextCommandId());
        }
        if (type==1){
            hashMap.put("commandtype","View-CS");
        }else if (type==2) {
            hashMap.put("commandtype","View-Mater");
        }else if (type==3) {
            hashMap.put("commandtype","Cap-CS");
        }
        return XmlTool.xmlEncoder(hashMap);
    }

    /**
     * Copies selected keys of a login reply into a new instance. The other keys are read and
     * dropped, with no effect on the result.
     */
    public static ServerCommand parseLoginResult(Map map){
        ServerCommand serverCommand=new ServerCommand();
        // "result" must be present and numeric. Otherwise Integer.valueOf throws
        // NumberFormatException and nothing is returned.
        serverCommand.result=Integer.valueOf((String)map.get("result"));
        map.get("usertype");
        serverCommand.userId=(String)map.get("userid");
        serverCommand.clubName=(String)map.get("clubname");
        map.get("updateip");
        map.get("versionid");
        map.get("versionname");
        serverCommand.moduleIdList=(String)map.get("moduleidlist");
        serverCommand.moduleNameList=(String)map.get("modulenamelist");
        map.get("rolevalue");
        map.get("imagename");
        map.get("companyname");
        map.get("downloadmsg");
        serverCommand.keepLiveTime =(String)map.get("keeplivetime");
        map.get("nowversion");
        map.get("msg");
        serverCommand.maxOnlineNum=(String)map.get("maxonlinenum");
        map.get("oemurlname");
        map.get("oemupdateip");
        map.get("smsmsg");
        return serverCommand;
    }

    /**
     * Asks for the children of nodeid with command "1002". The user id is read from ClientRuntime
     * at call time.
     */
    public static String buildNodeListCommand(String nodeid,int commandid){
        HashMap hashMap=new HashMap();
        hashMap.put("commandname","1002");
        hashMap.put("userid", ClientRuntime.getInstance().getUserId());
        hashMap.put("nodeid",nodeid);
        return encodeCommand(hashMap,1,commandid);
    }

    /**
     * Each reply list holds one entry per node, each ending in ",". Example: nodeidlist "10,11,"
     * with nodenamelist "A,B," gives two nodes, 10/A and 11/B. Each list is consumed from the
     * front as its entry is used.
     */
    public static LinkedList<ServerNodeInfo> parseNodeList(Map map){
        LinkedList<ServerNodeInfo> nlList=new LinkedList<>();
        String sNodeId=(String)map.get("nodeidlist");
        String sNodeName=(String)map.get("nodenamelist");
        String sParentId=(String)map.get("parentidlist");
        String sActive=(String)map.get("activelist");
        String sSubC=(String)map.get("subcameracountlist");
        String sSubN=(String)map.get("subnodecountlist");
        int bInPosition;
        String tmpStr;
        ServerNodeInfo nodeInfo;
        // A missing "nodeidlist" returns an empty list.
        if (sNodeId!=null){
            // The loop ends when no comma remains or the id list starts with ",". Trailing text
            // without a comma is dropped, so "10,11,12" gives two nodes.
            for (bInPosition=sNodeId.indexOf(",");bInPosition>0;bInPosition=sNodeId.indexOf(",")){
                nodeInfo=new ServerNodeInfo();
                try {
                    nodeInfo.setsNodeId(sNodeId.substring(0,bInPosition));
                    sNodeId=sNodeId.substring(bInPosition+1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (sNodeName!=null){
                    try {
                        // When this list has fewer entries than the ids, indexOf returns -1 and
                        // substring throws. The exception is printed, and the name is left unset
                        // for this node and all later ones.
                        bInPosition=sNodeName.indexOf(",");
                        nodeInfo.setsNodeName(sNodeName.substring(0,bInPosition));
                        sNodeName=sNodeName.substring(bInPosition+1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (sParentId!=null){
                    try {
                        bInPosition=sParentId.indexOf(",");
                        nodeInfo.setsParentId(sParentId.substring(0,bInPosition));
                        sParentId=sParentId.substring(bInPosition+1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // a positive value marks the node as active
                if (sActive!=null){
                    try {
                        bInPosition=sActive.indexOf(",");
                        tmpStr=sActive.substring(0,bInPosition);
                        if(Integer.valueOf(tmpStr)>0){
                            nodeInfo.setbAlive(true);
                        }
                        // Advanced only after the number parses. A non-numeric entry leaves
                        // sActive in place, so the following nodes read that same entry.
                        sActive=sActive.substring(bInPosition+1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (sSubN!=null){
                    try {
                        bInPosition=sSubN.indexOf(",");
                        tmpStr=sSubN.substring(0,bInPosition);
                        nodeInfo.setnJieDianCount(Integer.valueOf(tmpStr));
                        sSubN=sSubN.substring(bInPosition+1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (sSubC!=null){
                    try {
                        bInPosition=sSubC.indexOf(",");
                        tmpStr=sSubC.substring(0,bInPosition);
                        nodeInfo.setnSxtCount(Integer.valueOf(tmpStr));
                        sSubC=sSubC.substring(bInPosition+1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // False here and true in parseCameraList, so this flag tells apart entries made by
                // the two parsers.
                nodeInfo.setbSxtNode(false);
                nlList.add(nodeInfo);
            }
        }
        return nlList;
    }

    /**
     * Same parallel-list scheme as parseNodeList, with camera fields. Each optional list fails on
     * its own; a short list only leaves that field unset.
     */
    public static LinkedList<ServerNodeInfo> parseCameraList(Map map){
        LinkedList<ServerNodeInfo> nlList=new LinkedList<ServerNodeInfo>();
        String sNodeId=(String)map.get("cameraidlist");
        String sNodeName=(String)map.get("cameranamelist");
        String sParentId=(String)map.get("parentnodeidlist");
        String sAtTerm=(String)map.get("attermlist");
        String sActive=(String)map.get("activelist");
        String sPtzFlag=(String)map.get("ptzflaglist");
        String sServerIp=(String)map.get("serveriplist");
        String sServerPort=(String)map.get("serverportlist");
        String sAlarmStatus=(String)map.get("alarmflaglist");
        String sClarity=(String)map.get("claritylist");
        String sSupportClarity=(String)map.get("supportclaritylist");
        int bInPosition;
        String tmpStr;
        ServerNodeInfo nodeInfo;
        // With no "cameraidlist", the indexOf on null throws NullPointerException. It is caught
        // here and an empty list is returned.
        try{
            for (bInPosition=sNodeId.indexOf(",");bInPosition>0;bInPosition=sNodeId.indexOf(",")){
                nodeInfo=new ServerNodeInfo();
                try {
                    nodeInfo.setsNodeId(sNodeId.substring(0,bInPosition));
                    sNodeId=sNodeId.substring(bInPosition+1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (sNodeName!=null){
                    try {
                        bInPosition=sNodeName.indexOf(",");
                        tmpStr=sNodeName.substring(0,bInPosition);
                        nodeInfo.setsNodeName(tmpStr);
                        sNodeName=sNodeName.substring(bInPosition+1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (sParentId!=null){
                    try {
                        bInPosition=sParentId.indexOf(",");
                        tmpStr=sParentId.substring(0,bInPosition);
                        nodeInfo.setsParentId(tmpStr);
                        sParentId=sParentId.substring(bInPosition+1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (sAtTerm!=null){
                    try {
                        bInPosition=sAtTerm.indexOf(",");
                        tmpStr=sAtTerm.substring(0,bInPosition);
                        // Any non-zero value, negatives included, counts as true. Unlike the
                        // active flag, false is set explicitly.
                        nodeInfo.setbAtTerm(Integer.valueOf(tmpStr)!=0);
                        sAtTerm=sAtTerm.substring(bInPosition+1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (sActive!=null){
                    try {
                        bInPosition=sActive.indexOf(",");
                        tmpStr=sActive.substring(0,bInPosition);
                        if (Integer.valueOf(tmpStr)>0){
                            nodeInfo.setbAlive(true);
                        }
                        sActive=sActive.substring(bInPosition+1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (sPtzFlag!=null){
                    try{
                        bInPosition=sPtzFlag.indexOf(",");
                        tmpStr=sPtzFlag.substring(0,bInPosition);
                        if (Integer.valueOf(tmpStr)>0){
                            nodeInfo.setbCloudDev(true);
                        }
                        sPtzFlag=sPtzFlag.substring(bInPosition+1);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                if (sServerIp!=null){
                    try{
                        bInPosition=sServerIp.indexOf(",");
                        tmpStr=sServerIp.substring(0,bInPosition);
                        nodeInfo.setServerIp(tmpStr);
                        sServerIp=sServerIp.substring(bInPosition+1);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                if (sServerPort!=null){
                    try{
                        bInPosition=sServerPort.indexOf(",");
                        nodeInfo.setServerPort(Integer.valueOf(sServerPort.substring(0,bInPosition)));
                        sServerPort=sServerPort.substring(bInPosition+1);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                if (sAlarmStatus!=null){
                    try{
                        bInPosition=sAlarmStatus.indexOf(",");
                        // Only exactly 1 sets the alarm flag; other numbers give false.
                        nodeInfo.setbAlarmSatas(Integer.valueOf(sAlarmStatus.substring(0,bInPosition))==1);
                        sAlarmStatus=sAlarmStatus.substring(bInPosition+1);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                if (sClarity!=null){
                    try{
                        bInPosition=sClarity.indexOf(",");
                        nodeInfo.setnClaritylist(Integer.valueOf(sClarity.substring(0,bInPosition)));
                        sClarity=sClarity.substring(bInPosition+1);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                if (sSupportClarity!=null){
                    try{
                        // supported clarities as a bitmask: "1" -> 1, "2" -> 2, "3" -> 4
                        int mask=0;
                        bInPosition=sSupportClarity.indexOf(",");
                        tmpStr=sSupportClarity.substring(0,bInPosition);
                        // Entries inside one camera's slot are separated by "&". Example: "1&3"
                        // gives 1|4 = 5. Unknown values and an empty slot add nothing.
                        String [] cls=tmpStr.split("&");
                        for (String clarity : cls) {
                            if ("1".equals(clarity))
                                mask=mask|1;
                            else if ("2".equals(clarity))
                                mask=mask|2;
                            else if ("3".equals(clarity))
                                mask=mask|4;
                        }
                        nodeInfo.setnSupportclaritylist(mask);
                        sSupportClarity=sSupportClarity.substring(bInPosition+1);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
                nodeInfo.setbSxtNode(true);
                nlList.add(nodeInfo);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return nlList;
    }

    /**
     * Pairs each camera id with the integer at the same position in "videoliveswitchlist". A
     * missing switch list leaves every live state unset.
     */
    public static ArrayList<CameraLiveState> parseCameraLiveStates(Map map){
        ArrayList<CameraLiveState> sList=new ArrayList<>();
        String sCamList=(String)map.get("cameraidlist");
        String sVideoLiveSwitchList=(String)map.get("videoliveswitchlist");
        // Nothing here catches a missing "cameraidlist". The NullPointerException reaches the
        // caller.
        int pos=sCamList.indexOf(",");
        CameraLiveState liveState;
        while (pos>0){
            String tmpStr;
            liveState=new CameraLiveState();
            try {
                liveState.setCameraid(sCamList.substring(0,pos));
                sCamList=sCamList.substring(pos+1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (sVideoLiveSwitchList!=null){
                try {
                    // pos is reused for the switch list. It is reset from sCamList at the end
                    // of each pass, so the loop condition still follows the camera ids.
                    pos=sVideoLiveSwitchList.indexOf(",");
                    tmpStr=sVideoLiveSwitchList.substring(0,pos);
                    // A non-numeric entry is caught and printed, and leaves the switch list
                    // unadvanced for the next camera.
                    liveState.setLivestate(Integer.valueOf(tmpStr));
                    sVideoLiveSwitchList=sVideoLiveSwitchList.substring(pos+1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            sList.add(liveState);
            pos=sCamList.indexOf(",");
        }
        return sList;
    }

    public final String getMaxOnlineNum() {
        return maxOnlineNum;
    }

    /**
     * The code parsed from the login reply's "result" key.
     */
    public final int getResult() {
        return result;
    }

    public final String getUserId() {
        return userId;
    }

    public final String getClubName() {
        return clubName;
    }

    public final String getModuleIdList() {
        return moduleIdList;
    }

    public final String getModuleNameList() {
        return moduleNameList;
    }

    /**
     * Returned as the raw string from the reply, not parsed as a number.
     */
    public final String getKeepLiveTime() {
        return keepLiveTime;
    }
}
