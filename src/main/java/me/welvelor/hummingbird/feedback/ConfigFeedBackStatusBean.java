/*
 * Carries one configuration-step status report: a device tid, an error code, a step type, a list
 * of step timings and firmware text, with public error-code constants for callers. The bean owns
 * its timing list. Every constructor that takes a list, and the list setter, copy the entries into
 * that list instead of keeping the caller's list, so later edits to the caller's list do not reach
 * the bean. It is Serializable, which lets a list of these beans travel as an Intent extra to the
 * upload service.
 */
package me.welvelor.hummingbird.feedback;

import java.io.Serializable;
import java.util.ArrayList;

import me.welvelor.hummingbird.config.model.StepTimeBean;

/**
 * Description:配网报错bean
 */
public class ConfigFeedBackStatusBean implements Serializable {
    
    public static final int PAGE_DESTROY_ERROR_CODE = 80001;
    public static final int AP_CONFIG_PINCODE_IS_EMPTY = 80002;
    public static final int PINCODE_ILLEGAL = 80003;
    
    /**
     * 序列化
     */
    private static final long serialVersionUID = 1260080098356114027L;
    
    private String devTid;
    /**
     * Stays -400 unless a constructor taking an error code, or setErrorCode, supplies another
     * value; the one-argument and no-argument constructors keep it.
     */
    private int errorCode = -400;
    /**
     * Stays -1 only with the no-argument constructor, unless setCurrentType is called later.
     */
    private int currentType = -1;//步骤
    /**
     * Created once here and never reassigned, so it is never null; a null list passed to a
     * constructor or to the setter just leaves it empty.
     */
    private ArrayList<StepTimeBean> stepTimeBeanArrayList = new ArrayList<>();
    private String firmInfo;//固件版本信息
    
    public ConfigFeedBackStatusBean() {
    }
    
    public ConfigFeedBackStatusBean(String tid, int errorCode, int currentType) {
        this.devTid = tid;
        this.errorCode = errorCode;
        this.currentType = currentType;
    }
    
    public ConfigFeedBackStatusBean(String devTid, int errorCode, int currentType, ArrayList<StepTimeBean> arrayList) {
        this.devTid = devTid;
        this.errorCode = errorCode;
        this.currentType = currentType;
        this.stepTimeBeanArrayList.clear();
        if (arrayList != null) {
            this.stepTimeBeanArrayList.addAll(arrayList);
        }
    }
    
    public ConfigFeedBackStatusBean(String devTid, int errorCode, int currentType, ArrayList<StepTimeBean> arrayList, String firmInfo) {
        this.devTid = devTid;
        this.errorCode = errorCode;
        this.currentType = currentType;
        this.stepTimeBeanArrayList.clear();
        if (arrayList != null) {
            this.stepTimeBeanArrayList.addAll(arrayList);
        }
        this.firmInfo = firmInfo;
    }
    
    public ConfigFeedBackStatusBean(int currentType) {
        this.currentType = currentType;
    }
    
    public String getFirmInfo() {
        return firmInfo;
    }
    
    public void setFirmInfo(String firmInfo) {
        this.firmInfo = firmInfo;
    }
    
    /**
     * Returns the live list, not a copy, so adding or removing through the result changes this
     * bean.
     */
    public ArrayList<StepTimeBean> getStepTimeBeanArrayList() {
        return stepTimeBeanArrayList;
    }
    
    /**
     * Replaces the contents rather than the reference, so a reference obtained earlier from the
     * getter stays valid and sees the new entries; the bean's own list leaves it as it is.
     */
    public void setStepTimeBeanArrayList(ArrayList<StepTimeBean> stepTimeBeanArrayList) {
        // Passing the bean's own list back in would otherwise clear it before addAll runs, leaving
        // it empty.
        if (stepTimeBeanArrayList == this.stepTimeBeanArrayList) {
            return;
        }
        this.stepTimeBeanArrayList.clear();
        if (stepTimeBeanArrayList != null) {
            this.stepTimeBeanArrayList.addAll(stepTimeBeanArrayList);
        }
    }
    
    public String getDevTid() {
        return devTid;
    }
    
    public void setDevTid(String devTid) {
        this.devTid = devTid;
    }
    
    public int getErrorCode() {
        return errorCode;
    }
    
    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
    
    public int getCurrentType() {
        return currentType;
    }
    
    public void setCurrentType(int currentType) {
        this.currentType = currentType;
    }
    
    @Override
    public String toString() {
        return "ConfigFeedBackStatusBean{" +
                "devTid='" + devTid + '\'' +
                ", errorCode=" + errorCode +
                ", currentType=" + currentType +
                ", stepTimeBeanArrayList=" + stepTimeBeanArrayList +
                ", firmInfo='" + firmInfo + '\'' +
                '}';
    }
}
