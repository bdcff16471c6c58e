/*
 * A process-wide singleton that keeps one OkHttp WebSocket to the connect service. start() clears
 * the paused flag and connects with the builder's URL if the network is up. Network loss, socket
 * failures and failed token requests call scheduleRetry, which posts reconnectTask on a
 * main-thread Handler with stepped delays. Each reconnect first fetches a token through
 * ConnectApi, then rebuilds a signed URL and connects again. Connection state is a static int (-1
 * none, 0 connecting, 1 open, 2 waiting) changed through synchronized setState. Socket events are
 * forwarded to the SocketListener on the main thread, and stop() sets the paused flag and tears
 * the socket down.
 */
package com.dalterio.module.online;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dalterio.framework.info.AppKeyProvider;
import com.dalterio.framework.info.DeviceInfo;
import com.dalterio.framework.callback.RSHttpCallback;
import com.dalterio.framework.log.LogUtils;
import com.dalterio.framework.config.ActivityUtils;
import com.dalterio.framework.config.ApiUrlHolder;
import com.dalterio.framework.http.UrlBuilder;
import com.dalterio.framework.utils.JsonUtils;
import com.dalterio.framework.utils.TimeUtils;
import com.dalterio.module.login.config.SdkConfig;
import com.dalterio.module.online.api.ConnectApi;
import com.dalterio.open.common.AppUtils;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;

