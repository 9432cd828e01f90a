/*
 * Holds one trade as the server reports it, both when an order is placed and when it is queried.
 * It is Serializable because PaymentActivity receives it as an intent extra keyed by this class's
 * name.
 */
package com.evvinia.unifypay.sdk.data.model;

import java.io.Serializable;

/**
 * 交易信息：下单（pay）与交易查询（trxDetail）的结果
 * <p>
 * PayService fills it from the server's names (trxstatus, payinfo, errmsg, ...), the screens read
 * it by their own names: each getter below reads the field its setter fills.
 */
public class PayInfo implements Serializable {

    /**
     * PaymentActivity sends it as trxid, together with the Payment map's cusid, to query the
     * trade.
     */
    private String trxId;
    private String payExtra;
    /**
     * Read through getResultCode; PaymentActivity treats null or any value other than "0000" as
     * unpaid.
     */
    private String trxStatus;
    private String finTime;
    /**
     * Read through getMessage; PaymentActivity returns it as retErrmsg only when the trade is
     * unpaid.
     */
    private String errMsg;
    /**
     * Read through getPayData and parsed as the URI of an ACTION_VIEW intent to the channel.
     */
    private String payInfo;
    private String chnlTrxId;
    private String cusId;
    private String createTime;
    private String finishTime;
    private String detailExtra;

    public void setTrxId(String trxId) {
        this.trxId = trxId;
    }

    public String getTrxId() {
        return trxId;
    }

    public void setPayExtra(String payExtra) {
        this.payExtra = payExtra;
    }

    public void setTrxStatus(String trxStatus) {
        this.trxStatus = trxStatus;
    }

    /**
     * 交易状态，"0000" 为成功
     */
    public String getResultCode() {
        return trxStatus;
    }

    public void setFinTime(String finTime) {
        this.finTime = finTime;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    public String getMessage() {
        return errMsg;
    }

    public void setPayInfo(String payInfo) {
        this.payInfo = payInfo;
    }

    /**
     * 交给支付渠道的支付数据
     */
    public String getPayData() {
        return payInfo;
    }

    public void setChnlTrxId(String chnlTrxId) {
        this.chnlTrxId = chnlTrxId;
    }

    public void setCusId(String cusId) {
        this.cusId = cusId;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }

    public void setDetailExtra(String detailExtra) {
        this.detailExtra = detailExtra;
    }
}
