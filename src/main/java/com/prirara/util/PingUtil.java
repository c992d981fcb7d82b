/*
 * Network probing helpers. pingHost runs the system ping command and parses its text output,
 * through the private matchers below, into total reply time and loss percentage. The two ping
 * overloads check reachability with InetAddress and time a TCP connect, and pingWithLogEvent
 * reports that time to the Firebase helper. replaceDomainAndPort rewrites the host of a URL, and
 * getCountryCode asks ifconfig.me for the public IP, then ip-api.com for its country code.
 */
package com.prirara.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.prirara.firebase.FirebaseDotHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * @des 测试ping工具类
 */

public class PingUtil {

    public static final int PING_FAST = 299;//299
    public static final int PING_NORMAL = 300;//300
    public static final int PING_SLOW = 500;//500
    /**
     * Serves as the socket connect timeout in milliseconds and as the base of the penalties added
     * for timeout lines and failed connects.
     */
    public static final int PING_TIMEOUT = 2000;//毫秒

    /**
     *
     * @param addr
     * @param count
     * @param deadline
     * @return Pair<Float,Float> first 单位为ms,second 为丢包率 0~100 %
     */
    public static Pair<Float,Float> pingHost(String addr, int count, int deadline) {

        Process process = null;
        InputStream inputStream = null;
        BufferedReader reader = null;

        try {
            Log.d("PingUtil"," ping---> ping -c "+count+" -W "+ deadline+ " " + addr);
            // -c sets how many echo requests are sent and -W the per-reply wait, both passed
            // straight to the ping binary.
            process = Runtime.getRuntime().exec("ping -c "+count+" -W "+ deadline+ " " + addr);
            if (process==null){
                Log.d("PingUtil"," ping process is null.");
                return null;
            }
            inputStream = process.getInputStream();
            if (inputStream==null){
                Log.d("PingUtil"," process InputStream is null.");
                return null;
            }


            Log.d("PingUtil"," ping host = " + addr);
            reader  = new BufferedReader(new InputStreamReader(inputStream));
            String line;
            StringBuilder pingOutput = new StringBuilder();
            // Both start at -1 to mean "not seen". The first time added replaces that start, so
            // replies of 10.5 and 11.0 ms give 21.5.
            float sumPingTime = -1f;
            float packetLoss = -1f;
            // Output is read until the ping process closes its stream, which takes about count
            // replies or timeouts.
            while((line = reader.readLine())!=null){
                Log.d("PingUtil","ping content : "+line);
                try {
                    // Any line containing "ping", in any case, is skipped before parsing; this
                    // drops the header and the statistics banner but keeps reply and summary
                    // lines.
                    if (!TextUtils.isEmpty(line)&& line.toLowerCase().contains("ping")){
                        continue;
                    }
                    if (!TextUtils.isEmpty(line)){
                        // A reply such as "time=10.5 ms" yields "10.5 ", and the trim before
                        // parsing removes the space.
                        if(getCheckResult(line)){
                            String temp = getPingTime(line);
                            if (!TextUtils.isEmpty(temp)){
                                sumPingTime = Math.max(sumPingTime, 0) + Float.valueOf(temp.trim());
                            }
                        }else if (checkPingResultInfo(line)){//100% packet loss
                            String temp = getPacketLoss(line);
                            if (!TextUtils.isEmpty(temp)){
                                packetLoss = Float.valueOf(temp);
                            }
                        }else if(line.toLowerCase().contains("timeout")){
                            sumPingTime = Math.max(sumPingTime, 0) + PING_TIMEOUT * 5;
                        }
                    }
                } catch (Exception e) {

                }


                pingOutput.append(line);
                pingOutput.append("\n");
            }
            Log.d("PingUtil","ping result : \n"+pingOutput.toString());
            // Both values must have been seen: with 100% loss and no reply lines the time stays
            // -1, so the result is null.
            if (sumPingTime!=-1&&packetLoss!=-1){
                return Pair.create(sumPingTime,packetLoss);
            }else{
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The process is destroyed in every case, so a ping still running when reading stops
            // is ended.
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (reader != null) {
                    reader.close();
                }
                if (process != null) {
                    process.destroy();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Uses InetAddress.isReachable with a 3000 ms limit; an unknown host or I/O failure yields
     * false.
     */
    public static boolean ping(String ip){
        boolean state = false;
        try {
            InetAddress address = InetAddress.getByName(ip);
            state = address.isReachable(3000);
        } catch (IOException e) {
            e.printStackTrace();
        }
        Log.d("PingUtil", "ping status = "+state);
        return state;
    }
    /**
     * 是否有正确的ping的结果
     *
     * @param content
     * @return
     */
    private static boolean getCheckResult(String content) {
        // "ttl=" is matched in any case, but "time=" only in lower case.
        if (content.toLowerCase().contains("ttl=") && content.contains("time=")) {
            return true;
        }
        return false;
    }
    /**
     * @param content 需要解析的字符串
     * @return time值
     */
    public final static Pattern PATTERN_TIME = Pattern.compile("time=((.*?))ms", Pattern.CASE_INSENSITIVE);

    /**
     * PATTERN_TIME captures lazily up to the first "ms" after "time=", case-insensitively; no
     * match returns null, which pingHost skips.
     */
    private static String getPingTime(String content) {

        String timeString = null;
        Matcher matcher = PATTERN_TIME.matcher(content);

        try {
            if (matcher.find()) {
                timeString = matcher.group(1);
            }
        } catch (Exception e) {
            return timeString;
        }
        return timeString;
    }

    /**
     * 检查丢包率
     * @param content
     * @return
     */
    private static boolean checkPingResultInfo(String content){
       // Lines containing "packet loss" in any case count as the summary line.
       if (TextUtils.isEmpty(content)){
           return false;
       }
       if (content.toLowerCase().contains("packet loss")){
           return true;
       }
       return false;
    }

    /**
     * Captures the digits and dots directly before the first % sign that has them, so "0.5% packet
     * loss" yields "0.5".
     */
    public final static Pattern PATTERN_PACKET_LOSS= Pattern.compile("([0-9\\.]*)%",Pattern.CASE_INSENSITIVE);
    /**
     * @param content 需要解析的字符串
     * @return 丢包率
     */
    private static String getPacketLoss(String content) {

        String packetLoss = null;
        Matcher matcher = PATTERN_PACKET_LOSS.matcher(content);

        try {
            if (matcher.find()) {
                packetLoss = matcher.group(1);
            }
        } catch (Exception e) {
            return packetLoss;
        }
        return packetLoss;
    }

    static String[] platforms = new String[]{
            "https://ifconfig.me/ip",
            "http://pv.sohu.com/cityjson",//搜狐
            "http://pv.sohu.com/cityjson?ie=utf-8",//搜狐
            "http://ip.chinaz.com/getip.aspx"//站长之家
    };

    public static String replaceDomainAndPort(String group,String port,String orgUrl){
        String newDomain = "";
        if(orgUrl.indexOf("//")!=-1){
            String urlstarts[] = orgUrl.split("//");
            newDomain = urlstarts[0] + "//";
            if(port!=null){
                newDomain += group  +":"+port;
            }else{
                newDomain += group;
            }
            if(!(urlstarts.length>=1&&urlstarts[1].indexOf("/")!=-1)){
                System.out.println("url_bak:"+ newDomain);
            }else{
                String substr[] = urlstarts[1].split("/");
                if(substr.length>1){
                    for(int i = 1 ; i < substr.length;++i){
                        newDomain += "/"+substr[i] ;
                    }
                }
                System.out.println("url_bak:"+ newDomain);
            }

        }
        return newDomain;
    }

    /**
     * 连接的端口固定为1025
     *
     * @param addr ip或域名
     * @return
     */
    public static long ping(String addr, int port) {
        // Timing starts before the InetSocketAddress is built, so host name resolution is counted
        // in the result.
        long startTime = System.currentTimeMillis();
        long endTime;
        try {
            Logger.e("PingUtil"," address = " +addr + " port = 1025") ;
            Socket socket = new Socket();
            InetSocketAddress remoteAddr = new InetSocketAddress(addr,1025);
            // Blocks for up to PING_TIMEOUT; a timeout throws SocketTimeoutException, an
            // IOException, so a timed-out connect returns about 2000 + 4000 = 6000.
            socket.connect(remoteAddr, PING_TIMEOUT);
            if (socket.isConnected()) {
                endTime = System.currentTimeMillis();
            }else
                endTime = 0;
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
            // A failure adds 2 × PING_TIMEOUT, so a refused connect after 50 ms returns 4050.
            endTime = System.currentTimeMillis() + PING_TIMEOUT*2 ;
        }
        return endTime - startTime;
    }

    /**
     * Blocks for as long as the connect attempt, then sends the node id, name and measured time to
     * the Firebase helper before returning the time.
     */
    public static long pingWithLogEvent(Context context,String addr, int port,int nodeId,String nodeName){
        long countTime = ping(addr,port);
        FirebaseDotHelper.Companion.getInstance().logEventNode(nodeId,nodeName,countTime);
        return countTime;
    }


    /**
     * Makes two blocking requests in sequence, each with 5-second connect and read limits, and
     * returns an empty string on any non-200 reply, a failed status or any exception.
     */
    static public String getCountryCode() {
        String ip = "";
        try{
            URL url = new URL(
                    "https://ifconfig.me/ip");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(5 * 1000);
            conn.setConnectTimeout(5 * 1000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inStream = conn.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(inStream, "UTF-8"));
                String line;
                StringBuilder builder = new StringBuilder();
                while ((line = in.readLine()) != null) {
                    builder.append(line);
                }
                // The reply lines are joined with no separator, so the plain-text IP from
                // ifconfig.me arrives as one token.
                ip = builder.toString();
                in.close();
                conn.disconnect();
                // The fields parameter limits the JSON reply to status, message, country and
                // countryCode.
                url = new URL("http://ip-api.com/json/" + ip + "?fields=status,message,country,countryCode");
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.setReadTimeout(5 * 1000);
                conn.setConnectTimeout(5 * 1000);
                conn.setDoInput(true);
                conn.setUseCaches(false);
                if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    InputStream inputStream = conn.getInputStream();
                    BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                    StringBuilder stringBuilder = new StringBuilder();
                    while ((line = bufferedReader.readLine()) != null) {
                        stringBuilder.append(line);
                    }
                    bufferedReader.close();
                    conn.disconnect();
                    JSONObject jsonObject = new JSONObject(stringBuilder.toString());
                    // ip-api.com sets status to "success" only when the lookup worked; otherwise
                    // the result is empty.
                    if (jsonObject.optString("status").equals("success")) {
                        return jsonObject.optString("countryCode","");
                    } else {
                        return "";
                    }
                }else{
                    return "";
                }


            }
        }catch (Exception ex){
            ex.printStackTrace();
        }
        return "";

    }

}
