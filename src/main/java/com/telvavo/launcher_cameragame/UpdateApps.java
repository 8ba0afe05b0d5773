/*
 * Checks a remote MySQL table for newer builds of the apps the launcher lists, and fills the
 * launcher's mUpdateList with name, source and icon maps for the ones to update. The constructor
 * reads a machine name from a config file. sqlCon and sqlSeek each open a connection through
 * getResultSet, walk the shared mRs cursor, and call destroyJdbc before every return, so conn,
 * stmt and mRs live only for one check. The rest offers a Wi-Fi test and dialogs that lead either
 * to the wireless settings or to the launcher's single-app update thread.
 */
package com.telvavo.launcher_cameragame;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import com.mysql.jdbc.Connection;
import com.mysql.jdbc.Statement;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class UpdateApps 
{	
	//内存中可更新的软件列表
	private ArrayList<PackageInformation> mLocalApkList;
	//升级时需要的临时列表
	private ArrayList<PackageInformation> mUpdateApkList;
	
	private Launcher mLauncher;
	
	//jdbc连接和语句
	public Connection conn = null;
    public Statement stmt = null;
    public ResultSet mRs = null;
	
    int num;
    private String MachineName;
    
    //数据库所需常量
    final static String TABLE_NAME="apk_test";
    
    // 查看指定软件版本
  	public static final int SQL_RECORD_FIND = 0;
	public static final int SQL_CONNECT_ERROR = -1;
	public static final int SQL_RECORD_ERROR = -2;
	    
	    
	
	/**
	 * The list is kept by reference, not copied. Any failure while reading the config, such as a
	 * missing file or an empty first line, leaves MachineName empty instead of failing
	 * construction.
	 */
	public UpdateApps(Launcher launcher, ArrayList<PackageInformation> local_package_information_list) throws IOException 
	{
		mLauncher = launcher;

		this.mLocalApkList = local_package_information_list;
		
		try
		{
			//从config.txt第一行获取机器型号
			GetMachineAt();
		}
		catch(Exception e)
		{
			MachineName ="";
		}
	}

	/**
	 * Reads only the first line of the config, decoded as GBK, and keeps the text after the first
	 * '='. For example, "model=A1" gives "A1". A line with no '=' is kept whole, because indexOf
	 * returns -1 and substring starts at 0.
	 */
	private void GetMachineAt() throws IOException
	{
		String paramfile;
		
		paramfile = "/system/etc/config.txt";

		FileInputStream fis = null;
		File file = new File(paramfile);
		if (file.exists()) 
		{
			fis = new FileInputStream(paramfile);
		}
		else
		{
			// If the file is missing here as well, the FileInputStream constructor throws, and the
			// constructor's catch handles it.
			paramfile = Environment.getExternalStorageDirectory() +"/system/etc/config.txt";
			fis = new FileInputStream(paramfile);
		}
		InputStreamReader isr = new InputStreamReader(fis, "GBK");
		BufferedReader reader = new BufferedReader(isr); // 读数据

		 
		String str = reader.readLine();
		reader.close();
		MachineName= str.substring(str.indexOf("=") + 1);
		
	}
			

	/**
	 * Nulling all three fields makes the next getResultSet build a fresh connection and statement.
	 * If one close throws, the remaining closes are skipped, but the fields are still reset.
	 */
	public void destroyJdbc()
	{
		// 数据库 释放资源
		
		try {
			if (mRs != null)
				mRs.close();
            if (conn != null)
                conn.close();
            if (stmt != null)
                stmt.close();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        
		mRs = null;
	    stmt = null; 
	    conn = null;
	}
	
	/**
	 * Reuses conn and stmt only while they are non-null. The statement is scroll-sensitive so that
	 * sqlCon can rewind mRs with beforeFirst. Any failure, including a missing driver, is printed
	 * and mapped to SQL_CONNECT_ERROR. On success it returns SQL_RECORD_FIND, so SQL_RECORD_ERROR
	 * never comes from here.
	 */
	private int  getResultSet() throws SQLException
	{	
		try
        {
			Log.i("Herry", "1");
            Class.forName("com.mysql.jdbc.Driver");  
            String url = "jdbc:mysql://db.example:3306/vdata?user=DB_USER&password=DB_PASSWORD";
            //数据库创建连接
            if(conn == null)
            {
            	conn = (Connection)DriverManager.getConnection(url);
            }     
			Log.i("Herry", "2");
            if(stmt == null)
            {
            	stmt = (Statement)conn.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_UPDATABLE);
            }
            
            StringBuffer sb = new StringBuffer();
            sb.append("select * from "+TABLE_NAME);
            // Only rows whose subject is one of these two values are fetched, so packages with any
            // other subject are never offered for update.
            sb.append(" where subject = \'系统\' or subject = \'游戏\'");
     
            mRs = stmt.executeQuery(sb.toString());
            Log.i("Herry", "3");
            return SQL_RECORD_FIND;		
        }
        catch(Exception e)
        {
        	e.printStackTrace();
        }
		return SQL_CONNECT_ERROR;
	}
	
	/**
	 * Builds the entry shape that mUpdateList holds. The max and seek values start at 0.
	 */
	private Map<String, Object> getHashMap(String name, String src, Drawable icon)
	{		
		Map<String, Object> result = new HashMap<String, Object>();		
		result.put("name", name);
		result.put("src", src);
		result.put("max", 0);
		result.put("seek", 0);
		result.put("icon", icon);	
		return result;
	}
	
	//单个软件升级
	public int sqlSeek(BubbleTextView textView) throws SQLException 
	{
		
		// Returns 0 and adds one entry when any row matches the view's package, whatever its
		// version. Returns -2 when no row matches and -1 when the connection fails. The update
		// list is cleared only after the connection succeeds.
		int result = -1;

		String local_pkgname = textView.getPackageName();
		int ret = getResultSet();
		if (ret != SQL_CONNECT_ERROR)
		{
			//数据库获取连接成功
			// 判断服务器中是否存在要更新的应用程序
			mLauncher.mUpdateList.clear();
			while (mRs.next()) 
			{
				//数据库中存在要更新的应用程序，获取更新信息
				if (local_pkgname.equals(mRs.getString("packagename")))
				{
					Map<String, Object> map = getHashMap(textView.getName(), mRs.getString("src"), textView.getIcon());
					mLauncher.mUpdateList.add(map);

					destroyJdbc();
					
					result = 0;
					return result;
				}
			}
			
			destroyJdbc();
			//数据库中不存在此程序的更新信息，服务器无此软件
			result = -2;		
			return result;
		}
		else
		{
			// 无法连接数据库连接
			destroyJdbc();
			result = -1;
			
			return result;
		}
	}
	

	//连接服务器检查更新
	public int sqlCon() throws SQLException
	{
		// Returns -1 on a connection or processing failure. Returns 0 when the first local app
		// alone has a newer version, and then only that entry is listed. Otherwise it returns 1 if
		// the second pass found updates and 2 if it found none.
		int result = -1;
		
		int ret = getResultSet();
		
		if (ret == SQL_CONNECT_ERROR)
		{
			destroyJdbc();
			
			return -1;
		}

		try
		{
			//数据库获取连接成功
			//先判断列表中第一个软件，如果存在更新返回
			mLauncher.mUpdateList.clear();
			// An empty mLocalApkList makes get(0) throw, and the outer catch turns that into -1.
			String pkgname = mLocalApkList.get(0).getPackageName();
			while (mRs.next()) 
			{
				String rs_name = mRs.getString("packagename");

				if (rs_name.equals(pkgname)) 
				{
					// For example, server versionCode 5 against installed 4 lists the first app
					// and returns at once. An equal or lower code breaks out and falls through to
					// the full scan.
					int rs_code = mRs.getInt("versionCode");
					int loc_code = mLauncher.getPackageManager().getPackageInfo(pkgname, PackageManager.GET_SIGNATURES).versionCode;
					if (rs_code > loc_code)
					{
						Map<String, Object> map = getHashMap(mLocalApkList.get(0).getAppName(), mRs.getString("src"), mLocalApkList.get(0).getIcon());
						
						mLauncher.mUpdateList.add(map);

						destroyJdbc();
						
						return 0;
						
					} else
					{
						break;
					}
				} else
				{
					continue;
				}
			}

			// The first pass may have moved the cursor anywhere, so it is rewound before every row
			// is scanned again.
			mRs.beforeFirst();

			while (mRs.next()) 
			{
				try
				{
					String rs_name = mRs.getString("packagename");
				
					// num is a field, reset for every row so that the catch below knows whether a
					// local match was found. The search starts at index 1 because index 0 was
					// handled by the first pass.
					num = -1;
					for (int j = 1; j < mLocalApkList.size(); j++) 
					{
						pkgname = mLocalApkList.get(j).getPackageName();
						if (rs_name.equals(pkgname)) 
						{//更新指定程序，获得软件下标
							num = j;
							break;
						}

					}
							
					if (num != -1) 
					{
						int rs_code = mRs.getInt("versionCode");
							
						// If the matched package is not installed, getPackageInfo throws and the
						// catch below lists the app without comparing versions.
						int loc_code = mLauncher.getPackageManager().getPackageInfo(pkgname, PackageManager.GET_SIGNATURES).versionCode;
						if (rs_code > loc_code) 
						{
							Map<String, Object> map = getHashMap(mLocalApkList.get(num).getAppName(), mRs.getString("src"), mLocalApkList.get(num).getIcon());
							mLauncher.mUpdateList.add(map);
					

						}	
					}
				}
				catch(Exception e)
				{
					//出错时仍将该软件加入更新列表
					if (num != -1) {
						Map<String, Object> map = getHashMap(mLocalApkList.get(num).getAppName(), mRs.getString("src"), mLocalApkList.get(num).getIcon());
						mLauncher.mUpdateList.add(map);
					}
				}
			}
		} 
		catch (Exception e)
		{
			destroyJdbc();
			
			return -1;
		}
		
		destroyJdbc();
		
		// This runs only after the second pass, so an empty list here means no row was newer than
		// what is installed.
		if (mLauncher.mUpdateList.size() == 0) 
			result = 2;
		else 
			result = 1;
		return result;
	}
	
	// 判断WIFI是否启动并且链接成功
	public boolean isWiFiActive() 
	{
		// Returns true only if some network reports the type name "WIFI" and is connected. A null
		// manager or a null info array gives false.
		ConnectivityManager connectivity = (ConnectivityManager) mLauncher.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (connectivity != null)
		{
			
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) 
			{
				for (int i = 0; i < info.length; i++)
				{
					if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) 
					{
						return true;
					}
				}

			}

		}
		return false;
	}

	// 提示网络不可用，可跳转到无线网设置
	public void setNetwork() 
	{
		// The positive button opens the system wireless settings from the launcher activity. The
		// negative button only cancels the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(mLauncher);

		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle("网络状态");
		builder.setMessage("当前网络不可用，是否设置网络?");

		builder.setPositiveButton("设  置", new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{

				mLauncher.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
			}
		});

		builder.setNegativeButton("取  消",	new DialogInterface.OnClickListener()
		{
					public void onClick(DialogInterface dialog, int which) 
					{

						dialog.cancel();
					}
		});
		builder.create();
		builder.show();
	}

	
	//如果需要更新的软件不存在弹出是否安装对话
	public void askDownloadApk(String str) 
	{
		// An empty str shows a plain notice with only a cancel button. Any other value adds a
		// confirm button. On confirm, without Wi-Fi it chains to the setNetwork dialog. Otherwise
		// it shows the launcher's wait dialog and runs mLauncher.updateSinglePro on a new thread,
		// off the UI thread.
		AlertDialog.Builder builder = new AlertDialog.Builder(mLauncher);

		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("提示");
		if(str.equals(""))
		{
			builder.setMessage("服务器上没有此应用程序");

		}
		else
		{
			builder.setMessage("本地存储没有此应用程序，是否到服务器下载安装？");
			
			builder.setPositiveButton("确  定", new DialogInterface.OnClickListener() 
			{
				public void onClick(DialogInterface dialog, int whichButton) 
				{

		    		if (isWiFiActive() == false) 
					{
						setNetwork();
					} else 
					{	
						mLauncher.createWaitDialog();
						new Thread(mLauncher.updateSinglePro).start();
					}
				}
			});
		}
		
		builder.setNegativeButton("取  消",	new DialogInterface.OnClickListener() 
		{
					public void onClick(DialogInterface dialog, int whichButton) 
					{
						dialog.cancel();
					}
		});
		builder.create();
		builder.show();
	}	
}
