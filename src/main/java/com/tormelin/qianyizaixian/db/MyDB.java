/*
 * Wraps one shared xUtils DbManager behind a lazily created singleton. getInstance builds the
 * instance on first use and calls setdb, which opens the database through the static DaoConfig.
 * Every method catches exceptions itself: save and update report them as false, and the query
 * methods return null or false.
 */
package com.tormelin.qianyizaixian.db;

import com.tormelin.qianyizaixian.api.Api;
import com.tormelin.qianyizaixian.bean.ChatListBean;
import com.tormelin.qianyizaixian.bean.MainBean;

import java.util.List;

import org.xutils.DbManager;
import org.xutils.x;

public class MyDB {
    private static MyDB mydb=null;
    private static DbManager dbManager;
    private static DbManager.DaoConfig daoConfig;

    public static MyDB getInstance() {
        if(mydb==null){
          mydb=new MyDB();
            // setdb runs only on first creation, so every later instance call uses the same static
            // dbManager.
            setdb();
        }
        return mydb;
    }

    private static void setdb() {
        daoConfig=new DbManager.DaoConfig()
                .setDbName(Api.DB_NAME)
                .setDbVersion(1)
                .setDbOpenListener(new DbManager.DbOpenListener() {
                    @Override
                    public void onDbOpened(DbManager db) {
                        // Write-ahead logging is turned on each time the database is opened.
                        db.getDatabase().enableWriteAheadLogging();
                    }
                })
                .setDbUpgradeListener(new DbManager.DbUpgradeListener() {
                    @Override
                    public void onUpgrade(DbManager db, int oldVersion, int newVersion) {
                    }
                });
        dbManager=x.getDb(daoConfig);

    }
    /**
     * Returns true only when save completes without throwing; any exception gives false, and its
     * cause is not kept.
     */
    public boolean save(Object objc){
        boolean mybo=false;
        try {
            dbManager.save(objc);
            mybo=true;
        } catch (Exception e) {
            mybo=false;
        }
        return mybo;
    }

    public boolean update(Object objc){
        boolean mybo=false;
        try {
            dbManager.update(objc);
            mybo=true;
        } catch (Exception e) {
            mybo=false;
        }
        return mybo;
    }

    /**
     * Rows whose IM_Id_my equals my_im_id; the cast is unchecked, so the element type is whatever
     * class myclass maps, and null is returned when the query throws.
     */
    public List<ChatListBean> selector(Class myclass,String my_im_id){
        List<ChatListBean> objc = null;
        try {
            objc = (List<ChatListBean>) dbManager.selector(myclass)
                    .where("IM_Id_my", "=",my_im_id).findAll();
        } catch (Exception e) {
        }
        return  objc;
    }
    public List<ChatListBean> findAll(Class myclass){
        List<ChatListBean> objc = null;
        try {
            objc = (List<ChatListBean>) dbManager.selector(myclass)
                    .findAll();
        } catch (Exception e) {
        }
        return  objc;
    }
    public List<MainBean> findMainBeanAll(Class myclass){
        List<MainBean> objc = null;
        try {
            objc = (List<MainBean>) dbManager.selector(myclass)
                    .findAll();
        } catch (Exception e) {
        }
        return  objc;
    }


    /**
     * First row matching both IM_Id_my and IM_Id_from, or null when none matches or the query
     * throws.
     */
    public Object selector(Class myclass,String my_im_id,String from_im_id){
        Object objc = null;
        try {
            objc = dbManager.selector(myclass)
                    .where("IM_Id_my", "=",my_im_id)
                    .and("IM_Id_from","=",from_im_id)
                    .findFirst();
        } catch (Exception e) {
        }
        return  objc;
    }
    /**
     * True only when a MainBean row with this atcid exists; a query error also yields false.
     */
    public boolean hasarticle(String atcid){
        boolean mybo=false;
        try {
            MainBean objc = dbManager.selector(MainBean.class)
                    .where("atcid", "=",atcid).findFirst();
            if(objc!=null){
                mybo=true;
            }
        } catch (Exception e) {
        }
        return mybo;
    }
}
