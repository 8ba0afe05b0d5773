/*
 * Builds the launcher's start layout from two XML resources. screen_config_primary gives the list
 * of screens, and screen_primary gives each item's placement, which is handed to
 * Launcher.addAppInLayout. getScreenConfigs and addViewFromXml each parse their resource again
 * through the shared mXrp parser and close it afterwards. Both read only elements at depth 3, so
 * elements at other depths are ignored.
 */
package com.telvavo.launcher_cameragame;

import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * This class reads the screen and item configuration files
 * stored in the "res/xml" directory and adds the configured items to the Launcher.
 */
public class XMLConfigHelper {

	
	/**
	 * An item whose XML omits the position attribute reads as INTEGER_VALUE_LOST, which has this
	 * same value, -1.
	 */
	public static final int XML_POSITION_HOTSEAT = -1;
	public static final int XML_TYPE_APP = 0;
	public static final int XML_TYPE_ONE = 1;
	public static final int XML_TYPE_TWO = 2;
	public static final int XML_TYPE_THREE = 3;
	public static final int XML_TYPE_FOUR = 4;
	
	
	public static final int XML_TYPE_APPHIDE = 12;	
	
	public static final int XML_TYPE_SNAP = 5;
	public static final int XML_TYPE_FOLDER = 6;
	public static final int XML_TYPE_PLAY_FILE = 7;
	public static final int XML_TYPE_VIEW_CLOCK = 8;
	public static final int XML_TYPE_VIEW_PHOTO = 9;
	public static final int XML_TYPE_LEISURE = -1;
	
	/**
	 * The fallback returned by getAttributeUnsignedIntValue when an attribute is absent.
	 */
	private static final int INTEGER_VALUE_LOST = -1;
	/**
	 * Holds until getScreenConfigFromXml reaches the end of the document and replaces it with the
	 * number of screens counted.
	 */
	private static final int DEFAULT_LAYOUT_SIZE = 11;
	private static final String APP = "app";
	private static final String POSITION = "position";
	private static final String LOCATION = "location";
	private static final String NAME = "name";
	private static final String ICON = "icon";
	private static final String X = "x";
	private static final String Y = "y";
	private static final String SPANX = "spanX";
	private static final String SPANY = "spanY";
	private static final String SNAP = "snap";
	private static final String PACKAGE_NAME = "packageName";
	private static final String CLASS_NAME = "className";
		
	/**
	 * Landscape
	 */
	private boolean mPortrait = false;

	private Launcher mLauncher;
	private XmlResourceParser mXrp;
	private int mLayoutSize;
	private ArrayList<ItemInfo> mDockBarItemInfos;
	
	/**
	 * Only index 0 of each array is read.
	 */
	private int[] mLayoutXmls;
	private int[] mViewXmls;
	private ArrayList<ItemInfo> mItemInfos;
	private ArrayList<ScreenConfig> mScreenConfigs;
	private ItemInfo mTempInfo;

	public XMLConfigHelper(Launcher launcher) {
		mLauncher = launcher;
		mLayoutXmls = new int[] { R.xml.screen_config_primary };
		mViewXmls = new int[] { R.xml.screen_primary };
		mLayoutSize = DEFAULT_LAYOUT_SIZE;
	}

	/**
	 * 设置当前横屏还是竖屏
	 * 
	 * @param portrait
	 */
	public void setPortrait(boolean portrait) {
		mPortrait = portrait;
	}

