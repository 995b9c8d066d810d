/*
 * Holds process-wide state: a cache map, the IVR menu data and one DBAdapter created in onCreate,
 * which also enables MobclickAgent error reporting. The adapter is closed in onTerminate and on
 * low memory.
 */
package com.telbetia.android;

import android.app.Application;

import com.telbetia.android.resource.IvrType;
import com.telbetia.phone.common.DBAdapter;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
*全局数据的自定义Application类
*/
public class MyApplication extends Application{
	public Map<String, Object> mCache    = new HashMap<String, Object>();
	public DBAdapter           dbAdapter;
	
	/**系统默认*/
	public IvrType             mIvrRootMenu = new IvrType();
	
	/**推送过来自定义*/
	public List<IvrType>       mIvrMainMenus = new Vector<IvrType>();
	/**推送定制为空，其他是页面索引,页面初始赋值使用，判断为-1表示外部跳转，首页基本赏析*/
	public String              mIvrPushMenuCode = "";

    // 友盟
	@Override
    public void onCreate(){
        // Created once per process, before any activity of the app starts.
        dbAdapter = new DBAdapter(MyApplication.this);
        MobclickAgent.onError(this);
    }
    
    public void onTerminate(){
    	super.onTerminate();
        dbAdapter.close();
    }

    public void onLowMemory(){
    	super.onLowMemory();
        dbAdapter.close();
    }
}
