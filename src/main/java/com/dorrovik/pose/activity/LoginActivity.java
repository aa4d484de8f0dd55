/*
 * Runs the sign-in screen, which offers three choices: skip to the main screen, sign in with
 * Weibo, or sign in with QQ. The Weibo path authorizes through the SSO handler, saves the token
 * and sends it as task 4; the returned Weibo profile is then turned into a server login request,
 * task 28. The QQ path logs in through Tencent, reads the open id, fetches the QQ profile and
 * sends that as task 28 directly. Every cancel, error or failed response lands in
 * onCallbackFromThread with a null or failed bean. A successful task 28 picks the next screen from
 * the user's new-user flag, registers a push alias and closes this screen.
 */
package com.dorrovik.pose.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dorrovik.pose.R;
import com.dorrovik.pose.common.MyApplication;
import com.dorrovik.pose.model.EventConstants;
import com.dorrovik.pose.model.QQUser;
import com.dorrovik.pose.model.ResponseBean;
import com.dorrovik.pose.model.User;
import com.dorrovik.pose.model.WeiboUser;
import com.dorrovik.pose.net.ThreadCallBack;
import com.dorrovik.pose.net.ThreadManager;
import com.dorrovik.pose.util.SharePreferenceUtil;
import com.dorrovik.pose.util.ToastHelper;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.proguard.C;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;

