// Stand-in for the ad SDK (com.elvazo.ltsdk, not on Maven Central): the parameters of one statistics report (sent as query parameters by the core.report reporters).
package com.elvazo.ltsdk.core.bean.bodys.report;

/** Each field is sent under its own name (id=..&os=..); a field left null is sent as "null". */
public class CustomReport {

    public String id;
    public String os;
    public String osv;
    public String o;
    public String ms;
    public String pn;
    public String t;
    public String m5;
    public String sv;
    public String tr;
    public String ts;
    public String ds;
    public String mp;
    public String op;

    public String getId() {
        return id;
    }

    public String getOs() {
        return os;
    }

    public String getOsv() {
        return osv;
    }

    public String getO() {
        return o;
    }

    public String getMs() {
        return ms;
    }

    public String getPn() {
        return pn;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getM5() {
        return m5;
    }

    public String getSv() {
        return sv;
    }

    public String getTr() {
        return tr;
    }

    public String getTs() {
        return ts;
    }

    public String getDs() {
        return ds;
    }

    public String getMp() {
        return mp;
    }

    public String getOp() {
        return op;
    }
}
