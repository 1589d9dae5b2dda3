/*
 * Carries one country or region through the pinyin index list and between screens as a Parcelable.
 * The three strings are written and read in the same fixed order, so any new field has to go in at
 * the same position in both writeToParcel and the Parcel constructor.
 */
package com.rennero.ipcam.android.beans_new;

import android.os.Parcel;
import android.os.Parcelable;

import com.mcxtzhang.indexlib.IndexBar.bean.BaseIndexPinyinBean;

/**
 * 国家/地区：countrycode 为电话区号（如 "86"），servercode 为国家代码（如 "CN"，发给服务器），
 * countryname 为显示名称。按名称在索引列表中分组排序。
 */
public class CountryBean extends BaseIndexPinyinBean implements Parcelable {

    private String countrycode;

    private String servercode;

    private String countryname;

    public CountryBean(String countrycode, String servercode, String countryname) {
        this.countrycode = countrycode;
        this.servercode = servercode;
        this.countryname = countryname;
    }

    /**
     * Reads back in exactly the order writeToParcel writes: dialling code, server code, name.
     */
    protected CountryBean(Parcel in) {
        countrycode = in.readString();
        servercode = in.readString();
        countryname = in.readString();
    }

    public String getCountrycode() {
        return countrycode;
    }

    public String getServercode() {
        return servercode;
    }

    public String getCountryname() {
        return countryname;
    }

    /**
     * 索引按国家名称
     */
    @Override
    public String getTarget() {
        return countryname;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only these three strings are parcelled; index state kept by the base class is not
        // written, so it is rebuilt from getTarget after unparcelling.
        dest.writeString(countrycode);
        dest.writeString(servercode);
        dest.writeString(countryname);
    }

    @Override
    public int describeContents() {
        // Nothing here writes file descriptors, so no content flags are reported.
        return 0;
    }

    /**
     * Android looks up this static field by name to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<CountryBean> CREATOR = new Creator<CountryBean>() {
        @Override
        public CountryBean createFromParcel(Parcel in) {
            return new CountryBean(in);
        }

        @Override
        public CountryBean[] newArray(int size) {
            return new CountryBean[size];
        }
    };
}