public class LoginActivity extends Activity implements View.OnClickListener,
		ThreadCallBack {

	private static final long serialVersionUID = 1L;
	private ImageView mbtnLoginWeibo;
	private View mbtnLoginQQ;
	private View mbtnLoginSkip;
	/**
	 * Created on the first Weibo click and kept, so onActivityResult can hand the SSO result back
	 * to the same handler.
	 */
	private SsoHandler mSsoHandler;
	private WeiboAuth mWeiboAuth;
	/**
	 * Created on the first QQ click; updateUserInfo only goes ahead while this object reports a
	 * valid session.
	 */
	public QQAuth mQQAuth;
	/**
	 * Created on the first QQ click; its open id becomes the third_id sent to the server.
	 */
	private Tencent mTencent;
	/**
	 * Holds the profile request object built in updateUserInfo.
	 */
	private UserInfo mInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initViews();
	}

	private void initViews() {
		mbtnLoginWeibo = (ImageView) findViewById(R.id.btn_login_weibo);
		mbtnLoginWeibo.setOnClickListener(this);
		mbtnLoginQQ = findViewById(R.id.btn_login_qq);
		mbtnLoginQQ.setOnClickListener(this);
		mbtnLoginSkip = findViewById(R.id.btn_login_skip);
		mbtnLoginSkip.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Skipping records an analytics event and opens the main screen with no login; finish()
		// keeps this screen out of the back stack.
		case R.id.btn_login_skip:
			MobclickAgent.onEvent(this, EventConstants.EID_LOGIN_NO);
			Intent intent_main = new Intent(LoginActivity.this,
					MainActivity.class);
			startActivity(intent_main);
			finish();
			break;
		case R.id.btn_login_qq:
			loginWithQQ();
			break;
		case R.id.btn_login_weibo:
			loginWithWeibo();
			break;
		default:
			break;
		}
	}

	private void loginWithWeibo() {
		MobclickAgent.onEvent(this, EventConstants.EID_LOGIN_WEIBO); // 统计登录事件
		// Both Weibo objects are built lazily and reused, so repeated clicks share one handler.
		if (mWeiboAuth == null) {
			mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY",
					"http://www.posemaker.example", "all");
		}
		if (mSsoHandler == null) {
			mSsoHandler = new SsoHandler(this, mWeiboAuth);
		}
		// The outcome arrives in AuthListener, which the handler reaches through onActivityResult.
		mSsoHandler.authorize(new AuthListener());
	}

	private void loginWithQQ() {
		MobclickAgent.onEvent(this, EventConstants.EID_LOGIN_QQ); // 统计登录事件
		if (mQQAuth == null) {
			mQQAuth = QQAuth.createInstance("YOUR_QQ_APP_ID",
					getApplicationContext());
		}
		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID",
					getApplicationContext());
		}
		// Requests every scope; the outcome is delivered to BaseUiListener.
		mTencent.login(this, "all", new BaseUiListener());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both SDKs get the same result whenever both objects exist, which happens once the user
		// has tried both sign-ins.
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
		if (mTencent != null) {
			mTencent.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void updateUserInfo(final String openId) {
		// With no valid QQ session this method does nothing, and no callback fires.
		if (mQQAuth != null && mQQAuth.isSessionValid()) {
			IUiListener listener = new IUiListener() {

				@Override
				public void onError(UiError e) {
					// A profile error goes through the shared callback with no bean, which shows
					// the login error toast.
					onCallbackFromThread(28, null);
				}

				@Override
				public void onComplete(final Object response) {
					Gson gson = MyApplication.getGson();
					Type type = new TypeToken<QQUser>() {
					}.getType();
					QQUser user = null;
					try {
						// A parse failure leaves user null, which takes the toast branch below
						// without calling onCallbackFromThread.
						user = gson.fromJson(response.toString(), type);
					} catch (JsonSyntaxException e) {
						e.printStackTrace();
					}
					if (user == null) {
						ToastHelper.getInstance(getApplicationContext())
								.toast(R.string.login_err);
					} else {
						// Same server login request the Weibo path builds: nickname, QQ avatar
						// URL, third_type "qq" and the open id, answered as task 28.
						List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
						pairs.add(new BasicNameValuePair("g", "Api"));
						pairs.add(new BasicNameValuePair("m", "User"));
						pairs.add(new BasicNameValuePair("a", "login"));
						pairs.add(new BasicNameValuePair("name", user
								.getNickname()));
						pairs.add(new BasicNameValuePair("head_pic", user
								.getFigureurl_qq_2()));
						pairs.add(new BasicNameValuePair("third_type", "qq"));
						pairs.add(new BasicNameValuePair("third_id", openId));
						ThreadManager.exeTask(LoginActivity.this, 28, pairs);
					}
				}

				@Override
				public void onCancel() {
					onCallbackFromThread(28, null);
				}
			};
			// The profile request uses the token held by mQQAuth.
			mInfo = new UserInfo(this, mQQAuth.getQQToken());
			mInfo.getUserInfo(listener);
		}
	}

	private class BaseUiListener implements IUiListener {
		@Override
		public void onComplete(Object response) {
			// The login response itself is ignored; only the open id from mTencent is passed on.
			updateUserInfo(mTencent.getOpenId());
		}

		@Override
		public void onCancel() {
			onCallbackFromThread(28, null);
		}

		@Override
		public void onError(UiError error) {
			onCallbackFromThread(28, null);
		}
	}

	/**
	 * 微博授权监听
	 * 
	 */
	private class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			// If the bundle gives no valid token, nothing further happens and no callback fires.
			Oauth2AccessToken accessToken = Oauth2AccessToken
					.parseAccessToken(values);
			if (accessToken != null && accessToken.isSessionValid()) {
				// The token is saved before the server call; a failed task 4 or 28 clears it again
				// in onCallbackFromThread.
				SharePreferenceUtil.saveAccessToken4wb(
						getApplicationContext(), accessToken.getToken(),
						accessToken.getExpiresTime(), accessToken.getUid());
				List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
				pairs.add(new BasicNameValuePair("access_token", accessToken
						.getToken()));
				pairs.add(new BasicNameValuePair("uid", accessToken.getUid()));
				// Task 4 sends the Weibo token and uid; a successful answer carries a WeiboUser,
				// handled in case 4 below.
				ThreadManager.exeTask(LoginActivity.this, 4, pairs);
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			onCallbackFromThread(4, null);
		}

		@Override
		public void onCancel() {
			onCallbackFromThread(4, null);
		}
	}

	@Override
	public void onCallbackFromThread(int taskId, ResponseBean responseBean) {
		// Any failure, from the Weibo or the QQ path, a cancelled or refused sign-in too, clears
		// the saved Weibo info and stays on this screen.
		if (responseBean == null || responseBean.getError() != 0) {
			ToastHelper.getInstance(getApplicationContext()).toast(
					R.string.login_err);
			SharePreferenceUtil.clearSinaWeiboInfo(getApplicationContext());
			return;
		}
		switch (taskId) {
		case 4:
			// Second Weibo step: the Weibo profile's name, large avatar and id are sent as a task
			// 28 login.
			WeiboUser wbUser = (WeiboUser) responseBean.getData();
			List<BasicNameValuePair> pairs = new ArrayList<BasicNameValuePair>();
			pairs.add(new BasicNameValuePair("g", "Api"));
			pairs.add(new BasicNameValuePair("m", "User"));
			pairs.add(new BasicNameValuePair("a", "login"));
			pairs.add(new BasicNameValuePair("name", wbUser.getName()));
			pairs.add(new BasicNameValuePair("head_pic", wbUser
					.getAvatar_large()));
			pairs.add(new BasicNameValuePair("third_type", "12"));
			pairs.add(new BasicNameValuePair("third_id", String.valueOf(wbUser
					.getId())));
			ThreadManager.exeTask(this, 28, pairs);
			break;
		case 28:
			ToastHelper.getInstance(getApplicationContext()).toast(
					R.string.login_ok);
			final User user = (User) responseBean.getData();
			// Only an isnew value of 0 opens the main screen; any other value, or a null user,
			// opens FirstRecActivity.
			if (user!=null&&user.getIsnew()==0) {
				Intent intent_main = new Intent(LoginActivity.this,
						MainActivity.class);
				startActivity(intent_main);
			} else {
				Intent intent = new Intent(LoginActivity.this,
						FirstRecActivity.class);
				startActivity(intent);
			}
			// The alias is registered on a new thread. finish() sits in finally, so the screen
			// closes whether the alias call succeeds, throws or is skipped for a null user.
			new Thread(new Runnable() {
				@Override
				public void run() {
					PushAgent mPushAgent = PushAgent
							.getInstance(LoginActivity.this);
					try {
						// 把用户id和平台做alias
						if (user != null) {
							mPushAgent.addAlias(String.valueOf(user.getId()),
									"WEIPOSE");
						}
					} catch (C.e e) {
						e.printStackTrace();
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						finish();
					}
				}
			}).start();
			break;
		}
	}

	@Override
	protected void onResume() {
		// The analytics session is opened here and closed in onPause, around the superclass calls.
		MobclickAgent.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		MobclickAgent.onPause(this);
		super.onPause();
	}
}
