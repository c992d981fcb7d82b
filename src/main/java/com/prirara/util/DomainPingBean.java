/*
 * Holds a url with its measured total ping time and packet loss, and orders instances so that the
 * lowest loss, then the shortest time, comes first.
 */
package com.prirara.util;

public class DomainPingBean implements Comparable<DomainPingBean>{

    public String  url;

    public float countTimes;//总时间ms
    public float packetLoss;//10%

    @Override
    public String toString() {
        return "DomainPingBean{" +
                "url='" + url + '\'' +
                ", countTimes=" + countTimes +
                ", packetLoss=" + packetLoss +
                '}';
    }



    /**
     * Lower packetLoss sorts first. On equal loss, a larger countTimes sorts after; ties return 0.
     */
    @Override
    public int compareTo(DomainPingBean domainPingBean) {
        // Only the sign of the difference is tested; a NaN loss fails both tests and falls through
        // to the time comparison.
        if(packetLoss-domainPingBean.packetLoss<0){
            return -1;
        }else  if(packetLoss-domainPingBean.packetLoss>0){
            return 1;
        }else{
            return Float.compare(countTimes, domainPingBean.countTimes);
        }

    }
}
