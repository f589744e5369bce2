/*
 * Serializable holder for a code, msg and result envelope whose ResultBean carries body, order_id
 * and pay_type; it only stores values through its getters and setters.
 */
package com.fentedex.jisbsq.bean;

import java.io.Serializable;

public class BuyOrderBean implements Serializable {

    private int code;
    /**
     * msg is typed Object, so readers have to check its runtime type before casting it.
     */
    private Object msg;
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
     * No serialVersionUID is declared, so renaming or retyping fields such as order_id changes the
     * computed one, and previously serialized instances no longer deserialize.
     */
    public static class ResultBean implements Serializable {

        private String body;
        private int order_id;
        private String pay_type;

        public String getBody() {
            return body;
        }

        public int getOrder_id() {
            return order_id;
        }

        public String getPay_type() {
            return pay_type;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public void setOrder_id(int order_id) {
            this.order_id = order_id;
        }

        public void setPay_type(String pay_type) {
            this.pay_type = pay_type;
        }
    }
}
