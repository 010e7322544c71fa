/*
 * Runs engine requests on the Android UI side: other code posts a Message with a code in what, and
 * handleMessage routes it to one worker method that shows a dialog, opens a URL, shares, starts a
 * payment or updates the native game library. Slow work (the library update and the two payment
 * lookups) runs on a new thread, and the result is posted back as another Message so dialogs and
 * activities are only touched on the looper thread. The update path forms a small state machine:
 * HANDLER_UPDATE downloads and verifies libcocos2dcpp.so, then posts either
 * HANDLER_UPDATE_SUCCESS, which loads the library and starts the activity, or HANDLER_UPDATE_FAIL,
 * whose dialog can post HANDLER_UPDATE again. Payments share order details through static fields
 * that are written before the worker thread starts and are read later by the static payment
 * handlers.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import cn.pelvovex.ui.Dialog.BPMessageDialog;
import cn.pelvovex.ui.Dialog.OnBtnClickListener;

import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Being a Handler, every method reached from handleMessage runs on the looper of the thread that
 * built this instance; the background threads in so_update call sendMessage on this same object to
 * get back onto that looper.
 */
public class Cocos2dxHandler extends Handler 
{
	/**
	 * Values for Message.what. Each one maps to exactly one method in handleMessage; the numbers
	 * are not contiguous, and any code not listed falls to the default branch and is dropped
	 * silently.
	 */
	public final static int HANDLER_SHOW_DIALOG = 1;
	public final static int HANDLER_SHOW_EDITBOX_DIALOG = 2;
	public final static int HANDLER_SHOW_MESSAGEBOX = 3;
	public final static int HANDLER_OPEN_URL = 4;
	public final static int HANDLER_SHOW_URL = 5;
	public final static int HANDLER_RUN_URL = 9;
	
	public final static int HANDLER_WECHATSHARE = 12;
	public final static int HANDLER_WECHATSHARE_IMAGE = 13;
	public final static int HANDLER_WECHATAUTH = 14;
	public final static int HANDLER_CHANNEL_PAY = 15;
	public final static int HANDLER_CHANNEL_INIT = 16;
	public final static int HANDLER_CHANNEL_LOGIN = 17;
	public final static int HANDLER_CHANNEL_LOGOUT = 18;
	public final static int HANDLER_UPDATE_PROGRESS = 20;
	public final static int HANDLER_WEIXINPAY = 25;
	public final static int HANDLER_UMENG_INIT = 26;
	
	public final static int HANDLER_ALIPAY = 24;
	
	public final static int HANDLER_UPDATE = 27;
	public final static int HANDLER_UPDATE_FAIL = 28;
	public final static int HANDLER_UPDATE_SUCCESS = 29;
	
	/**
	 * Failure reasons carried in arg1 of a HANDLER_UPDATE_FAIL message; so_update_fail picks its
	 * dialog text and buttons from this value.
	 */
	public final static int CODE_UPDATE_SUCCESS = 0;
	public final static int CODE_UPDATE_NET_FAIL = 1;
	public final static int CODE_UPDATE_IO_FAIL = 2;
	public final static int CODE_UPDATE_DATA_FAIL = 3;
	public final static int CODE_UPDATE_UNKNOWN_FAIL = 4;
	
	/**
	 * Guards System.load in so_update_success so the downloaded library is loaded at most once per
	 * process, even when a retry leads to a second success message.
	 */
	public static boolean mSoLoaded = false;
	
	/**
	 * Details of the order currently being paid, shared by weixin_pay, ali_pay and the two static
	 * payment handlers; starting a new order of either kind overwrites the values of the previous
	 * one.
	 */
	public static String sstr_bp_orderid = "";
	public static String sstr_bp_productid = "";
	public static String sstr_bp_productname = "";
	public static int sint_bp_price = 0;
	public static int sint_bp_userid = 0;
	public static int sint_bp_param = 0;
	
	/**
	 * Only dispatches; each case hands the whole Message on, so the meaning of obj, arg1 and arg2
	 * is set by the target method.
	 */
	@Override
	public void handleMessage(Message msg) 
	{
		switch (msg.what) 
		{
			case HANDLER_SHOW_DIALOG:
			{
				this.showDialog(msg);
				break;
			}
			case HANDLER_SHOW_EDITBOX_DIALOG:
			{
				this.showEditBoxDialog(msg);
				break;
			}
			case HANDLER_SHOW_MESSAGEBOX:
			{
				this.show_messagebox(msg);
				break;
			}
			case HANDLER_OPEN_URL:
			{
				this.open_url(msg);
				break;
			}
			case HANDLER_SHOW_URL:
			{
				this.show_url(msg);
				break;
			}
			case HANDLER_RUN_URL:
			{
				this.run_url(msg);
				break;
			}
			case HANDLER_WECHATSHARE:
			{
				this.wechatshare(msg);
				break;
			}
			case HANDLER_WECHATSHARE_IMAGE:
			{
				this.wechatshare_image(msg);
				break;
			}
			case HANDLER_WECHATAUTH:
			{
				this.wechatauth(msg);
				break;
			}
			case HANDLER_CHANNEL_PAY:
			{
				this.channel_pay(msg);
				break;
			}
			case HANDLER_CHANNEL_INIT:
			{
				this.channel_init(msg);
				break;
			}
			case HANDLER_CHANNEL_LOGIN:
			{
				this.channel_login(msg);
				break;
			}
			case HANDLER_CHANNEL_LOGOUT:
			{
				this.channel_logout(msg);
				break;
			}
			case HANDLER_UPDATE_PROGRESS:
			{
				this.so_update_progress(msg);
				break;
			}
			case HANDLER_WEIXINPAY:
			{
				this.weixin_pay(msg);
				break;
			}
			case HANDLER_UMENG_INIT:
			{
				this.umeng_init(msg);
				break;
			}
			case HANDLER_ALIPAY:
			{
				this.ali_pay(msg);
				break;
			}
			case HANDLER_UPDATE:
			{
				this.so_update(msg);
				break;
			}
			case HANDLER_UPDATE_FAIL:
			{
				this.so_update_fail(msg);
				break;
			}
			case HANDLER_UPDATE_SUCCESS:
			{
				this.so_update_success(msg);
				break;
			}
			default:
			{
				break;
			}
		}
		
	}
	
