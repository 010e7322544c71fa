/*
 * Base application that reads UMeng keys from the config.xml asset and starts UMeng analytics and
 * push in every process. In the main process only, it also sets up Bugly crash reporting tagged
 * with a stored user id. Subclasses call super.onCreate first and reuse isMainProcess for their
 * own main-process setup. mAppContext is set only in the main process, so it stays null elsewhere.
 */
package org.cocos2dx.lib;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.bugly.crashreport.CrashReport;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;

import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Cocos2dxApplication extends Application {
	public static String UMENG_APP_KEY = "";
	public static String UMENG_CHANNEL = "";
	public static String UMENG_MESSAGE_SECRET = "";
	
	public static Context mAppContext = null;
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		
		try {
	   		 DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	   		 DocumentBuilder builder;
		   	
			   builder = factory.newDocumentBuilder();
			   Document doc;
			   doc = builder.parse(getAssets().open("config.xml"));
			   
			   NodeList list = doc.getElementsByTagName("config");
			   for (int i = 0; i < list.getLength(); i++) {
		        	Node the_node_item = list.item(i);
		        	// A config element without name or value throws here, and the catch stops the
		        	// loop. Keys after it keep their empty defaults.
		        	String str_name = the_node_item.getAttributes().getNamedItem("name").getNodeValue();
		        	String str_value = the_node_item.getAttributes().getNamedItem("value").getNodeValue();
		        	
		        	if(str_name.equals("umeng_appkey"))
		        		UMENG_APP_KEY = str_value;
		        	else if(str_name.equals("umeng_channel"))
		        		UMENG_CHANNEL = str_value;
		        	else if(str_name.equals("umeng_message_secret"))
		        		UMENG_MESSAGE_SECRET = str_value;
			   }
		   } catch (Exception e) {
			   e.printStackTrace();
		   }
		
		// Runs even if parsing failed, and then gets empty strings for key, channel and secret.
		UMConfigure.init(this, UMENG_APP_KEY, UMENG_CHANNEL,UMConfigure.DEVICE_TYPE_PHONE, UMENG_MESSAGE_SECRET);
		PushAgent.getInstance(this).setNotificaitonOnForeground(false);//不弹出通知
		PushAgent.getInstance(this).setNotificationPlaySound(0);
		
		//注册推送
		PushAgent.getInstance(this).register(new IUmengRegisterCallback() {
		    @Override
		    public void onSuccess(String deviceToken) {
		    }

		    @Override
		    public void onFailure(String s, String s1) {
		    }
		});
		
		if(isMainProcess())
		{
			String userid = "";
			try
			{
				   // The user id is stored under userid in the private bpdata preferences. A
				   // missing entry or a read error leaves it empty, and Bugly then gets no user
				   // id.
				   SharedPreferences sharedPreferences=getApplicationContext().getSharedPreferences("bpdata",
						  Context.MODE_PRIVATE);  
				   
				   userid = sharedPreferences.getString("userid", "");
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			mAppContext = getApplicationContext();
			
			// 获取当前包名
			CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(mAppContext);
			// The package name is used as the channel string.
			strategy.setAppChannel(mAppContext.getPackageName());  //设置渠道
			strategy.setUploadProcess(true); 
			
			CrashReport.initCrashReport(mAppContext, "YOUR_BUGLY_APP_ID", false,strategy);
			if(!userid.isEmpty())
				CrashReport.setUserId(userid);
		}
	}
	
	public boolean isMainProcess(){
		// 获取当前进程名
		ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		// A null list means the process can't be identified, and the method then treats the caller
		// as the main process.
		List<ActivityManager.RunningAppProcessInfo> applicaitonProcessList = am.getRunningAppProcesses();
		if(applicaitonProcessList != null) {
			String str_curr_process_name = "";
			for(ActivityManager.RunningAppProcessInfo procInfo : applicaitonProcessList) {
				// Finds this process by pid. If no entry matches, the name stays empty and the
				// comparison below returns false.
				if(procInfo.pid == android.os.Process.myPid()) {
					if(procInfo.processName != null) {
						str_curr_process_name = procInfo.processName;
						break;
					}
				}
			}
			//通过进程名判断是否是主进程，因为只有主进程需要在 onCreate() 进行 SDK 的初始化等操作
			String str_main_process_name = this.getApplicationContext().getPackageName();
			if(str_curr_process_name.equalsIgnoreCase(str_main_process_name))
				return true;
			else
				return false;
		}
		return true;
	}
}
