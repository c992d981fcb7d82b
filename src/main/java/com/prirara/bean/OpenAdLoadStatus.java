/*
 * Holds one flag for whether a load succeeded or failed.
 */
package com.prirara.bean;

public class OpenAdLoadStatus {

    public boolean status;//加载成功、失败状态
    public OpenAdLoadStatus(boolean status){
        this.status=status;
    }
}
