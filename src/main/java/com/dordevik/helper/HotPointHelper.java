/*
 * Adds, reads and removes badge markers ("hot points") through HotPointDbHelper, at a per-screen
 * level and a per-item level. Each call takes the account id from SessionHelper and falls back to
 * "" when nobody is logged in, so markers set while logged out are stored under the empty account.
 * add and remove raise a 热点 data update event after storage changes; the get methods raise none.
 */
package com.dordevik.helper;

import com.dordevik.db.HotPointDbHelper;
import com.dordevik.myLawyers.MainActivity;

/** 热点小黑点辅助类 */
public class HotPointHelper {
    /** 添加分类热点 */
    public static void add(EType type, String tagID) {
        //1.添加值
        addValue(HotPointHelper.getFragment(type), type, tagID);
        //2.触发数据更新事件
        DataUpdateEventHelper.raise(EDataEvent.热点, type);
    }

    /** 热点类型所属的界面，目前全部归属账户中心 */
    static MainActivity.EFragment getFragment(EType type) {
        // Every EType maps to 账户中心. Both the default and the listed cases assign it, and 请律师,
        // which is not listed, keeps the default.
        MainActivity.EFragment fragment = MainActivity.EFragment.账户中心;
        switch (type) {
            case 新版本:
            case 工作日:
            case 问答中心:
            case 在线咨询:
            case 电话预约:
            case 知识堂:
                fragment = MainActivity.EFragment.账户中心;
                break;
        }
        return fragment;
    }

    /** 分类热点类型(Level2) */
    public enum EType {
        新版本,
        问答中心,
        在线咨询,
        电话预约,
        知识堂,
        工作日,
        请律师
    }

    /** 获取界面级的热点值 */
    public static int get(MainActivity.EFragment fragment) {
        String accountID = "";
        if (SessionHelper.isLogin()) {
            accountID = SessionHelper.ActiveUser.ID;
        }
        return HotPointDbHelper.getLevel1(accountID, fragment);

    }

    /** 获取具体项 */
    public static int get(EType type) {
        String accountID = "";
        if (SessionHelper.isLogin()) {
            accountID = SessionHelper.ActiveUser.ID;
        }
        return HotPointDbHelper.getLevel2(accountID, getFragment(type),type);
    }
    /** 删除热点 */
    public static void remove(EType type) {
        String accountID = "";
        if (SessionHelper.isLogin()) {
            accountID = SessionHelper.ActiveUser.ID;
        }
        HotPointDbHelper.remove(accountID, getFragment(type),type);
        //2.触发数据更新事件
        DataUpdateEventHelper.raise(EDataEvent.热点, type);
    }

    /**
     * Only writes the marker. The event is raised by add, the public caller.
     */
    static void addValue(MainActivity.EFragment fragment, EType type, String tag) {
        String accountID = "";
        if (SessionHelper.isLogin()) {
            accountID = SessionHelper.ActiveUser.ID;
        }
        HotPointDbHelper.add(accountID, fragment, type, tag);
    }
}
