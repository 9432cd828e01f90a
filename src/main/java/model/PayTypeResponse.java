/*
 * Holds the payee name and a list of payment channels, each a plain holder of strings: code,
 * display name, install-check flag, package name, icon URL and required class name. Values are
 * stored exactly as set, with no checks or conversion, so a value that was never set reads back as
 * null.
 */
package model;

import java.util.List;

/**
 * 支付通道列表
 * <p>
 * PayService fills it from the server's names (cusname, code, codename, ischeck, pkgname,
 * libname), PayTypeActivity reads it by the screen's names: each getter below reads the field
 * its setter fills.
 */
public class PayTypeResponse {

    private String cusName;
    /**
     * Null until setPayTypeList is called, and stored as the very list passed in.
     */
    private List<PayTypeItem> payTypeList;

    public void setCusName(String cusName) {
        this.cusName = cusName;
    }

    /**
     * 收款商户，显示在渠道列表上方
     */
    public String getSendNo() {
        return cusName;
    }

    public void setPayTypeList(List<PayTypeItem> payTypeList) {
        this.payTypeList = payTypeList;
    }

    public List<PayTypeItem> getPayTypes() {
        return payTypeList;
    }

    /**
     * 支付通道
     */
    public class PayTypeItem {

        private String code;
        private String codeName;
        /**
         * Stored as the server's text, not a boolean, and getRequiresApp returns it unparsed.
         */
        private String isCheck;
        /**
         * The package that the install check flagged by isCheck looks for, and
         * PayUtils.isAppInstalled takes such a name.
         */
        private String pkgName;
        private String iconUrl;
        /**
         * A non-empty value is a class name of the kind PayUtils.isSupported looks up.
         */
        private String libName;

        public void setCode(String code) {
            this.code = code;
        }

        /**
         * 通道代码，支付时作为 paytype 上送
         */
        public String getPayType() {
            return code;
        }

        public void setCodeName(String codeName) {
            this.codeName = codeName;
        }

        public String getName() {
            return codeName;
        }

        public void setIsCheck(String isCheck) {
            this.isCheck = isCheck;
        }

        /**
         * "1"：支付前检查通道应用（pkgname）是否已安装
         */
        public String getRequiresApp() {
            return isCheck;
        }

        public void setPkgName(String pkgName) {
            this.pkgName = pkgName;
        }

        public String getPackageName() {
            return pkgName;
        }

        public void setIconUrl(String iconUrl) {
            this.iconUrl = iconUrl;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public void setLibName(String libName) {
            this.libName = libName;
        }

        /**
         * 通道依赖的库（类名），为空表示无依赖
         */
        public String getRequirement() {
            return libName;
        }
    }
}
