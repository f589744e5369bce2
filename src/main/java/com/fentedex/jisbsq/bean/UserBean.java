/*
 * Serializable holder for a code, msg and result envelope whose ResultBean carries the phone
 * number and bind flag, registration time, VIP state, type and expiry, and jisbsqUseCount. It only
 * stores values through getters and setters.
 */
package com.fentedex.jisbsq.bean;

import java.io.Serializable;

public class UserBean implements Serializable {

    private int code;
    /**
     * msg is typed Object, so its runtime type must be checked before casting.
     */
    private Object msg;
    /**
     * result is null until set, so a chain such as getResult().getIsVip() needs it populated
     * first.
     */
    private ResultBean result;

    public int getCode() {
        return code;
    }

    public Object getMsg() {
        return msg;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(Object msg) {
        this.msg = msg;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    /**
     * Serializable like the outer class, so a UserBean with a result can be serialized.
     */
    public static class ResultBean implements Serializable {

        /**
         * vipExpireTime and regTime are kept as Strings, so comparing or parsing them is left to
         * callers.
         */
        private String vipExpireTime;
        private String phoneNum;
        private int isbindPhone;
        private String regTime;
        /**
         * isVip, isbindPhone, vipType and jisbsqUseCount are ints that read as 0 when never
         * assigned.
         */
        private int isVip;
        private int vipType;
        private int jisbsqUseCount;

        public int getIsVip() {
            return isVip;
        }

        public int getIsbindPhone() {
            return isbindPhone;
        }

        public int getJisbsqUseCount() {
            return jisbsqUseCount;
        }

        public String getPhoneNum() {
            return phoneNum;
        }

        public String getRegTime() {
            return regTime;
        }

        public String getVipExpireTime() {
            return vipExpireTime;
        }

        public int getVipType() {
            return vipType;
        }

        public void setIsVip(int isVip) {
            this.isVip = isVip;
        }

        public void setIsbindPhone(int isbindPhone) {
            this.isbindPhone = isbindPhone;
        }

        public void setJisbsqUseCount(int jisbsqUseCount) {
            this.jisbsqUseCount = jisbsqUseCount;
        }

        public void setPhoneNum(String phoneNum) {
            this.phoneNum = phoneNum;
        }

        public void setRegTime(String regTime) {
            this.regTime = regTime;
        }

        public void setVipExpireTime(String vipExpireTime) {
            this.vipExpireTime = vipExpireTime;
        }

        public void setVipType(int vipType) {
            this.vipType = vipType;
        }
    }
}
