/*
 * Serializable holder for a code, msg and result envelope: the result is a ResultKindsBean holding
 * the two pay switches, defaultPayWay and a list of ResultBean entries, each with a group id, two
 * prices, an agreement flag and a period with its type. The classes only store values.
 */
package com.fentedex.jisbsq.bean;

import java.io.Serializable;
import java.util.List;

public class GoodsListBean implements Serializable {

    private int code;
    private Object msg;
    /**
     * Entries are reached through getResult().getList(); result and list stay null unless set,
     * since nothing here initializes them.
     */
    private ResultKindsBean result;

    public int getCode() {
        return code;
    }

    public Object getMsg() {
        return msg;
    }

    public ResultKindsBean getResult() {
        return result;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(Object msg) {
        this.msg = msg;
    }

    public void setResult(ResultKindsBean result) {
        this.result = result;
    }

    /**
     * Both nested classes are static members of GoodsListBean, so this ResultBean is a different
     * type from BuyOrderBean.ResultBean and UserBean.ResultBean, and code that imports more than
     * one must qualify the name.
     */
    public static class ResultKindsBean implements Serializable {

        private int isOpenWxPay;
        private int isOpenAliPay;
        private int defaultPayWay;
        private List<ResultBean> list;

        public int getIsOpenWxPay() {
            return isOpenWxPay;
        }

        public int getIsOpenAliPay() {
            return isOpenAliPay;
        }

        public int getDefaultPayWay() {
            return defaultPayWay;
        }

        public List<ResultBean> getList() {
            return list;
        }

        public void setIsOpenWxPay(int isOpenWxPay) {
            this.isOpenWxPay = isOpenWxPay;
        }

        public void setIsOpenAliPay(int isOpenAliPay) {
            this.isOpenAliPay = isOpenAliPay;
        }

        public void setDefaultPayWay(int defaultPayWay) {
            this.defaultPayWay = defaultPayWay;
        }

        public void setList(List<ResultBean> list) {
            this.list = list;
        }
    }

    public static class ResultBean implements Serializable {

        private int goodsgroupId;
        /**
         * price and oPrice are double, so a value such as 0.1 is held as a binary approximation;
         * format it before display rather than printing it raw.
         */
        private double price;
        private double oPrice;
        private int isAgreement;
        private int period;
        private int periodType;

        public int getGoodsgroupId() {
            return goodsgroupId;
        }

        public double getPrice() {
            return price;
        }

        /**
         * JavaBeans introspection derives the property name OPrice from getOPrice, because two
         * leading capitals keep their case, so the property name does not match the field name
         * oPrice.
         */
        public double getOPrice() {
            return oPrice;
        }

        public int getIsAgreement() {
            return isAgreement;
        }

        public int getPeriod() {
            return period;
        }

        public int getPeriodType() {
            return periodType;
        }

        public void setGoodsgroupId(int goodsgroupId) {
            this.goodsgroupId = goodsgroupId;
        }

        public void setPrice(double price) {
            this.price = price;
        }

        public void setOPrice(double oPrice) {
            this.oPrice = oPrice;
        }

        public void setIsAgreement(int isAgreement) {
            this.isAgreement = isAgreement;
        }

        public void setPeriod(int period) {
            this.period = period;
        }

        public void setPeriodType(int periodType) {
            this.periodType = periodType;
        }
    }
}