	/**
	 * 获取screen_config_primary.xml 配置的Screen logs
	 * @return
	 */
	public ArrayList<ScreenConfig> getScreenConfigs() {
		// Every call parses the resource again and replaces mScreenConfigs with a new list.
		getScreenConfigFromXml();
		
		return mScreenConfigs;
	}
	/**
	 * Depth 1 is the root, so depth 3 means the grandchildren of the root. For example, a root
	 * holding one group with two children yields two ScreenConfig objects and sets mLayoutSize to
	 * 2. If a parse error occurs first, the partial list is kept and mLayoutSize keeps its earlier
	 * value.
	 */
	private void getScreenConfigFromXml() {

		mXrp = mLauncher.getResources().getXml(mLayoutXmls[0]);
		
		
		int loopcount = 0;
		try {
			mScreenConfigs = new ArrayList<ScreenConfig>();
			int eventType = mXrp.next();

			while (true) {
				if(eventType == XmlPullParser.START_DOCUMENT){
					
				}else if (eventType == XmlPullParser.START_TAG) {
					// 用depth判断，得到第一屏或第二屏配置
					switch (mXrp.getDepth()) {
					case 3:// 同时找到第一屏和第二屏
						String name = mXrp.getAttributeValue(null, NAME);
						String icon = mXrp.getAttributeValue(null, ICON);
						ScreenConfig screenConfig = new ScreenConfig(name, icon);
						mScreenConfigs.add(screenConfig);
						loopcount++;
					}

				} else if (eventType == XmlPullParser.END_TAG) {

				} else if (eventType == XmlPullParser.END_DOCUMENT) {
					mLayoutSize = loopcount;
					break;
				}
				eventType = mXrp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mXrp.close();
	}
	/**
	 * The order matters, because addViews walks the mItemInfos list that the parse has just
	 * rebuilt.
	 */
	public void addViewFromXml() {
		getViewConfigFromXml();
		addViews();
	}


	private void getViewConfigFromXml() {
		mItemInfos = new ArrayList<ItemInfo>();		
		mXrp = mLauncher.getResources().getXml(mViewXmls[0]);
		try {
			int eventType = mXrp.next();
			while (true) {
				if(eventType == XmlPullParser.START_DOCUMENT){
					
				}else if (eventType == XmlPullParser.START_TAG) {
					// 用depth判断，得到第一屏或第二屏配置
					switch (mXrp.getDepth()) {
					// Each depth-3 element becomes one ItemInfo. Missing numeric attributes become
					// -1, and missing string attributes become null.
					case 3:							
						mTempInfo = new ItemInfo();
						int app = mXrp.getAttributeUnsignedIntValue(null, APP,
								INTEGER_VALUE_LOST);
						int position = mXrp.getAttributeUnsignedIntValue(null,
								POSITION, INTEGER_VALUE_LOST);
						String name = mXrp.getAttributeValue(null, NAME);
						String icon = mXrp.getAttributeValue(null, ICON);
						int x = mXrp.getAttributeUnsignedIntValue(null, X,
								INTEGER_VALUE_LOST);
						int y = mXrp.getAttributeUnsignedIntValue(null, Y,
								INTEGER_VALUE_LOST);
						int spanX = mXrp.getAttributeUnsignedIntValue(null,
								SPANX, INTEGER_VALUE_LOST);
						int spanY = mXrp.getAttributeUnsignedIntValue(null,
								SPANY, INTEGER_VALUE_LOST);
						String packageName = mXrp.getAttributeValue(null, PACKAGE_NAME);
						String classname = mXrp.getAttributeValue(null, CLASS_NAME);
						mTempInfo.setApplicationConfig(app, position, name,
								icon, x, y, spanX, spanY,packageName, classname);
						mItemInfos.add(mTempInfo);

					}

				} else if (eventType == XmlPullParser.END_TAG) {

				} else if (eventType == XmlPullParser.END_DOCUMENT) {
					break;
				}
				eventType = mXrp.next();
			}
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mXrp.close();

	}

	private void addViews() {
		for (Iterator<ItemInfo> itemIterator = mItemInfos.iterator(); itemIterator
				.hasNext();) {
			mTempInfo = itemIterator.next();
			// The y value is passed before x in this call, so the argument order must follow
			// addAppInLayout's parameters.
			mLauncher.addAppInLayout(mTempInfo.getPosition(),
					mTempInfo.getName(), mTempInfo.getIcon(), mTempInfo.getY(),
					mTempInfo.getX(), mTempInfo.getSpanX(),
					mTempInfo.getSpanY(),
					mTempInfo.getPackageName(),mTempInfo.getApp(),mTempInfo.getClassName());
		}
	}

	/**
	 * 用于保存XML配置的view信息
	 * 
	 */
	public class ItemInfo {
		private int app;
		private int position;
		private String name;
		private String icon;
		private String packageName;
		private String className;
		
		private int x;
		private int y;
		private int spanX;
		private int spanY;
		private int snap;
		private String location;
		
		private boolean available = true;

		public int getApp() {
			return app;
		}

		public int getPosition() {
			return position;
		}

		public int getX() {
			return x;
		}

		public int getY() {
			return y;
		}

		public int getSpanX() {
			return spanX;
		}

		public int getSpanY() {
			return spanY;
		}

		public String getName() {
			return name;
		}

		public String getIcon() {
			return icon;
		}

		public int getSnap() {
			return snap;
		}

		public String getLocation() {
			return location;
		}

		public String getPackageName() {
			return packageName;
		}
		

		public boolean isAvailable() {
			return available;
		}
		
		public String getClassName(){
			return className;
		}

		/**
		 * Sets every field the layout pass reads in one call. snap, location and available are
		 * left at their defaults.
		 */
		public void setApplicationConfig(int app, int position, String name,
				String icon, int x, int y, int spanX, int spanY, String packageName, String className) {
			this.app = app;
			this.position = position;
			this.name = name;
			this.icon = icon;
			this.x = x;
			this.y = y;
			this.spanX = spanX;
			this.spanY = spanY;
			this.packageName = packageName;
			this.className = className;
		}

		@Override
		public String toString() {
			return "Config ::: " + "app--->" + app + " ::: " + "position--->"
					+ position + " ::: " + "name--->" + name + " ::: "
					+ "icon--->" + icon + " ::: " + "x--->" + x + " ::: "
					+ "y--->" + y + " ::: " + "spanX--->" + spanX + " ::: "
					+ "spanY--->" + spanY + " ::: " 
					+ "intent--->" + packageName + ":::" + className ;
		}
	}

	public class ScreenConfig {
		private String name;
		private String icon;

		public ScreenConfig(String name, String icon) {
			this.name = name;
			this.icon = icon;
		}

		public String getName() {
			return name;
		}

		public String getIcon() {
			return icon;
		}

		@Override
		public String toString() {
			// Returning only the name means anything that prints a ScreenConfig shows the screen's
			// name.
			return name;
		}
	}
}
