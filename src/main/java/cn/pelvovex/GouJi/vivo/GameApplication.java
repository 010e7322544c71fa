/*
 * Reads the channel app id from the config.xml asset and starts the vivo union SDK with it. This
 * runs only in the main process, after the base application has done its own setup.
 */
package cn.pelvovex.GouJi.vivo;

import com.vivo.unionsdk.open.VivoUnionSDK;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.cocos2dx.lib.Cocos2dxApplication;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GameApplication extends Cocos2dxApplication {
	public static String CHANNEL_APP_ID = "";
	
	@Override
	public void onCreate()
	{
		super.onCreate();
        
		if(isMainProcess())
		{
			try {
	   		 DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	   		 DocumentBuilder builder;
		   	
			   builder = factory.newDocumentBuilder();
			   Document doc;
			   doc = builder.parse(getAssets().open("config.xml"));
			   
			   NodeList list = doc.getElementsByTagName("config");
			   
			   for (int i = 0; i < list.getLength(); i++) {
		        	Node the_node_item = list.item(i);
		        	// If a config element lacks either attribute, this line throws. The catch
		        	// below then ends the scan, and CHANNEL_APP_ID keeps whatever was set so far,
		        	// or stays empty.
		        	String str_name = the_node_item.getAttributes().getNamedItem("name").getNodeValue();
		        	String str_value = the_node_item.getAttributes().getNamedItem("value").getNodeValue();
		        	
		        	if(str_name.equals("channel_app_id"))
		        		CHANNEL_APP_ID = str_value;
			   }
		   } catch (Exception e) {
			   e.printStackTrace();
		   }
			
			// Runs even when parsing failed, and then uses the empty default id.
			VivoUnionSDK.initSdk(this,CHANNEL_APP_ID,false);
		}
	}
}
