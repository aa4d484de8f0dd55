/*
 * Runs numbered network tasks off the calling thread and returns their parsed results to a caller
 * through a Handler. A caller gives exeTask, exeTask4Fragment or exeTaskWithoutCtx a
 * ThreadCallBack, a task number and request pairs. A Runnable on the four-thread pool then calls
 * sendToServer, which maps the task number to a URI, an HTTP GET or POST, a Gson target type and
 * sometimes a SharedPreferences cache write. The resulting ResponseBean travels in a Message whose
 * what is the task number and whose Bundle carries the callback, and the static handler passes
 * both to onCallbackFromThread. The static mContext and isGo are shared by every task, so the
 * entry points overwrite them while earlier tasks may still be reading them.
 */
package com.dorrovik.pose.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;

import com.dorrovik.pose.R;
import com.dorrovik.pose.common.AppData;
import com.dorrovik.pose.common.MyApplication;
import com.dorrovik.pose.model.Cate;
import com.dorrovik.pose.model.Comment;
import com.dorrovik.pose.model.Message2;
import com.dorrovik.pose.model.Photo;
import com.dorrovik.pose.model.PoseTag;
import com.dorrovik.pose.model.RecTag;
import com.dorrovik.pose.model.RecUser;
import com.dorrovik.pose.model.ResponseBean;
import com.dorrovik.pose.model.UpdateInfo;
import com.dorrovik.pose.model.UploadToken;
import com.dorrovik.pose.model.User;
import com.dorrovik.pose.model.WeiboResult;
import com.dorrovik.pose.model.WeiboUser;
import com.dorrovik.pose.util.HttpUtil;
import com.dorrovik.pose.util.SharePreferenceUtil;
import com.dorrovik.pose.util.ToastHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URI;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.message.BasicNameValuePair;

/**
 * Holds no instance state: every member is static, so all callers share one pool, one handler, one
 * context and one isGo flag.
 */
public class ThreadManager {
	/**
	 * Used for the connectivity check and for every SharedPreferences write in sendToServer.
	 * exeTaskWithoutCtx leaves it as whatever was last set, and while it is null the network check
	 * is skipped.
	 */
	private static Context mContext;// 调用这个方法的正在运行的Activity，在这个方法中从合适的地方取一下值；之所以设置一个上下文属于全局变量是为了便于对网络连接状况的判断
	public static String response;//存放返回结果
	/**
	 * Holds only the most recently built task. The pool runs it as a plain Runnable, so start() is
	 * never called on it.
	 */
	public static Thread thread = null;//要使用的线程
	/**
	 * Read on the worker thread only after the request finishes; if it is false then, the result
	 * is dropped and no callback runs. Every entry point sets it back to true.
	 */
	public static boolean isGo = true;//是否将结果返回到主线程
	/**
	 * With four threads, a fifth concurrent task waits in the pool's queue until one of the four
	 * finishes.
	 */
	public static ExecutorService threadPool = Executors.newFixedThreadPool(4);//线程池，线程池最多从容纳4个线程，多余的将排队等待

	/**
	 * 在主线程直接调用的方法
	 * 
	 * @param callBack
	 *            为了从子线程中获取主线程的某些值传入的参数
	 * @param taskId
	 *            手机端任务类型编号
	 * @param pairs
	 *            传给服务器端的主要数据
	 */
	public static void exeTask(ThreadCallBack callBack, int taskId,
			List<BasicNameValuePair> pairs) {
		// The callback must itself be a Context, normally the calling Activity; anything else
		// throws ClassCastException here before any task is queued.
		mContext = (Context) callBack;
		isGo = true;
		exeTaskWithoutCtx(callBack, taskId, pairs);
	}

	/**
	 * 在Fragment中直接调用的方法
	 * 
	 * @param callBack
	 *            为了从子线程中获取主线程的某些值传入的参数
	 * @param taskId
	 *            手机端任务类型编号
	 * @param pairs
	 *            传给服务器端的主要数据
	 */
	public static void exeTask4Fragment(ThreadCallBack callBack, int taskId,
			List<BasicNameValuePair> pairs) {
		// The callback must be a support Fragment, and its host Activity becomes the shared
		// context. If the fragment is not attached, getActivity gives null, which skips the
		// network check and hands null to any cache write.
		mContext = ((Fragment)callBack).getActivity();
		exeTaskWithoutCtx(callBack, taskId, pairs);	
	}
		
		
	
