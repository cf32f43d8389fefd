/*
 * Copies a bundled SQLite database from the app assets into private internal storage and reads
 * region rows from it. The first getInstanse call creates the single instance and does the copy;
 * later calls return the same instance without copying again. getCitSet opens the copied file,
 * reads one table chosen by type, and maps each row to a KSJBBean holding sign_key as id, name as
 * name, and parent_key as pid.
 */
package com.tormelin.qianyizaixian.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.tormelin.qianyizaixian.bean.KSJBBean;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class AddrUtils {
	private static AddrUtils addrutils;
	private static String FILENAME = "test.db";
	/**
	 * Set only inside getInstanse, so getCitSet needs getInstanse to have been called first;
	 * otherwise the database is opened with a null file.
	 */
	private static File file;

	public static AddrUtils getInstanse(Context context) {
		if (addrutils == null) {
			addrutils = new AddrUtils();
			file = new File(context.getFilesDir() + "/" + FILENAME);
			// If the asset cannot be read, content stays null and the write fails inside
			// writeFiles, where the exception is caught and printed.
			byte[] fl = readFiles(context);
			writeFiles(fl, context);
			file = new File(context.getFilesDir() + "/" + FILENAME);
		}

		return addrutils;
	}

	/**
	 * 
	 * @name 读取数据文件库
	 * @param context
	 * @return
	 */
	@SuppressWarnings("finally")
	private static byte[] readFiles(Context context) {
		InputStream fis = null;
		byte[] content = null;

		try {

			fis = context.getResources().getAssets().open(FILENAME);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = fis.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
			content = baos.toByteArray();
			fis.close();
			baos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			return content;
		}
	}

	private static void writeFiles(byte[] content, Context context) {
		try {
			// MODE_PRIVATE replaces any earlier copy at filesDir/test.db, which is the same path
			// that file points to.
			FileOutputStream fos = context.openFileOutput(FILENAME,
					Context.MODE_PRIVATE);
			fos.write(content);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public ArrayList<KSJBBean> getCitSet(String p_id, int type) {

		ArrayList<KSJBBean> address = new ArrayList<KSJBBean>();
		address.clear();

		SQLiteDatabase db1 = SQLiteDatabase.openOrCreateDatabase(file, null);
		String tavbname="";
		String selection=null;
		// Type 1 reads every province row with no filter, and types 2 to 4 filter city, county or
		// area rows by parent; for example, type 2 with p_id "11" gives the selection
		// parent_key=11, with p_id inserted unquoted. Any other type leaves the table name empty.
		if(type==1){
			tavbname="province";
		}if(type==2){
			tavbname="city";
			selection="parent_key="+p_id;
		}if(type==3){
			tavbname="county";
			selection="parent_key="+p_id;
		}if(type==4){
			tavbname="area";
			selection="parent_key="+p_id;
		}
		
		
		Cursor cursor = db1.query(tavbname, null, selection, null,null, null, null);
		while (cursor.moveToNext()) {
			KSJBBean addressBean = new KSJBBean();
			String pid = "";
			
			if(type!=4){
				// the value is read but not used; the lookup still fails if the column is missing
				cursor.getString(cursor.getColumnIndexOrThrow("remark_key"));
			}
			String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
			
			String sign = cursor.getString(cursor.getColumnIndexOrThrow("sign_key"));
			// Province rows keep pid as the empty string because they are read without a parent.
			if(type!=1){
				pid = cursor.getString(cursor.getColumnIndexOrThrow("parent_key"));
			}

			addressBean.setId(sign);
			addressBean.setName(name);
			addressBean.setPid(pid);

			address.add(addressBean);
		}
		cursor.close(); 

		db1.close();
		return address;
	}
}