import java.util.HashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketClient implements SocketControl {
	/**
	 * Held only while connect() creates the socket.
	 */
	private Lock sendLock;
	private String url;

	private static OkHttpClient httpClient;
	private Context context;
	private static Request request;

	/**
	 * Set in onOpen, cleared in disconnect and in onClosed for the same socket; sendMessage reads
	 * it.
	 */
	private static WebSocket webSocket;
	public static WebSocketClient instance;
	private static boolean autoReconnect;
	/**
	 * Set by stop and cleared by start; while set, or while autoReconnect is false, scheduleRetry
	 * does nothing.
	 */
	private static boolean paused;
	private long lastConnectTime = 0L;
	private long lastCloseTime = 0L;
	/**
	 * Selects the retry delay tier and caps attempts at 600. Only disconnect resets it, so a
	 * successful reconnect keeps the count.
	 */
	private int retryCount = 0;
	private static SocketListener listener;
	// -1=未连接
	// 1=已连接
	// 0=正在连接
	// 2=等待重连
	private static int state = -1;
	public static final class Builder {
		private OkHttpClient httpClient;
		private String url;
		private Context context;

		private boolean retryOnFailure = true;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setUrl(String url) {
			this.url = url;
			return this;
		}

		public Builder setHttpClient(OkHttpClient httpClient) {
			this.httpClient = httpClient;
			return this;
		}

		// 设置是否手机网络断开失败后是否自动重连
		public Builder setRetryOnFailure(boolean retryOnFailure) {
			this.retryOnFailure = retryOnFailure;
			return this;
		}

		/**
		 * Returns the existing singleton if one exists, in which case this builder's settings are
		 * ignored.
		 */
		public WebSocketClient build() {
			return WebSocketClient.getInstance(this);
		}
	}

	private WebSocketClient(Builder builder) {
		this.context = builder.context;
		this.url = builder.url;
		this.httpClient = builder.httpClient;
		this.autoReconnect = builder.retryOnFailure;
		this.sendLock = new ReentrantLock();
	}

	/**
	 * retry is the number of token requests still allowed. reconnectTask passes 5, so codes
	 * outside 200 and 4000–4999 give at most five immediate requests: 5→4, 4→3, down to 1→0, and
	 * the call with 0 returns.
	 */
	private void requestConnectInfo(final Context context, int retry) {
		if (retry <= 0) {
			return;
		}

		retry--;

		final int finalRetry = retry;
		ConnectApi.fetchConnectInfo(context, new RSHttpCallback() {
			@Override
			public void onSuccess(String result) {
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject root = new JSONObject(result);

						int code = root.getInt("code");
						//code:200，data中含token
						//code:4000-4999，不进行重试
						//code:其他，重新请求
						String msg = root.getString("msg");
						String dataString = root.getString("data");
						JSONObject dataJson = new JSONObject(dataString);
						boolean forbidden = JsonUtils.getBoolean(dataJson, "forbidden");
						// The forbidden flag is checked before the code. stop() sets paused, so no
						// reconnect is scheduled until start() is called again.
						if (forbidden) {
							LogUtils.print("OnLine", "\u4e0d\u8fdb\u884cwebsocket \u8fde\u63a5\uff0c\u5e76\u65ad\u5f00\u94fe\u63a5-->forbidden:" + forbidden);
							stop();
							return;
						}
						if (code == 200) {
							String token = JsonUtils.getString(dataJson, "token");
							url = buildConnectUrl(context, token);
							checkNetworkAndConnect();
						} else if (code >= 4000 && code <= 4999) {
							LogUtils.print("OnLine", "\u4e0d\u8fdb\u884c\u91cd\u65b0\u8fde\u63a5");
							return;
						} else {
							// This retry goes out immediately, with no delay, and uses up one of
							// the remaining attempts.
							requestConnectInfo(context, finalRetry);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFail(int code, String msg) {
				// A transport failure is retried later through the delay schedule rather than from
				// the remaining attempt count.
				scheduleRetry();
			}
		});
	}

	/**
	 * Synchronized so two callers cannot both pass the state check and open two sockets. States 0
	 * and 1 mean a connection is already under way or open.
	 */
	private synchronized void checkNetworkAndConnect() {
		// 没有网络直接返回，等待重试
		if (!isNetworkAvailable(context)) {
			setState(-1);
			scheduleRetry();
			return;
		}
		int state = getState();
		if (state == 0 || state == 1) {
			return;
		}
		setState(0);
		// 有网络就尝试建立连接
		connect();
	}

	/**
	 * 取消任务
	 */
	private void stopReconnect() {
		cancelReconnectTask();
	}

	/**
	 * The retry counters and any pending task are reset before the state check, so they are
	 * cleared even when already disconnected. If close returns false, the listener is given a
	 * synthetic close with code 1001.
	 */
	private void disconnect() {
		cancelReconnectTask();
		retryCount = 0;
		retryDelay = 0;
		if (state == -1) {
			return;
		}

		if (httpClient != null) {
			httpClient.dispatcher().cancelAll();
		}
		if (null != webSocket) {
			if (!webSocket.close(1000, "normal close")) {
				if (null != listener) {
					listener.onClosed(1001, "abnormal close");
				}
			}
			webSocket = null;
		}
		setState(-1);
	}

	/***
	 * 异常关闭的情况下进行重试
	 */
	private static final long RETRY_DELAY_SHORT_MS = 10 * 1000;
	private static final long RETRY_DELAY_MID_MS = 20 * 1000;
	private static final long RETRY_DELAY_LONG_MS = 30 * 1000;

	private void cancelReconnectTask() {
		handler.removeCallbacks(reconnectTask);
	}

	/**
	 * Delay by attempt count: attempts 0–9 wait 10 s, 10–199 wait 20 s, 200–599 wait 30 s.
	 * Scheduling stops at 600, after a total of 100 + 3800 + 12000 = 15900 s of waiting.
	 */
	private synchronized void scheduleRetry() {
		if (!autoReconnect | paused) {
			return;
		}

		if (retryCount >= 600) {
			return;
		}
		setState(2);
		long delay = 0;
		if (retryCount < 10) {
			delay = RETRY_DELAY_SHORT_MS;
		} else if (retryCount < 200) {
			delay = RETRY_DELAY_MID_MS;
		} else if (retryCount < 600) {
			delay = RETRY_DELAY_LONG_MS;
		}
		retryDelay = delay;
		this.handler.postDelayed(reconnectTask, retryDelay);
		retryCount++;
	}


	private Handler handler = new Handler(Looper.getMainLooper());
	private long retryDelay = 0L;
	/**
	 * Notifies the listener first, then starts a fresh token fetch allowed five attempts.
	 */
	private Runnable reconnectTask = new Runnable() {
		@Override
		public void run() {
			if (null != listener) {
				listener.onReconnect();
			}
			requestConnectInfo(context, 5);
		}
	};

	/**
	 * paused is cleared first so that a network failure inside checkNetworkAndConnect can still
	 * schedule a retry.
	 */
	@Override
	public void start() {
		paused = false;
		checkNetworkAndConnect();
	}

	@Override
	public void stop() {
		// paused is set before teardown, so failure callbacks caused by cancelling calls do not
		// schedule a reconnect.
		paused = true;
		disconnect();
	}

	@Override
	public boolean isConnected() {
		boolean result;
		synchronized (this) {
			result = state == 1;
		}
		return result;
	}

	@Override
	public synchronized int getState() {
		return state;
	}

	/**
	 * Creates the client on first use and cancels every in-flight call on it before opening a new
	 * socket. The socket is stored only in onOpen. If interrupted while waiting for the lock, no
	 * socket is opened.
	 */
	public synchronized void connect() {
		if (httpClient == null) {
			httpClient = new OkHttpClient.Builder()
					.retryOnConnectionFailure(true)
					.build();
		}

		request = new Request.Builder()
				.url(url)
				.build();

		httpClient.dispatcher().cancelAll();
		try {
			sendLock.lockInterruptibly();
			try {
				httpClient.newWebSocket(request, socketListener);
			} finally {
				sendLock.unlock();
			}
		} catch (InterruptedException ignored) {
		}
	}

	/**
	 * The sign is computed over every other field and put last, so any field added after it would
	 * be unsigned. The access token prefers SdkConfig and falls back to the saved one only when
	 * the SdkConfig value is empty, and optional fields are included only when non-empty.
	 */
	private String buildConnectUrl(Context context, String token) {
		HashMap<String, String> map = new HashMap<>();
		map.put("cch_id", ActivityUtils.getCchId(context));
		map.put("app_id", ActivityUtils.getAppId(context));
		map.put("md_id", ActivityUtils.getMdId(context));
		map.put("action", "connect");
		map.put("sdk_ver", ActivityUtils.getSdkVer(context));
		map.put("game_ver", AppUtils.getAppVersionName(context));
		map.put("device_id", DeviceInfo.getInstance().getDeviceId(context));
		map.put("os", "android");
		map.put("server_id", ActivityUtils.getServerId(context));
		map.put("role_id", ActivityUtils.getRoleId(context));
		map.put("role_level", ActivityUtils.getRoleLevel(context));
		map.put("tm", "" + TimeUtils.now());
		map.put("version", "2.0");
		map.put("role_name", ActivityUtils.getRoleName(context));
		map.put("server_name", ActivityUtils.getServerName(context));
		map.put("token", token);
		if (!TextUtils.isEmpty(SdkConfig.accessToken)) {
			map.put("access_token", SdkConfig.accessToken);
		}
		if (TextUtils.isEmpty(SdkConfig.accessToken) && !TextUtils.isEmpty(ActivityUtils.getSavedAccessToken(context))) {
			map.put("access_token", ActivityUtils.getSavedAccessToken(context));
		}
		if (!TextUtils.isEmpty(ActivityUtils.getOaid(context))) {
			map.put("oaid", ActivityUtils.getOaid(context));
		}
		if (!TextUtils.isEmpty(SdkConfig.bindInfo)) {
			map.put("bind_info", SdkConfig.bindInfo);
		}
		if (!TextUtils.isEmpty(DeviceInfo.getInstance().getAndroidId(context))) {
			map.put("android_id", DeviceInfo.getInstance().getAndroidId(context));
		}
		if (!TextUtils.isEmpty(DeviceInfo.getInstance().getImei(context))) {
			map.put("imei", DeviceInfo.getInstance().getImei(context));
		}
		map.put("sign", UrlBuilder.generateSign(map, AppKeyProvider.getInstance().getAppKey(context)));
		return UrlBuilder.buildUrl(ApiUrlHolder.CONNECT_API, map);
	}

	/**
	 * Double-checked locking; only the builder from the first successful call is used.
	 */
	public static WebSocketClient getInstance(Builder builder) {
		if (instance == null) {
			synchronized (WebSocketClient.class) {
				if (instance == null) {
					instance = new WebSocketClient(builder);
				}
			}
		}
		return instance;
	}

	@Override
	public WebSocket getWebSocket() {
		return WebSocketClient.webSocket;
	}

	public void setListener(SocketListener listener) {
		WebSocketClient.listener = listener;
	}

	/**
	 * State changes happen on the calling thread, while each listener callback is posted to the
	 * main looper unless it is already running there.
	 */
	private WebSocketListener socketListener = new WebSocketListener() {
		@Override
		public void onClosed(WebSocket webSocket, int code, String reason) {
			synchronized (WebSocketClient.this) {
				// The socket is cleared only when it is the current one, so a late close of an
				// older socket does not reset a newer connection.
				if (WebSocketClient.webSocket == webSocket) {
					WebSocketClient.webSocket = null;
					setState(-1);
				}
			}
			if (listener != null) {
				if (Looper.myLooper() != Looper.getMainLooper()) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onClosed(code, reason);
						}
					});
				} else {
					listener.onClosed(code, reason);
				}
			}
		}

		@Override
		public void onClosing(WebSocket webSocket, int code, String reason) {
			if (listener != null) {
				if (Looper.myLooper() != Looper.getMainLooper()) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onClosing(code, reason);
						}
					});
				} else {
					listener.onClosing(code, reason);
				}
			}
		}

		@Override
		public void onFailure(WebSocket webSocket, Throwable t, Response response) {
			// The stored socket is not cleared here, but state -1 makes sendMessage refuse to
			// send.
			setState(-1);
			scheduleRetry();
			if (listener != null) {
				if (Looper.myLooper() != Looper.getMainLooper()) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onFailure(t, response);
						}
					});
				} else {
					listener.onFailure(t, response);
				}
			}

		}

		@Override
		public void onMessage(WebSocket webSocket, final String text) {
			if (listener != null) {
				if (Looper.myLooper() != Looper.getMainLooper()) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onMessage(text);
						}
					});
				} else {
					listener.onMessage(text);
				}
			}
		}

		@Override
		public void onMessage(WebSocket webSocket, final ByteString bytes) {
			if (listener != null) {
				if (Looper.myLooper() != Looper.getMainLooper()) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onMessage(bytes);
						}
					});
				} else {
					listener.onMessage(bytes);
				}
			}
		}

		@Override
		public void onOpen(WebSocket webSocket, final Response response) {
			// Stores the socket, marks the state open and cancels any pending reconnect;
			// retryCount is not reset.
			WebSocketClient.webSocket = webSocket;
			setState(1);
			stopReconnect();
			if (listener != null) {
				if (Looper.myLooper() != Looper.getMainLooper()) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							listener.onOpen(response);
						}
					});
				} else {
					listener.onOpen(response);
				}
			}
		}
	};

	@Override
	public boolean sendText(String text) {
		return sendMessage(text);
	}

	@Override
	public boolean sendBytes(ByteString bytes) {
		return sendMessage(bytes);
	}

	@Override
	public synchronized void setState(int state) {
		WebSocketClient.state = state;
	}

	/**
	 * 检测当前网络是否可用
	 */
	private boolean isNetworkAvailable(Context context) {
		// A null context reports no network, which leads checkNetworkAndConnect to schedule a
		// retry.
		if (context == null) return false;
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo networkinfo = connectivityManager.getActiveNetworkInfo();
		return networkinfo != null && networkinfo.isAvailable();//网络是否可用
	}

	/**
	 * The static socket is copied to a local so the null check and the send use the same
	 * reference. The result is false unless the state is 1, or if the event is neither a String
	 * nor a ByteString.
	 */
	private boolean sendMessage(Object event) {
		boolean result = false;
		WebSocket ws = webSocket;
		if (null != ws && state == 1) {
			if (event instanceof String) {
				result = ws.send((String) event);
			} else if (event instanceof ByteString) {
				result = ws.send((ByteString) event);
			}
		}
		return result;
	}
}