	/**
	 * 不设置上下文的执行方法，可以在其他线程（比如后台服务）中调用
	 * 
	 * @param callBack
	 * @param taskId
	 * @param pairs
	 */
	public static void exeTaskWithoutCtx(final ThreadCallBack callBack,
			final int taskId, final List<BasicNameValuePair> pairs) {
		isGo = true;
		// The Thread object only wraps the Runnable; threadPool.execute at the end runs it on a
		// pool thread, queued behind others when all four are busy.
		thread = new Thread(new Runnable() {
			@Override
			public void run() {
				// The request is blocking and runs here on the pool thread, never on the caller's
				// thread.
				ResponseBean resultData = sendToServer(taskId, pairs);	
				// isGo is checked after sendToServer returns, so clearing it while a request is in
				// flight drops this result and any others that finish before the next call resets
				// it.
				if (isGo) {
					//线程中不能直接改界面，所以新建一个handler，在其中将结果返回给主线程
					Message msg = new Message();
					// what carries the task number so handleMessage can tell it apart from the
					// network-error message, whose what is 0; a task number of 0 would therefore
					// only produce a toast.
					msg.what = taskId;
					// May be null when Gson got an empty body, or an empty bean when the request
					// threw or the task has no parse step.
					msg.obj = resultData;
					msg.getData().putSerializable("callback", callBack);//很重要，因为有可能开启多个子线程，需要知道结果回调给谁
					handler.sendMessage(msg);
				}
			}
		});
		isGo = true;
		// 使用线程池执行
		threadPool.execute(thread);
	}