	/**
	 * Built by the no-argument Handler constructor during static initialisation, so it is bound to
	 * the looper of the thread that first loads this class, and messages posted from the
	 * weixin_pay worker thread are handled there.
	 */
	public static Handler mWeiXinPaymentHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			if(msg.what == HANDLER_WEIXINPAY)
			{
				// arg1 is the server's "type" value, or 0 when the lookup failed; 1 selects the
				// web payment page, and every other value, including a failed lookup, selects the
				// plugin payment.
				if (msg.arg1 == 1) 
				{
					String weburl = "https://open.publisher.example/hpay/pay.aspx?order_serialid=";
					weburl += sstr_bp_orderid;		
					final Intent toWebType = new Intent(Cocos2dxActivity.mActivity, Cocos2dxWebToolsActivity.class);
					// The page URL is passed as the intent action, and request code 12501 lets the
					// activity's result handling tell this flow apart from the Ali flow, which
					// uses 12502.
					toWebType.setAction(weburl);
					Cocos2dxActivity.mActivity.startActivityForResult(toWebType, 12501);
				} 
				else 
				{
					// The 1 selects this payment kind in the plugin call; if the plugin refuses to
					// start, the native side receives "fail" right away, otherwise no callback is
					// made here.
					if (!Cocos2dxActivity.mActivity.mPlugins.pay(sstr_bp_productname, sstr_bp_orderid, String.valueOf(sint_bp_price), 1, sint_bp_param)) 
					{
						Cocos2dxHelper.nativeweixinpaycallback("fail");
					}
				} 
			}
		}
	};
	
	/**
	 * Same flow as mWeiXinPaymentHandler, with request code 12502, plugin kind 2 and the Ali
	 * native callback.
	 */
	public static Handler mAliPaymentHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			if (msg.what == HANDLER_ALIPAY) 
			{
				if (msg.arg1 == 1) 
				{
					String weburl = "https://open.publisher.example/hpay/pay.aspx?order_serialid=";
					weburl += sstr_bp_orderid;
					final Intent toWebType = new Intent(Cocos2dxActivity.mActivity, Cocos2dxWebToolsActivity.class);
					toWebType.setAction(weburl);
					Cocos2dxActivity.mActivity.startActivityForResult(toWebType, 12502);
				} 
				else 
				{
					if (!Cocos2dxActivity.mActivity.mPlugins.pay(sstr_bp_productname, sstr_bp_orderid, String.valueOf(sint_bp_price), 2, sint_bp_param)) 
					{
						Cocos2dxHelper.nativealipaycallback("fail");
					}
				} 

			}
		}
	};

	public static class DialogMessage
	{
		public String titile;
		public String message;

		public DialogMessage(String title, String message)
		{
			this.titile = title;
			this.message = message;
		}
	}    

	/**
	 * Carries the editor settings inside msg.obj of a HANDLER_SHOW_EDITBOX_DIALOG message;
	 * showEditBoxDialog casts obj to this type.
	 */
	public static class EditBoxMessage 
	{
		public String title;
		public String content;
		public int inputMode;
		public int inputFlag;
		public int returnType;
		public int maxLength;
		
		public EditBoxMessage(String title, String content, int inputMode, int inputFlag, int returnType, int maxLength) 
		{
			this.content = content;
			this.title = title;
			this.inputMode = inputMode;
			this.inputFlag = inputFlag;
			this.returnType = returnType;
			this.maxLength = maxLength;
		}
	}
	
	/**
	 * Returns a bitmap whose JPEG encoding at quality 80 is no larger than size bytes, by halving
	 * both dimensions until it fits. The result is decoded back from those JPEG bytes, so it shows
	 * the compression and the reduced size. Any exception, such as an unreadable source, is
	 * printed and null is returned.
	 */
	public static Bitmap imageThumb(String filename, int size)
	{
		Bitmap bmfinal = null;
		
		try
		{
			Bitmap bm = null;
			
			final File the_file = new File(filename);

			// A path that exists on the file system wins; otherwise the same string is opened as a
			// path inside the APK assets.
			if (the_file.exists()) {
				FileInputStream fis = new FileInputStream(filename);
				bm = BitmapFactory.decodeStream(fis);
				fis.close();
			} else {
				AssetManager am = Cocos2dxApplication.mAppContext.getAssets();
				InputStream streamBitmap = am.open(filename);
				bm = BitmapFactory.decodeStream(streamBitmap);
				streamBitmap.close();
			}

			// If the data cannot be decoded, bm is null, and the NullPointerException here ends in
			// the catch, so the method returns null.
			int width = bm.getWidth();
			int height = bm.getHeight();

			// Quality stays fixed; only the dimensions shrink on each pass.
			int quality = 80;

			// halve the size until the JPEG data fits into the limit
			while(true)
			{
				Bitmap newbm = Bitmap.createScaledBitmap(bm, width, height, true);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();        
				newbm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
				
				if (width != newbm.getWidth() || height != newbm.getHeight())
				{
					newbm.recycle();
				}

				// Example: an 800x600 source whose JPEG is 90,000 bytes is retried at 400x300; if
				// that encodes to 25,000 bytes, then 25,000 is no more than a 32768-byte limit and
				// the loop ends.
				if (baos.toByteArray().length <= size)
				{
					bm.recycle();
					// The source is no longer needed once a size fits; the bitmap returned is
					// rebuilt from the compressed bytes, not taken from newbm.
					bmfinal = null;
					
					{
						byte[] byte_image = baos.toByteArray();
						
						bmfinal = BitmapFactory.decodeByteArray(byte_image, 0, byte_image.length);
					}
					break;
				}
				else
				{
					// Integer halving, e.g. 5 becomes 2. If a dimension reaches 0 before the data
					// fits, createScaledBitmap throws and the method returns null through the
					// catch.
					width /= 2;
					height /= 2;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return bmfinal;
	}
	
	/**
	 * Same search as imageThumb, but returns the JPEG bytes that fit within size, or null on any
	 * exception.
	 */
	public static byte[] imageThumbBytes(String filename, int size)
	{
		byte[] bytes = null;
		
		try
		{
			Bitmap bm = null;
			
			final File the_file = new File(filename);

			if (the_file.exists()) {
				FileInputStream fis = new FileInputStream(filename);
				bm = BitmapFactory.decodeStream(fis);
				fis.close();
			} else {
				AssetManager am = Cocos2dxApplication.mAppContext.getAssets();
				InputStream streamBitmap = am.open(filename);
				bm = BitmapFactory.decodeStream(streamBitmap);
				streamBitmap.close();
			}

			int width = bm.getWidth();
			int height = bm.getHeight();

			int quality = 80;

			// halve the size until the JPEG data fits into the limit
			while(true)
			{
				Bitmap newbm = Bitmap.createScaledBitmap(bm, width, height, true);

				ByteArrayOutputStream baos = new ByteArrayOutputStream();        
				newbm.compress(Bitmap.CompressFormat.JPEG, quality, baos);
				
				if (width != newbm.getWidth() || height != newbm.getHeight())
				{
					newbm.recycle();
				}

				if (baos.toByteArray().length <= size)
				{
					bm.recycle();
					// The compressed bytes are returned as they are, without decoding them back
					// into a bitmap.
					bytes = baos.toByteArray();
					break;
				}
				else
				{
					width /= 2;
					height /= 2;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}

		return bytes;
	}
	
	/**
	 * Expects msg.obj to be a HashMap with "title" and "message" keys and shows a one-button
	 * dialog; pressing the button only dismisses it, and nothing is reported to native code.
	 */
	public void showDialog(Message msg)
	{
		final HashMap<String, String> the_params = (HashMap<String, String>) msg.obj;
		
		final String str_title = the_params.get("title");
		final String str_message = the_params.get("message");
		
		final BPMessageDialog dialog = new BPMessageDialog(Cocos2dxActivity.mActivity);
		// With both cancel paths turned off, the button is the only way to close the dialog.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.title(str_title);
		dialog.content(str_message);
		dialog.style(0);
		dialog.btnNum(1);
		dialog.titleTextSize(23);
		dialog.widthScale((float) 0.50);
		dialog.heightScale((float) 0.50);
		dialog.btnText("确定");
		dialog.show();
		dialog.setOnBtnClickListener(new OnBtnClickListener(){

			@Override
			public void onBtnClick() 
			{
				dialog.dismiss();
			}
			
		});
	}
	
	/**
	 * Makes the copy of libcocos2dcpp.so in the app's files directory match the MD5 the server
	 * names, and ends by posting exactly one HANDLER_UPDATE_SUCCESS or HANDLER_UPDATE_FAIL. It
	 * checks, in order, whether the current copy already matches, whether the library bundled in
	 * the APK matches and can be copied over, and only then downloads a zip and extracts the file.
	 * All of this runs on a new thread; results come back through sendMessage.
	 */
	public void so_update(Message msg)
	{
		final Thread thread = new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				// The library that so_update_success later loads with System.load is kept here, in
				// app-private storage.
				String str_filename = Cocos2dxApplication.mAppContext.getFilesDir().getAbsolutePath() + File.separator + "libcocos2dcpp.so";

				// The digest of the present copy is sent to the server and compared with its
				// answer below.
				String str_md5 = MD5.getFileDigest(str_filename);

				String str_file_url = "";
				String str_file_md5 = "";

				try
				{
					{
						// First progress report, at 0 percent, before the network call;
						// so_update_progress receives it.
						Message msg = new Message();
						msg.what = Cocos2dxHandler.HANDLER_UPDATE_PROGRESS;
						msg.arg1 = 0;
						msg.obj = "正在连接服务器...";
						sendMessage(msg);
					}
					
					String str_url = String.format("https://init.publisher.example/mobile/update.php?appid=%s&areaid=1&channelid=%s&keyword=%s&version=%s&md5=%s", 
							Cocos2dxActivity.PELVOVEX_APP_ID, Cocos2dxActivity.PELVOVEX_CHANNEL_ID, Cocos2dxActivity.PELVOVEX_KEYWORD, Cocos2dxActivity.PELVOVEX_VERSION, str_md5);
					
					URL the_url = new URL(str_url);

					HttpURLConnection urlConnection = (HttpURLConnection) the_url.openConnection();
					urlConnection.setDoOutput(false);//允许输出  
					urlConnection.setDoInput(true);//允许输入  
					urlConnection.setRequestMethod("GET");  
					urlConnection.setUseCaches(true);  
					urlConnection.setInstanceFollowRedirects(true); 
					urlConnection.setConnectTimeout(3000);//设置连接主机超时（单位：毫秒）
					urlConnection.connect();  

					int code = urlConnection.getResponseCode();
					// Any status other than 200 is reported as a network failure, and the thread
					// ends without reading a body.
					if (code == HttpURLConnection.HTTP_OK) {  

					} else {
						Message msg = new Message();
						msg.what = HANDLER_UPDATE_FAIL;
						msg.arg1 = CODE_UPDATE_NET_FAIL;
						sendMessage(msg);
						return;
					}

					BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));  
					String line = "";  
					String response = "";

					while ((line = reader.readLine()) != null) {  
						response += line + "\n";
					}  

					reader.close();
					urlConnection.disconnect();

					// The body must be a JSON object with a "resdata" object holding "url" and
					// "md5"; a missing key throws JSONException, which is not an IOException and
					// so maps to CODE_UPDATE_DATA_FAIL below.
					JSONObject json = new JSONObject(response);

					json = json.getJSONObject("resdata");

					str_file_url = json.getString("url");
					str_file_md5 = json.getString("md5");
				}
				catch(Exception e)
				{
					e.printStackTrace();

					Message msg = new Message();
					msg.what = HANDLER_UPDATE_FAIL;
					// Socket, timeout and stream errors are IOExceptions and are reported as
					// network failures; anything else, mostly parse errors, is reported as bad
					// data.
					msg.arg1 = (e instanceof IOException) ? CODE_UPDATE_NET_FAIL : CODE_UPDATE_DATA_FAIL;
					sendMessage(msg);

					return;
				}

				// Both values must be present before any comparison or download; an empty string
				// counts as bad data.
				if (str_file_url.isEmpty())
				{
					Message msg = new Message();
					msg.what = HANDLER_UPDATE_FAIL;
					msg.arg1 = CODE_UPDATE_DATA_FAIL;
					sendMessage(msg);

					return;
				}

				if (str_file_md5.isEmpty())
				{
					Message msg = new Message();
					msg.what = HANDLER_UPDATE_FAIL;
					msg.arg1 = CODE_UPDATE_DATA_FAIL;
					sendMessage(msg);

					return;
				}

				// Case-insensitive, so upper- and lower-case hex digests are treated as equal.
				if(str_md5.equalsIgnoreCase(str_file_md5))
				{
					{
						Message msg = new Message();
						msg.what = HANDLER_UPDATE_PROGRESS;
						msg.arg1 = 100;
						msg.obj = "连接服务器成功...";
						sendMessage(msg);
					}
					
					{
						Message msg = new Message();
						msg.what = HANDLER_UPDATE_SUCCESS;
						sendMessage(msg);
					}
					
					return;
				}
				else
				{
					// the bundled library may already be the requested version
					String str_bundled_filename = Cocos2dxApplication.mAppContext.getApplicationInfo().nativeLibraryDir + File.separator + "libcocos2dcpp.so";
					
					// Digest of the library the installer unpacked from the APK; if it is the
					// version the server wants, a copy avoids the download.
					String str_bundled_md5 = MD5.getFileDigest(str_bundled_filename);
					
					if(str_bundled_md5.equalsIgnoreCase(str_file_md5))
					{
						// The old file is removed first so the copy replaces it instead of writing
						// over it.
						File to = new File(str_filename);
						
						if(to.exists())
							to.delete();
						
						File from = new File(str_bundled_filename);
						
						Cocos2dxHelper.copy_file(from, to);
						
						// The copy is hashed again; if the copy did not produce a matching file,
						// execution falls through to the download below instead of reporting
						// success.
						str_md5 = MD5.getFileDigest(str_filename);
						
						if(str_md5.equalsIgnoreCase(str_file_md5))
						{
							{
								Message msg = new Message();
								msg.what = HANDLER_UPDATE_PROGRESS;
								msg.arg1 = 100;
								msg.obj = "正在下载更新...";
								sendMessage(msg);
							}
							
							{
								Message msg = new Message();
								msg.what = HANDLER_UPDATE_SUCCESS;
								sendMessage(msg);
							}
							
							return;
						}
					}
				}

				// Declared outside the try so the catch can close whatever was opened before the
				// failure.
				InputStream is = null;
				FileOutputStream fos = null;

				try
				{
					HttpURLConnection conn = (HttpURLConnection) new URL(str_file_url).openConnection();
					conn.setRequestMethod("GET"); 
					conn.setConnectTimeout(5 * 1000); 
					conn.setUseCaches(false);
					conn.setInstanceFollowRedirects(true);

					// Returns -1 when the server sends no length; the progress value below is then
					// negative and never exceeds curr_progress, so no progress messages are sent,
					// but the download still completes.
					int total_size = conn.getContentLength();

					int read_bytes = 0;

					is = new BufferedInputStream(conn.getInputStream()); 

					// Data is written to a separate .temp file, so a download that breaks off
					// never touches the library at str_filename.
					String str_filename_temp = str_filename + ".temp";

					File the_file = new File(str_filename_temp);

					if(the_file.exists())
					{
						the_file.delete();
					}

					fos = new FileOutputStream(the_file); 

					byte[] buffer = new byte[1024 * 10]; 
					int length = 0;
					int curr_progress = 0;

					while ((length = is.read(buffer)) != -1) 
					{
						read_bytes += length;

						// The product is computed in long: at 30,000,000 bytes read, times 100
						// gives 3,000,000,000, which would overflow int. With 15,000,000 of
						// 30,000,000 bytes read, progress is 50.
						int progress = (int)((long)read_bytes * 100 / total_size);

						// A message is posted only when the whole percentage rises, so at most
						// about a hundred progress messages are sent, whatever the buffer count.
						if(progress > curr_progress)
						{
							curr_progress = progress;

							Message msg = new Message();
							msg.what = HANDLER_UPDATE_PROGRESS;
							msg.arg1 = curr_progress;
							msg.obj = "正在下载更新...";
							sendMessage(msg);
						}

						fos.write(buffer, 0, length);
						fos.flush();
					}

					fos.flush();

					if(is != null)
					{
						is.close();
						is = null;
					}

					if(fos != null)
					{
						fos.close();
					}

				} 
				catch(Exception e)
				{
					// Every download error, including a failed connection, is reported as
					// CODE_UPDATE_IO_FAIL after both streams are closed.
					e.printStackTrace();

					if(is != null)
					{
						try 
						{
							is.close();
						} 
						catch (IOException e1) 
						{
							e1.printStackTrace();
						}
					}

					if(fos != null)
					{
						try 
						{
							fos.close();
						} 
						catch (IOException e1) 
						{
							e1.printStackTrace();
						}
					}

					Message msg = new Message();
					msg.what = HANDLER_UPDATE_FAIL;
					msg.arg1 = CODE_UPDATE_IO_FAIL;
					sendMessage(msg);

					return;
				} 

				{
					String str_filename_temp = str_filename + ".temp";

					File the_file = new File(str_filename_temp);

					// The downloaded file is treated as a zip archive; the entry named
					// libcocos2dcpp.so is extracted to the final path, then the archive is
					// deleted.
					Cocos2dxHelper.unZip(the_file, "libcocos2dcpp.so", str_filename);

					the_file.delete();

					str_md5 = MD5.getFileDigest(str_filename);

					// The extracted file must match the server's MD5; only then is success posted.
					if(!str_md5.equalsIgnoreCase(str_file_md5))
					{
						Message msg = new Message();
						msg.what = HANDLER_UPDATE_FAIL;
						msg.arg1 = CODE_UPDATE_DATA_FAIL;
						sendMessage(msg);

						return;
					}
				}

				{
					Message msg = new Message();
					msg.what = HANDLER_UPDATE_SUCCESS;
					sendMessage(msg);
				}
			}

		});

		// Started from the handler's looper; nothing on that thread waits for it, and all further
		// steps arrive as messages.
		thread.start();
	}
	
	/**
	 * Shows a modal dialog chosen by arg1; values not listed show nothing. For network, IO and
	 * unknown failures the first button kills the process and the second posts HANDLER_UPDATE to
	 * start over. The whole method does nothing when no activity exists.
	 */
	public void so_update_fail(Message msg)
	{
		if(Cocos2dxActivity.mActivity != null)
		{
			final BPMessageDialog dialog = new BPMessageDialog(Cocos2dxActivity.mActivity);
			
			if(msg.arg1 == Cocos2dxHandler.CODE_UPDATE_NET_FAIL)
			{
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.title("提示");
				dialog.content("检测到网络异常,请确认网络连接正常后再重新尝试");
				dialog.style(1);
				dialog.btnNum(2);
				dialog.titleTextSize(23);
				dialog.widthScale((float) 0.50);
				dialog.heightScale((float) 0.50);
				dialog.btnText("关闭", "重试");
				dialog.show();
				dialog.setOnBtnClickListener(new OnBtnClickListener(){

					@Override
					public void onBtnClick() 
					{
						dialog.dismiss();
						
						{
							// Ending the process is the only way to leave these dialogs without
							// retrying, since they cannot be cancelled.
							int pid = android.os.Process.myPid();
							android.os.Process.killProcess(pid);
						}
					}

				}, new OnBtnClickListener(){

					@Override
					public void onBtnClick() 
					{
						dialog.dismiss();
						
						{
							Message msg = new Message();
							msg.what = HANDLER_UPDATE;
							sendMessage(msg);
						}
					}

				});
			}
			else if(msg.arg1 == Cocos2dxHandler.CODE_UPDATE_IO_FAIL)
			{
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.title("提示");
				dialog.content("更新时发生异常,请检查网络或手机内存是否正常");
				dialog.style(1);
				dialog.btnNum(2);
				dialog.titleTextSize(23);
				dialog.widthScale((float) 0.50);
				dialog.heightScale((float) 0.50);
				dialog.btnText("关闭", "重试");
				dialog.show();
				dialog.setOnBtnClickListener(new OnBtnClickListener(){

					@Override
					public void onBtnClick() 
					{
						dialog.dismiss();
						
						{
							int pid = android.os.Process.myPid();
							android.os.Process.killProcess(pid);
						}
					}

				}, new OnBtnClickListener(){

					@Override
					public void onBtnClick() 
					{
						dialog.dismiss();
						
						{
							Message msg = new Message();
							msg.what = HANDLER_UPDATE;
							sendMessage(msg);
						}
					}

				});
			}
			else if(msg.arg1 == Cocos2dxHandler.CODE_UPDATE_DATA_FAIL)
			{
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.title("提示");
				dialog.content("更新时发生异常,请联系管理员解决或重新尝试");
				dialog.style(1);
				dialog.btnNum(2);
				dialog.titleTextSize(23);
				dialog.widthScale((float) 0.50);
				dialog.heightScale((float) 0.50);
				// In this case the button order is reversed: the first button retries, and the
				// second opens the support page.
				dialog.btnText("重试", "联系客服");
				dialog.show();
				dialog.setOnBtnClickListener(new OnBtnClickListener(){

					@Override
					public void onBtnClick() 
					{
						dialog.dismiss();
						
						{
							Message msg = new Message();
							msg.what = HANDLER_UPDATE;
							sendMessage(msg);
						}
					}

				}, new OnBtnClickListener(){

					@Override
					public void onBtnClick() 
					{
						dialog.dismiss();
						
						{
							Message msg = new Message();
							// The failure message is posted again before the support URL, so after
							// the web page is handled the same data-failure dialog is shown again
							// and the user can still retry.
							msg.what = HANDLER_UPDATE_FAIL;
							msg.arg1 = CODE_UPDATE_DATA_FAIL;
							sendMessage(msg);
						}
						
						{
							// Built from the same app, channel, keyword and version constants as
							// the update query, and opened through show_url, so it appears in the
							// in-app web view.
							final String str_url = String.format("https://init.publisher.example/mobile/custom.php?userid=1&kindid=%s&areaid=1&channelid=%s&keyword=%s&version=%s", 
									Cocos2dxActivity.PELVOVEX_APP_ID, Cocos2dxActivity.PELVOVEX_CHANNEL_ID, Cocos2dxActivity.PELVOVEX_KEYWORD, Cocos2dxActivity.PELVOVEX_VERSION);

							{
								Message msg = new Message();
								msg.what = HANDLER_SHOW_URL;
								msg.obj = str_url;
								sendMessage(msg);
							}
						}
					}

				});
			}
			else if(msg.arg1 == Cocos2dxHandler.CODE_UPDATE_UNKNOWN_FAIL)
			{
				dialog.setCanceledOnTouchOutside(false);
				dialog.setCancelable(false);
				dialog.title("提示");
				dialog.content("更新时发生异常,请检查网络是否正常或关闭后重新尝试");
				dialog.style(1);
				dialog.btnNum(2);
				dialog.titleTextSize(23);
				dialog.widthScale((float) 0.50);
				dialog.heightScale((float) 0.50);
				dialog.btnText("关闭", "重试");
				dialog.show();
				dialog.setOnBtnClickListener(new OnBtnClickListener(){

					@Override
					public void onBtnClick() 
					{
						dialog.dismiss();
						
						{
							int pid = android.os.Process.myPid();
							android.os.Process.killProcess(pid);
						}
					}

				}, new OnBtnClickListener(){

					@Override
					public void onBtnClick() 
					{
						dialog.dismiss();
						
						{
							Message msg = new Message();
							msg.what = HANDLER_UPDATE;
							sendMessage(msg);
						}
					}

				});
			}
		}
	}
	
	/**
	 * Final step of the update chain: it loads the verified library once, then starts the
	 * activity's own initialisation and lets the engine continue. It can be reached from any of
	 * the three success paths in so_update.
	 */
	public void so_update_success(Message msg)
	{
		if(mSoLoaded == false)
		{
			mSoLoaded = true;
			
			String str_filename = Cocos2dxApplication.mAppContext.getFilesDir().getAbsolutePath() + File.separator + "libcocos2dcpp.so";
			// Loaded by absolute path from the files directory, not by library name, so the
			// downloaded copy is used instead of the bundled one.
			System.load(str_filename);
		}
		
		if(Cocos2dxActivity.mActivity != null)
		{
			// init runs before waitContinue, and both are skipped when no activity is set; the
			// library can still have been loaded in that case.
			Cocos2dxActivity.mActivity.init();
			
			Cocos2dxHelper.waitContinue();
		}
	}
	
	public void so_update_progress(Message msg)
	{
	}
	
	/**
	 * Expects msg.obj to be a HashMap with "title", "message" and a numeric "type". Type 0 gives
	 * one button that reports "ok"; any other number gives a confirm/cancel pair that reports "ok"
	 * or "cancel" to native code.
	 */
	public void show_messagebox(Message msg)
	{
		final HashMap<String, String> the_params = (HashMap<String, String>) msg.obj;
		
		final String str_title = the_params.get("title");
		final String str_message = the_params.get("message");
		// Parsed before any dialog is built, so a missing or non-numeric type throws
		// NumberFormatException on the handler thread.
		final int int_type = Integer.parseInt(the_params.get("type"));
		
		if(int_type == 0)
		{
			final BPMessageDialog dialog = new BPMessageDialog(Cocos2dxActivity.mActivity);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.title(str_title);
			dialog.content(str_message);
			dialog.style(0);
			dialog.btnNum(1);
			dialog.titleTextSize(23);
			dialog.widthScale((float) 0.50);
			dialog.heightScale((float) 0.50);
			dialog.btnText("确定");
			dialog.show();
			dialog.setOnBtnClickListener(new OnBtnClickListener(){

				@Override
				public void onBtnClick() 
				{
					dialog.dismiss();
					
					{
						Cocos2dxHelper.nativemessageboxcallback("ok");
					}
				}

			});
		}
		else
		{
			final BPMessageDialog dialog = new BPMessageDialog(Cocos2dxActivity.mActivity);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.title(str_title);
			dialog.content(str_message);
			dialog.style(1);
			dialog.btnNum(2);
			dialog.titleTextSize(23);
			dialog.widthScale((float) 0.50);
			dialog.heightScale((float) 0.50);
			dialog.btnText("确定", "取消");
			dialog.show();
			dialog.setOnBtnClickListener(new OnBtnClickListener(){

				@Override
				public void onBtnClick() 
				{
					dialog.dismiss();
					
					{
						Cocos2dxHelper.nativemessageboxcallback("ok");
					}
				}

			}, new OnBtnClickListener(){

				@Override
				public void onBtnClick() 
				{
					dialog.dismiss();
					
					{
						Cocos2dxHelper.nativemessageboxcallback("cancel");
					}
				}

			});
		}
	}
	
	/**
	 * A URL that ends in "://" is read as a package name and launches that installed app; any
	 * other string is handed to the system with ACTION_VIEW so another app can open it.
	 */
	public void open_url(Message msg) 
	{
		String str_url = (String) msg.obj;

		// "package.name://" launches the installed app with that package
		if(str_url.endsWith("://"))
		{
			String str_sub_url = str_url.substring(0, str_url.length() - 3);

			try
			{
				PackageInfo the_package_info = Cocos2dxActivity.mActivity.getPackageManager().getPackageInfo(str_sub_url, 0);

				// A package that is not installed throws NameNotFoundException; both paths return
				// quietly without telling the caller.
				if(the_package_info == null)
				{
					return;
				}
			}
			catch(PackageManager.NameNotFoundException e)
			{
				return;
			}

			// The package's launch intent is started as a new activity on top of the game.
			Intent the_intent = Cocos2dxActivity.mActivity.getPackageManager().getLaunchIntentForPackage(str_sub_url);

			Cocos2dxActivity.mActivity.startActivity(the_intent);
		}
		else
		{
			// Any other string becomes the intent's data URI, so the app that handles it is chosen
			// by the system.
			Intent the_intent = new Intent();
			the_intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(str_url);
			the_intent.setData(content_url);
			Cocos2dxActivity.mActivity.startActivity(the_intent);
		}
	}
	
	/**
	 * Opens msg.obj in Cocos2dxWebGameActivity and waits for a result; request code 12401
	 * identifies this flow in the activity's result handling.
	 */
	public void run_url(Message msg)
	{
		String str_url = (String) msg.obj;

		Intent i = new Intent(Cocos2dxActivity.mActivity, Cocos2dxWebGameActivity.class);
		Uri uri_url = Uri.parse(str_url);
		i.setData(uri_url);
		Cocos2dxActivity.mActivity.startActivityForResult(i, 12401);
	}
	
	/**
	 * Same package-launch rule as open_url, but ordinary URLs are shown inside the app by
	 * Cocos2dxWebView instead of being handed to another app.
	 */
	public void show_url(Message msg)
	{
		String str_url = (String) msg.obj;

		if(str_url.endsWith("://"))
		{
			String str_sub_url = str_url.substring(0, str_url.length() - 3);

			try
			{
				PackageInfo the_package_info = Cocos2dxActivity.mActivity.getPackageManager().getPackageInfo(str_sub_url, 0);

				if(the_package_info == null)
				{
					return;
				}
			}
			catch(PackageManager.NameNotFoundException e)
			{
				return;
			}

			Intent the_intent = Cocos2dxActivity.mActivity.getPackageManager().getLaunchIntentForPackage(str_sub_url);

			Cocos2dxActivity.mActivity.startActivity(the_intent);
		}
		else
		{
			Intent i = new Intent(Cocos2dxActivity.mActivity, Cocos2dxWebView.class);
			Uri uri_url = Uri.parse(str_url);
			i.setData(uri_url);
			Cocos2dxActivity.mActivity.startActivity(i);
		}
	}
	
	/**
	 * Expects msg.obj to be a HashMap of share fields, with "icon" as a file or asset path; the
	 * icon is shrunk to a thumbnail before the share plugin is called on this thread.
	 */
	public void wechatshare(Message msg)
	{
		final HashMap<String, String> the_params = (HashMap<String, String>) msg.obj;

		final String str_title= the_params.get("title");
		final String str_message= the_params.get("messgae");
		final String str_icon = the_params.get("icon");
		final String str_url = the_params.get("url");
		final int int_type = Integer.parseInt(the_params.get("type"));
		
		// The icon is reduced until its JPEG encoding is at most 32768 bytes; if that fails, null
		// is passed on as the bitmap.
		Bitmap the_bmp = imageThumb(str_icon, 32768);
		
		Cocos2dxActivity.mActivity.mPlugins.share(str_title, str_message, str_url, the_bmp, int_type);
	}
	
	public void wechatshare_image(Message msg)
	{
		String str_filename = (String) msg.obj;
		
		// Images are allowed up to 1048576 bytes (1 MiB), much more than the share icon; msg.arg1
		// is passed to the plugin unchanged.
		Bitmap the_bmp = imageThumb(str_filename, 1048576);

		Cocos2dxActivity.mActivity.mPlugins.share_image(the_bmp, msg.arg1);
	}
	
	/**
	 * Starts the plugin's authorisation flow; the message contents are not used.
	 */
	public void wechatauth(Message msg)
	{
		Cocos2dxActivity.mActivity.mPlugins.auth();
	}
	
	public void channel_pay(Message msg)
	{
		
	}
	
	public void channel_init(Message msg)
	{
		
	}
	
	public void channel_login(Message msg)
	{
		
	}
	
	public void channel_logout(Message msg)
	{
		
	}
	
	/**
	 * Expects msg.obj to be a HashMap with "userid". It registers that id as a push alias and
	 * stores it in the private "bpdata" preferences under "userid".
	 */
	public void umeng_init(Message msg)
	{
		final HashMap<String, String> the_params = (HashMap<String, String>) msg.obj;
		
		final String str_user_id = the_params.get("userid");
		
		final PushAgent mPushAgent = PushAgent.getInstance(Cocos2dxActivity.mActivity);
		// The alias is attached under the type string given here; the callback ignores the result,
		// so a failed registration is not reported.
		mPushAgent.setAlias(str_user_id, "PELVOVEX", new UTrack.ICallBack() {
		    @Override
		    public void onMessage(final boolean isSuccess, final String message) {
		    	
		    }
		});

		try
		{
	    	SharedPreferences sp = Cocos2dxApplication.mAppContext.getSharedPreferences("bpdata", Context.MODE_PRIVATE);
	    	SharedPreferences.Editor Ed = sp.edit();
	    	Ed.putString("userid", str_user_id);
	    	// commit writes synchronously on the handler thread; an exception from the preferences
	    	// is printed and ignored.
	    	Ed.commit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Expects msg.obj to be a HashMap with "orderid", "product_id", "product_name" and numeric
	 * "price", "userid" and "param". It stores them in the static order fields, asks the server
	 * which payment route to use, and posts the answer to mWeiXinPaymentHandler.
	 */
	public void weixin_pay(Message msg) 
	{
		final HashMap<String, String> the_params = (HashMap<String, String>) msg.obj;
		
		// The fields are set before the thread starts, so both the worker and the payment handler
		// read this order; a non-numeric value throws here, before any request is made.
		sstr_bp_orderid = the_params.get("orderid");
		sstr_bp_productid = the_params.get("product_id");
		sstr_bp_productname = the_params.get("product_name");
		sint_bp_price = Integer.parseInt(the_params.get("price"));
		sint_bp_userid = Integer.parseInt(the_params.get("userid"));
		sint_bp_param = Integer.parseInt(the_params.get("param"));
		
		Thread thread = new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				try
				{
					int int_version = Cocos2dxActivity.mActivity.mPlugins.get_plugins_version();

					// A negative plugin version is sent as 0, so the query never carries a
					// negative number.
					if (int_version < 0)
						int_version = 0;
					
					String str_url = String.format("https://open.gamesite.example/mobile/hwechat.php?orderid=%s&plugins=%d" 
													, sstr_bp_orderid, int_version);

					URL url = new URL(str_url);

					HttpURLConnection conn = (HttpURLConnection) url.openConnection();

					conn.setDoOutput(false);
					conn.setDoInput(true);
					conn.setRequestMethod("GET"); 
					conn.setUseCaches(true); 
					conn.setInstanceFollowRedirects(true);
					conn.setConnectTimeout(3000);
									
					conn.connect();
	
					int code = conn.getResponseCode();
	
					String result = "";
					if (code == HttpURLConnection.HTTP_OK) {
						InputStreamReader in = new InputStreamReader(conn.getInputStream());
						BufferedReader reader = new BufferedReader(in);
						String strRead = null;
						while ((strRead = reader.readLine()) != null) {
							result += strRead + "\n";
						}
	
						reader.close();
						conn.disconnect();
	
						JSONObject json = new JSONObject(result);
	
						// The response must be a JSON object with an integer "type"; it becomes
						// arg1, which is 1 for the web page and anything else for the plugin.
						int int_type = json.getInt("type");
	
						Message msg = new Message();
	
						msg.what = HANDLER_WEIXINPAY;
						msg.arg1 = int_type;
						mWeiXinPaymentHandler.sendMessage(msg);
	
					} else {
						// A non-200 status falls back to arg1 0, which mWeiXinPaymentHandler
						// treats as the plugin payment.
						Message msg = new Message();
	
						msg.what = HANDLER_WEIXINPAY;
						msg.arg1 = 0;
						mWeiXinPaymentHandler.sendMessage(msg);
					}
				}
				catch(Exception e)
				{
					// Any network or JSON error also posts arg1 0, so the payment always goes on
					// by one route or the other.
					Message msg = new Message();

					msg.what = HANDLER_WEIXINPAY;
					msg.arg1 = 0;
					mWeiXinPaymentHandler.sendMessage(msg);
				}
			}
		});

		thread.start();
	}
	
	/**
	 * Same flow as weixin_pay, except that it queries the Ali endpoint and posts the answer to
	 * mAliPaymentHandler.
	 */
	public void ali_pay(Message msg) 
	{
		final HashMap<String, String> the_params = (HashMap<String, String>) msg.obj;
		
		sstr_bp_orderid = the_params.get("orderid");
		sstr_bp_productid = the_params.get("product_id");
		sstr_bp_productname = the_params.get("product_name");
		sint_bp_price = Integer.parseInt(the_params.get("price"));
		sint_bp_userid = Integer.parseInt(the_params.get("userid"));
		sint_bp_param = Integer.parseInt(the_params.get("param"));
		
		Thread thread = new Thread(new Runnable() 
		{
			@Override
			public void run() 
			{
				try
				{
					int int_version = Cocos2dxActivity.mActivity.mPlugins.get_plugins_version();

					if (int_version < 0)
						int_version = 0;
					
					String str_url = String.format("https://open.gamesite.example/mobile/halipay.php?orderid=%s&plugins=%d" 
													, sstr_bp_orderid, int_version);

					URL url = new URL(str_url);

					HttpURLConnection conn = (HttpURLConnection) url.openConnection();

					conn.setDoOutput(false);
					conn.setDoInput(true);
					conn.setRequestMethod("GET"); 
					conn.setUseCaches(true); 
					conn.setInstanceFollowRedirects(true);
					conn.setConnectTimeout(3000);
									
					conn.connect();
	
					int code = conn.getResponseCode();
	
					String result = "";
					if (code == HttpURLConnection.HTTP_OK) {
						InputStreamReader in = new InputStreamReader(conn.getInputStream());
						BufferedReader reader = new BufferedReader(in);
						String strRead = null;
						while ((strRead = reader.readLine()) != null) {
							result += strRead + "\n";
						}
	
						reader.close();
						conn.disconnect();
	
						JSONObject json = new JSONObject(result);
	
						int int_type = json.getInt("type");
	
						Message msg = new Message();
	
						msg.what = HANDLER_ALIPAY;
						msg.arg1 = int_type;
						mAliPaymentHandler.sendMessage(msg);
					} 
					else
					{
						Message msg = new Message();

						msg.what = HANDLER_ALIPAY;
						msg.arg1 = 0;
						mAliPaymentHandler.sendMessage(msg);
					}
				}
				catch(Exception e)
				{
					Message msg = new Message();

					msg.what = HANDLER_ALIPAY;
					msg.arg1 = 0;
					mAliPaymentHandler.sendMessage(msg);
				}
			}
		});

		thread.start();
	}

	
	/**
	 * Expects msg.obj to be an EditBoxMessage and shows a Cocos2dxEditBoxDialog built from its
	 * fields; how the typed text gets back to the engine is up to that dialog.
	 */
	public void showEditBoxDialog(Message msg) 
	{
		final EditBoxMessage editBoxMsg = (EditBoxMessage)msg.obj;    	
		Cocos2dxEditBoxDialog dialog = new Cocos2dxEditBoxDialog(Cocos2dxActivity.mActivity, editBoxMsg.title, editBoxMsg.content, 
				editBoxMsg.inputMode, editBoxMsg.inputFlag,  editBoxMsg.returnType, editBoxMsg.maxLength);    	
		dialog.show();
	}
}