	/**
	 * Performs the request synchronously on the calling thread. result starts as an empty bean, is
	 * replaced by Gson's parse, and keeps whatever it last held when an exception is caught and
	 * printed.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static ResponseBean<Object> sendToServer(int taskId,List<BasicNameValuePair> pairs) {
		Gson gson = MyApplication.getGson();//去拿wp的gson，因为为了解析不同的数据地类型
		ResponseBean<Object> result = new ResponseBean<Object>();
		// The check runs only when a context has been stored. With no network it posts a what=0
		// message, which handleMessage turns into a toast, and returns the empty bean. The worker
		// still posts that empty bean to the callback when isGo is true, so the caller gets both.
		if (mContext != null) {
			if (!netWorkIsAvailable(mContext)) {//判断网络能否连接
				Message msg = new Message();
				msg.what = 0;
				handler.sendMessage(msg);
				return result;
			}
		}
		// Each case sets type to the Gson target for its endpoint; a case that skips parsing
		// leaves result as the empty bean.
		Type type = null;
		// taskId 为手机端任务类型编号
		switch (taskId) {
		case 1:
			try {
				URI uri;
				uri = UriManager.getWeiPoseBaseUri(pairs);
				String recomment_result = HttpUtil.doGetRequest(uri.toURL()
						.toString());
				type = new TypeToken<ResponseBean<ArrayList<Photo>>>() {}.getType();
				result = gson.fromJson(recomment_result, type);
				//保存最新最热的列表数据以便读取
				if (result != null && result.getError() == 0) {
					// The TypeToken makes Gson build an ArrayList, so this cast matches what was
					// parsed.
					ArrayList<Photo> photos = (ArrayList<Photo>) result.getData();
					if (photos != null) {
						int size = photos.size();
						// A page of exactly 12 photos replaces the cached "feedList"; any other
						// count, for example a last page of 5, goes to addFeeds with false and is
						// appended. An empty list (size 0) also takes the append path.
						if (size == 12) {
							String jsonData = gson.toJson(photos);
							SharePreferenceUtil.saveStringData(mContext, "feedList", jsonData);//保持数据
						} else {
							SharePreferenceUtil.addFeeds(mContext, photos,false);//持续追加数据
						}
					}
				}		
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 2:
		// Tasks 2 and 53 share one path: a Photo list parsed and returned with no caching.
		case 53:
			try {
				URI uri = UriManager.getWeiPoseBaseUri(pairs);
				String response = HttpUtil.doGetRequest(uri.toURL().toString());
				type = new TypeToken<ResponseBean<ArrayList<Photo>>>() {
				}.getType();
				result = gson.fromJson(response, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 3:
			try {
				//发送“意见反馈”请求，与其他请求的模型有所不同
				List<BasicNameValuePair> pairs_fankui = new ArrayList<BasicNameValuePair>();
				// pairs is read by position: entries 3 to 9 must hold content, contact, ve,
				// mobile_id, network, model and system_version in that order. A list shorter than
				// 10 throws IndexOutOfBoundsException, which the catch turns into the empty bean.
				pairs_fankui.add(new BasicNameValuePair("content",  pairs.get(3).getValue()));
				pairs_fankui.add(new BasicNameValuePair("contact",  pairs.get(4).getValue()));
				pairs_fankui.add(new BasicNameValuePair("ve",  pairs.get(5).getValue()));
				pairs_fankui.add(new BasicNameValuePair("mobile_id",pairs.get(6).getValue()));//设备ID
				pairs_fankui.add(new BasicNameValuePair("network", pairs.get(7).getValue()));//网络类型
				pairs_fankui.add(new BasicNameValuePair("model",pairs.get(8).getValue()));//手机机型
				pairs_fankui.add(new BasicNameValuePair("system_version", pairs.get(9).getValue()));//系统版本
				// The full list, not the trimmed one, builds the URI; only the seven copied values
				// go in the HTTPS POST body.
				URI uri = UriManager.getWeiPoseBaseUri(pairs);
				String response = HttpUtil.doPostWithHttps(uri, pairs_fankui);
				type = new TypeToken<ResponseBean<Object>>() {}.getType();
				result = gson.fromJson(response, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 4:
			try {
				URI uri = UriManager.getWeiboUserInfoUri(pairs);
				String weibo_user_info_result = HttpUtil.doGetRequest(uri
						.toURL().toString());
				// This endpoint's body is a bare WeiboUser, not a ResponseBean, so the user is
				// wrapped by hand with error 0. The raw JSON string, not a re-serialized copy, is
				// cached under "userJson4wb". If parsing yields null, the empty bean is returned.
				type = new TypeToken<WeiboUser>() {
				}.getType();
				WeiboUser weibouser = gson.fromJson(weibo_user_info_result,
						type);
				if (weibouser != null) {
					result.setError(0);
					result.setData(weibouser);
					SharePreferenceUtil.saveStringData(mContext,
							"userJson4wb",
							weibo_user_info_result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 5:
			
			try {
				// The caller's pairs are posted as the body to a fixed share URI. The bare
				// WeiboResult is wrapped in the same way as task 4, with nothing cached.
				URI uri = UriManager.getShareToWeiboUri();
				String weibo_result = HttpUtil.doPostWithHttps(uri, pairs);
				type = new TypeToken<WeiboResult>() {
				}.getType();
				WeiboResult weiboresult = gson.fromJson(weibo_result, type);
				if (weiboresult != null) {
					result.setError(0);
					result.setData(weiboresult);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Tasks 6 and 7 follow the same steps: both return a User list uncached.
		case 6:
			try {
				URI uri = UriManager.getWeiPoseBaseUri(pairs);
				String pailiang_result = HttpUtil.doGetRequest(uri.toURL()
						.toString());
				type = new TypeToken<ResponseBean<ArrayList<User>>>() {
				}.getType();
				result = gson.fromJson(pailiang_result, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 7:
			try {
				URI uri = UriManager.getWeiPoseBaseUri(pairs);
				String hot = HttpUtil.doGetRequest(uri.toURL().toString());
				type = new TypeToken<ResponseBean<ArrayList<User>>>() {
				}.getType();
				result = gson.fromJson(hot, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 8:
		case 9:
			try {
				URI uri = UriManager.getWeiPoseBaseUri(pairs);
				String result_string = HttpUtil.doGetRequest(uri.toURL()
						.toString());
				Log.v("ID_MY_PHOTO",	"ID_MY_PHOTO:" + result_string);
				type = new TypeToken<ResponseBean<ArrayList<Photo>>>() {
				}.getType();
				result = gson.fromJson(result_string, type);
				// Tasks 8 and 9 both overwrite "myRecommendPose" on success, so whichever finishes
				// last decides the cached list.
				if (result != null && result.getError() == 0) {
					String jsonData = gson.toJson(result.getData());
					SharePreferenceUtil.saveStringData(mContext,"myRecommendPose", jsonData);
				}
			}

			catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 10:
			try {
				URI uri = UriManager.getWeiPoseBaseUri(pairs);
				String me = HttpUtil.doGetRequest(uri.toURL().toString());
				type = new TypeToken<ResponseBean<ArrayList<Photo>>>() {
				}.getType();
				result = gson.fromJson(me, type);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case 11:
			try {
				List<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
				// Here the URI comes from fixed g/m/a values and the caller's pairs become the
				// POST body, unlike the GET tasks, whose pairs form the query.
				paramsList.add(new BasicNameValuePair("g", "Api"));
				paramsList.add(new BasicNameValuePair("m", "Comment"));
				paramsList.add(new BasicNameValuePair("a", "add"));
				URI uri = UriManager.getWeiPoseBaseUri(paramsList);
				String response = HttpUtil.doPostRequest(uri, pairs);
				type = new TypeToken<ResponseBean<ArrayList<Comment>>>() {}.getType();
				result = gson.fromJson(response, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		// Tasks 12 to 15 only fire the GET. The response is discarded and the callback receives
		// the empty bean, so callers cannot tell success from failure through it.
		case 12:
			try {
				URI uri = UriManager.getWeiPoseBaseUri(pairs);
				HttpUtil.doGetRequest(uri.toURL().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 13:
			try {
				URI uri = UriManager.getWeiPoseBaseUri(pairs);
				HttpUtil.doGetRequest(uri.toURL().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 14:
			try {
				URI uri = UriManager.getWeiPoseBaseUri(pairs);
				HttpUtil.doGetRequest(uri.toURL().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 15:
			try {
				URI uri = UriManager.getWeiPoseBaseUri(pairs);
				HttpUtil.doGetRequest(uri.toURL().toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 16:
			try {
				URI uri = UriManager.getWeiPoseBaseUri(pairs);
				String response = HttpUtil.doGetRequest(uri.toURL().toString());
				type = new TypeToken<ResponseBean<String>>() {
				}.getType();
				result = gson.fromJson(response, type);
				int error = result.getError();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 17:
			try {
				URI uri = UriManager.getWeiPoseBaseUri(pairs);
				String response = HttpUtil.doGetRequest(uri.toURL().toString());
				type = new TypeToken<ResponseBean<String>>() {
				}.getType();
				result = gson.fromJson(response, type);
				int error = result.getError();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 18:
		case 19:
			try {
				URI uri = UriManager.getWeiPoseBaseUri(pairs);
				String response = HttpUtil.doGetRequest(uri.toURL().toString());
				type = new TypeToken<ResponseBean<ArrayList<Photo>>>() {}.getType();
				result = gson.fromJson(response, type);
				if (result != null&& result.getError() == 0) {
					// Tasks 18 and 19 both parse a Photo list, but only 18 refreshes the "myFavor"
					// cache.
					if (taskId == 18) {
						String jsonData = gson.toJson(result.getData());
						SharePreferenceUtil.saveStringData(mContext,"myFavor", jsonData);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 20:
			try {
				URI uri = UriManager.getWeiPoseBaseUri(pairs);
				String response = HttpUtil.doGetRequest(uri.toURL().toString());
				type = new TypeToken<ResponseBean<String>>() {
				}.getType();
				result = gson.fromJson(response, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 21:
			try {
				URI uri = UriManager.getWeiPoseBaseUri(pairs);

				String response = HttpUtil.doGetRequest(uri.toURL().toString());
				type = new TypeToken<ResponseBean<String>>() {
				}.getType();
				result = gson.fromJson(response, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 22:
			try {
				URI uri = UriManager.getWeiPoseBaseUri(pairs);
				String response = HttpUtil.doGetRequest(uri.toURL().toString());
				type = new TypeToken<ResponseBean<ArrayList<RecTag>>>() {}.getType();
				result = gson.fromJson(response, type);
				// On success the tag list is re-serialized and stored under "hotPose".
				if (result != null && result.getError() == 0) {
					String jsonData = gson.toJson(result.getData());
					SharePreferenceUtil.saveStringData(mContext,
							"hotPose", jsonData);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case 23:
			try {
				URI uri = UriManager.getWeiPoseBaseUri(pairs);
				String response = HttpUtil.doGetRequest(uri.toURL().toString());
				Log.v("ID_GET_QINIU_TOKEN", "ID_GET_QINIU_TOKEN received");
				type = new TypeToken<ResponseBean<UploadToken>>() {}.getType();
				result = gson.fromJson(response, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 24:
			try {
				URI uri = UriManager.getWeiPoseBaseUri(pairs);
				String response = HttpUtil.doGetRequest(uri.toURL().toString());
				Log.v("ID_SHARE", "ID_SHARE:" + response);
				// data is parsed as a Long, so a numeric data field reaches the callback boxed.
				type = new TypeToken<ResponseBean<Long>>() {}.getType();
				result = gson.fromJson(response, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 25:
		case 26:
			try {
				URI uri = UriManager.getWeiPoseBaseUri(pairs);
				String result_string = HttpUtil.doGetRequest(uri.toURL()
						.toString());
				Log.v("ID_MY_PHOTO",
						"ID_MY_PHOTO:" + result_string);
				type = new TypeToken<ResponseBean<ArrayList<Photo>>>() {
				}.getType();
				result = gson.fromJson(result_string, type);
				if (result != null && result.getError() == 0) {
					// Only task 25 for the signed-in user is cached under "myPhoto". Task 26 and
					// other users' pages (HomePageActivity) return the same shape uncached.
					if (taskId == 25 && pairs.contains(new BasicNameValuePair("uid", AppData.UID))) {
						// The uid test relies on BasicNameValuePair equality by both name and
						// value, so the pair must match AppData.UID as an exact string.
						String jsonData = gson.toJson(result.getData());
						SharePreferenceUtil.saveStringData(mContext,
								"myPhoto",jsonData);
					}
				}
			}

			catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 28:
			try {
				URI uri = UriManager.getWeiPoseBaseUri(pairs);
				String user_string = HttpUtil.doGetRequest(uri.toURL()
						.toString());
				type = new TypeToken<ResponseBean<User>>() {
				}.getType();
				result = gson.fromJson(user_string, type);
				// On success the User is re-serialized into "userJson" before MyApplication's
				// setUser is called; task 30 does the same.
				if (result != null && result.getError() == 0) {
					String jsonData = gson.toJson(result.getData());
					SharePreferenceUtil.saveStringData(mContext, "userJson", jsonData);
					MyApplication.getInstance().setUser();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case 29:
			try {
				URI uri = UriManager.getWeiPoseBaseUri(pairs);
				String user_photo_string = HttpUtil.doGetRequest(uri.toURL()
						.toString());
				type = new TypeToken<ResponseBean<ArrayList<Photo>>>() {
				}.getType();
				result = gson.fromJson(user_photo_string, type);

			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case 30:
			try {
				URI uri = UriManager.getWeiPoseBaseUri(pairs);
				String response = HttpUtil.doGetRequest(uri.toURL().toString());
				type = new TypeToken<ResponseBean<User>>() {
				}.getType();
				result = gson.fromJson(response, type);
				if (result != null && result.getError() == 0) {
					String jsonData = gson.toJson(result.getData());
					SharePreferenceUtil.saveStringData(mContext,
							"userJson",
							jsonData);
					MyApplication.getInstance().setUser();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 31:
			try {
				URI uri = UriManager.getWeiPoseBaseUri(pairs);
				String response = HttpUtil.doGetRequest(uri.toURL().toString());
				Log.v("ID_DELETE_FAVOR", "ID_DELETE_FAVOR:" + response);
				type = new TypeToken<ResponseBean<String>>() {
				}.getType();
				result = gson.fromJson(response, type);
				if (result != null && result.getError() == 0) {
					// On success the server's String data is replaced by a Photo built from pairs
					// entry 4 (id) and entry 5 (position), so the callback learns which item was
					// removed. Those entries must be integers. A NumberFormatException is caught
					// after result was assigned, so the parsed bean with its original data is
					// returned.
					Photo p = new Photo();
					p.setId(Integer.parseInt(pairs.get(4).getValue()));
					p.setPosition(Integer.parseInt(pairs.get(5).getValue()));
					result.setData(p);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 32:
			try {
				URI uri = UriManager.getWeiPoseBaseUri(pairs);
				String response = HttpUtil.doGetRequest(uri.toURL().toString());
				Log.v("ID_DELETE_PHOTO", "ID_DELETE_PHOTO:" + response);
				type = new TypeToken<ResponseBean<String>>() {
				}.getType();
				result = gson.fromJson(response, type);
				if (result != null && result.getError() == 0) {
					Photo p = new Photo();
					p.setId(Integer.parseInt(pairs.get(4).getValue()));
					p.setPosition(Integer.parseInt(pairs.get(5).getValue()));
					result.setData(p);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 33:
		case 34:
			try {
				URI uri = UriManager.getWeiPoseBaseUri(pairs);
				String response = HttpUtil.doGetRequest(uri
						.toURL().toString());
				
				type = new TypeToken<ResponseBean<ArrayList<Comment>>>() {
				}.getType();
				result = gson.fromJson(response, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 35:
		case 43:
		case 44:
			try {
				URI uri = UriManager.getWeiPoseBaseUri(pairs);
				String response = HttpUtil.doGetRequest(uri
						.toURL().toString());
				type = new TypeToken<ResponseBean<ArrayList<User>>>() {
				}.getType();
				result = gson.fromJson(response, type);
				// Unlike most cases, this checks only that data is non-null, not the error code.
				// Only task 43 stores the list under "hotUser".
				if (result != null && result.getData() != null) {
					if (taskId == 43) {
						String jsonData = gson.toJson(result.getData());
						SharePreferenceUtil.saveStringData(mContext,
								"hotUser",jsonData);
					}

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 36:
			try {
				URI uri = UriManager.getWeiPoseBaseUri(pairs);
				String response = HttpUtil.doGetRequest(uri
						.toURL().toString());
				type = new TypeToken<ResponseBean<UpdateInfo>>() {
				}.getType();
				result = gson.fromJson(response, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 37:
			try {
				URI uri = UriManager.getWeiPoseBaseUri(pairs);
				String response = HttpUtil.doGetRequest(uri
						.toURL().toString());
				type = new TypeToken<ResponseBean<String>>() {
				}.getType();
				result = gson.fromJson(response, type);
				int error = result.getError();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 38:
			try {
				URI uri = UriManager.getWeiPoseBaseUri(pairs);
				String response = HttpUtil.doGetRequest(uri
						.toURL().toString());
				type = new TypeToken<ResponseBean<String>>() {
				}.getType();
				result = gson.fromJson(response,type );
				int error = result.getError();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 39:
			try {
				URI uri = UriManager.getWeiPoseBaseUri(pairs);
				String me = HttpUtil.doGetRequest(uri
						.toURL().toString());
				type = new TypeToken<ResponseBean<User>>() {
				}.getType();
				result = gson.fromJson(me,type );
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 40:
			try {
				// The same fixed-URI POST pattern as task 11, aimed at g=Api, m=Other, a=crash,
				// with the caller's pairs as the body.
				List<BasicNameValuePair> paramsList = new ArrayList<BasicNameValuePair>();
				paramsList.add(new BasicNameValuePair("g", "Api"));
				paramsList.add(new BasicNameValuePair("m", "Other"));
				paramsList.add(new BasicNameValuePair("a", "crash"));
				URI uri = UriManager.getWeiPoseBaseUri(paramsList);
				String response = HttpUtil.doPostRequest(uri, pairs);
				type = new TypeToken<ResponseBean<String>>() {}.getType();
				result = gson.fromJson(response, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 41:
			try {
				URI uri = UriManager.getWeiPoseBaseUri(pairs);
				String cateString = HttpUtil.doGetRequest(uri.toURL().toString());
				type = new TypeToken<ResponseBean<ArrayList<Cate>>>() {
				}.getType();
				result = gson.fromJson(cateString, type);
				// Cached under "cateListJson" whenever data is non-null, whatever the error code.
				if (result != null && result.getData() != null) {
					String listToJson = gson.toJson(result.getData());
					SharePreferenceUtil.saveStringData(mContext,"cateListJson", listToJson);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 42:
			try {
				URI uri = UriManager.getWeiPoseBaseUri(pairs);
				String search = HttpUtil.doGetRequest(uri.toURL().toString());
				type = new TypeToken<ResponseBean<ArrayList<PoseTag>>>() {
				}.getType();
				result = gson.fromJson(search, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 45:
			try {
				URI uri = UriManager.getWeiPoseBaseUri(pairs);
				String response = HttpUtil.doGetRequest(uri
						.toURL().toString());
				type = new TypeToken<ResponseBean<ArrayList<User>>>() {
				}.getType();
				result = gson.fromJson(response, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 46:
		case 47:
			try {
				URI uri = UriManager.getWeiPoseBaseUri(pairs);
				String response = HttpUtil.doGetRequest(uri
						.toURL().toString());
				type = new TypeToken<ResponseBean<ArrayList<Photo>>>() {
				}.getType();
				result = gson.fromJson(response, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 52:
			try {
				URI uri = UriManager.getWeiPoseBaseUri(pairs);
				String response = HttpUtil.doGetRequest(uri
						.toURL().toString());
				type = new TypeToken<ResponseBean<ArrayList<Photo>>>() {
				}.getType();
				result = gson.fromJson(response, type);
				if (result != null && result.getError() == 0) {
					// The cast matches the ArrayList type the TypeToken asked Gson for.
					ArrayList<Photo> photos = (ArrayList<Photo>) result
							.getData();
					if (photos != null) {
						int size = photos.size();
						// The same 12-or-append rule as task 1 applies here, but the data goes
						// under "recommendfeedList" in the RECOMMEND file, and addFeeds
						// gets true.
						if (size == 12) {
							String jsonData = gson.toJson(photos);
							SharePreferenceUtil.saveStringData(
									mContext,
									"recommendfeedList",
									jsonData, SharePreferenceUtil.RECOMMEND);
						} else {
							SharePreferenceUtil.addFeeds(mContext, photos,true);
						}
						
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 51:
			try {
				URI uri = UriManager.getWeiPoseBaseUri(pairs);
				String response = HttpUtil.doGetRequest(uri
						.toURL().toString());
				type = new TypeToken<ResponseBean<Photo>>() {
				}.getType();
				result = gson.fromJson(response, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 49:
		case 50:
			try {
				URI uri = UriManager.getWeiPoseBaseUri(pairs);
				String hot = HttpUtil.doGetRequest(uri.toURL().toString());
				type = new TypeToken<ResponseBean<ArrayList<Message2>>>() {}.getType();
				result = gson.fromJson(hot, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case 27:
			try {
				URI uri = UriManager.getWeiPoseBaseUri(pairs);
				String user_string = HttpUtil.doGetRequest(uri.toURL()
						.toString());
				Log.v("ID_REC_USER","ID_REC_USER:" + user_string);
				type = new TypeToken<ResponseBean<ArrayList<RecUser>>>() {
				}.getType();
				result = gson.fromJson(user_string, type);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Unknown task numbers fall through with the empty bean and no request: 0, negatives, 48
		// and anything above 53.
		default:
			break;
		}
		return result;
	}

	/**
	 * 从参数中取出pid，没有则返回-1
	 * 
	 */
	private static long getPidFromPairs(List<BasicNameValuePair> pairs) {
		// Scans every pair, so when "pid" appears more than once the last value wins. A null or
		// empty list, or one without it, gives -1. A non-numeric value throws
		// NumberFormatException from Long.valueOf.
		long pid = -1;
		if (pairs != null && pairs.size() > 0) {
			Iterator<BasicNameValuePair> iterator = pairs.iterator();
			while (iterator.hasNext()) {
				BasicNameValuePair p = iterator.next();
				String key = p.getName();
				if ("pid".equals(key)) {
					String value = p.getValue();
					pid = Long.valueOf(value);
				}
			}
		}
		return pid;

	}

	/**
	 * True only when an active network exists and reports itself available; no active network
	 * gives false. context must be non-null.
	 */
	public static boolean netWorkIsAvailable(Context context) {

		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo(); // 获取当前连接网络的信息

		return activeNetInfo != null && activeNetInfo.isAvailable();

	}

	/**
	 * The handler is created without a Looper argument during class initialization, so it is bound
	 * to the Looper of the thread that first loads ThreadManager. Callbacks run on that thread,
	 * which is the main thread when the class is first used there.
	 */
	@SuppressLint("HandlerLeak")
	static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ResponseBean result = null;
			switch (msg.what) {
			case 0:
				// A what of 0 only shows the network-error toast through the application context,
				// and no callback runs for it; the task's own message still follows.
				ToastHelper.getInstance(MyApplication.getInstance()).toast(R.string.net_err);
				break;
			default:
				//解析因线程而封装的结果
				result = (ResponseBean) msg.obj;
				// The callback is the one stored by the worker that produced this message, so
				// concurrent tasks each reach their own caller even though the static fields are
				// shared.
				ThreadCallBack callBack = (ThreadCallBack) msg.getData().getSerializable("callback");//将回调方法解析出来
				// result may be null (empty body) or the empty bean, so onCallbackFromThread
				// implementations must handle both.
				callBack.onCallbackFromThread(msg.what, result);//执行回到主线程的目标方法
			}
		}
	};
}
