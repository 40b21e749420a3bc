/*
 * Runs as an Android service that holds one channel client for registered apps: it opens or
 * updates the connection, sends payloads out, and fans incoming frames and connection updates out
 * to the apps' components. Apps arrive as Parcelable IWsApp objects in messages to handleMsg, are
 * kept in mWsAppMap keyed by app id, and are saved through WsChannelSettings so loadWsApps can
 * restore them on the next onCreate. The config for opening or updating the connection comes from
 * whichever app the map's iterator yields first. Incoming frames are queued by onMessage and
 * drained by one looping task on a single-thread executor. Two content observers reload the URL
 * list and the enabled flag when the shared provider changes, and nothing opens while
 * mPushSdkEnabled is false.
 */
package com.bytedance.common.wschannel.server;

import android.content.ComponentName;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;

import com.bytedance.common.utility.c.e;
import com.bytedance.common.utility.d_2;
import com.bytedance.common.utility.h;
import com.bytedance.common.wschannel.WsChannelMultiProcessSharedProvider;
import com.bytedance.common.wschannel.WsChannelSettings;
import com.bytedance.common.wschannel.app.AbsMessengerService;
import com.bytedance.common.wschannel.app.IWsApp;
import com.bytedance.common.wschannel.channel.IMessageHandler;
import com.bytedance.common.wschannel.channel.IWsChannelClient;
import com.bytedance.common.wschannel.channel.WsChannelClient;
import com.bytedance.common.wschannel.converter.MsgConverterFactory;
import com.bytedance.common.wschannel.model.SsWsApp;
import com.bytedance.common.wschannel.model.WsApi;
import com.bytedance.common.wschannel.model.WsChannelMsg;
import com.bytedance.common.wschannel.model.WsComponent;
import com.bytedance.common.wschannel.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Also acts as the client's IMessageHandler: init passes this service to the client, so onMessage
 * and onConnection are called back from the client side rather than from handleMsg.
 */
public class WsChannelService extends AbsMessengerService implements IMessageHandler {
	/**
	 * Null until tryInitWsChannel succeeds and again after onDestroy; most paths check it before
	 * use.
	 */
	private IWsChannelClient mWsChannelClient;
	/**
	 * A ConcurrentHashMap, so the fan-out loops can iterate while handleMsg adds or removes apps.
	 * Its iteration order follows hashing, not insertion, so "first app" means whatever the
	 * iterator returns first.
	 */
	private Map<String, IWsApp> mWsAppMap = new ConcurrentHashMap<>();
	/**
	 * Passed by reference to openConnection and onParameterChange; filled only by
	 * handleFrontierUrls.
	 */
	private CopyOnWriteArrayList<String> mUrls = new CopyOnWriteArrayList();
	/**
	 * Cleared by the first opening task, so the stored URLs are read only once on that path; later
	 * URL changes arrive through mPushSdkUrlsObserver.
	 */
	private boolean mIsFirstStart = true;
	private static AtomicBoolean mDispatcherAlive = new AtomicBoolean(true);
	/**
	 * Source of sequence ids for outgoing payloads that arrive without a positive one;
	 * incrementAndGet keeps them unique across threads.
	 */
	protected AtomicLong mCounter = new AtomicLong(0L);
	/**
	 * The last raw URL string that was parsed, used to skip re-parsing when the stored value has
	 * not changed.
	 */
	private String mFrontierUrls = "";
	/**
	 * Unbounded, so offer in onMessage always succeeds and the client's thread never blocks on a
	 * slow dispatcher.
	 */
	private BlockingQueue<byte[]> mMessageQueue = new LinkedBlockingQueue();
	/**
	 * One thread, so frames are decoded and delivered in the order the client handed them over.
	 */
	private ExecutorService mExecutorService = Executors.newSingleThreadExecutor();
	private Runnable mMessageDispatcher = this.createMessageDispatcher();
	/**
	 * Tracks the submitted dispatcher loop; while it is not done, startMessageDispatcher submits
	 * nothing new.
	 */
	private Future<?> mMessageDispatcherFeature = null;
	/**
	 * The last values from onConnection, with -1, -1 and "" meaning no connection report has been
	 * seen yet; tryOpenConnection replays them.
	 */
	private int mConnectionType = -1;
	private int mConnectionState = -1;
	private String mConnectionUrl = "";
	private boolean mPushSdkEnabled;
	private boolean mWsChannelInitSuccess = false;
	/**
	 * Guards doOpenConnection so that only one opening task is started at a time; the task resets
	 * it when it finishes.
	 */
	AtomicBoolean isOpening = new AtomicBoolean(false);
	/**
	 * Fires when frontier_urls changes in the shared provider. It only updates the parameters of
	 * an existing client that is not connected; a connected client is left alone.
	 */
	private ContentObserver mPushSdkUrlsObserver = new ContentObserver(mHandler) {
		public void onChange(boolean selfChange) {
			if (h.a()) {
				h.b("WsChannelService", "KEY_FRONTIER_URLS");
			}

			// Returns false when the stored string is empty, unchanged or not valid JSON, so
			// nothing below runs in those cases.
			if (WsChannelService.this.handleFrontierUrls()) {
				if (WsChannelService.this.mWsAppMap.size() > 0) {
					if (!WsChannelService.this.mPushSdkEnabled) {
						return;
					}

					if (WsChannelService.this.mWsChannelClient == null || WsChannelService.this.mWsChannelClient.isConnected()) {
						return;
					}

					try {
						// Takes the first app the iterator returns; the size check above keeps
						// next() from throwing on an empty map, short of a concurrent removal,
						// which the catch absorbs.
						IWsApp wsApp = (IWsApp) ((Entry) WsChannelService.this.mWsAppMap.entrySet().iterator().next()).getValue();
						if (wsApp == null) {
							return;
						}

						Map<String, Object> configMap = WsChannelService.getConfigMap(wsApp);
						if (configMap == null) {
							throw new IllegalArgumentException("configMap is empty !!!");
						}

						WsChannelService.this.mWsChannelClient.onParameterChange(configMap, WsChannelService.this.mUrls);
					} catch (Throwable e) {
						e.printStackTrace();
					}
				}

			}
		}
	};
	/**
	 * Fires when frontier_enabled changes; handlePushSdkEnabled rereads the flag and then stops or
	 * opens.
	 */
	private ContentObserver mPushSdkEnabledObserver = new ContentObserver(mHandler) {
		public void onChange(boolean selfChange) {
			if (h.a()) {
				h.b("WsChannelService", "KEY_FRONTIER_ENABLED");
			}

			WsChannelService.this.handlePushSdkEnabled();
		}
	};

	public WsChannelService() {
	}

	/**
	 * The order matters: the client must exist before the dispatcher and opening run, the enabled
	 * flag is read before observers can change it, and the apps are loaded before message 7 tries
	 * to open with them.
	 */
	public void onCreate() {
		if (h.a()) {
			h.b("WsChannelService", "onCreate");
		}

		super.onCreate();
		this.tryInitWsChannel();
		this.startMessageDispatcher();
		this.loadPushSdkEnabled();
		this.registerContentObservers();
		this.loadWsApps();

		try {
			// Sends message 7 through handleMsg instead of calling doOpenConnection directly, so
			// it runs under the same lock as the other messages and retries client creation if the
			// first attempt failed.
			Message message = new Message();
			message.what = 7;
			this.handleMsg(message);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Idempotent: after one success it returns at once, and onDestroy clears the flag so a new
	 * instance can initialise again. A failed attempt leaves the flag false, so the next call
	 * retries.
	 */
	void tryInitWsChannel() {
		try {
			if (this.mWsChannelInitSuccess) {
				return;
			}

			this.mWsChannelClient = WsChannelClient.inst(this);
			// The client receives itself as the second argument alongside this service as the
			// message handler.
			this.mWsChannelClient.init(this, this.mWsChannelClient);
			this.mWsChannelInitSuccess = true;
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shuts down in order: client first, then the dispatcher, then the executor, then the
	 * observers.
	 */
	public void onDestroy() {
		super.onDestroy();

		try {
			if (this.mWsChannelClient != null) {
				this.mWsChannelClient.destroy();
				this.mWsChannelClient = null;
				this.mWsChannelInitSuccess = false;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		try {
			if (this.mMessageDispatcherFeature != null) {
				// Cancelling with interrupt wakes the dispatcher from its blocking take, which
				// throws, so the loop exits through its outer catch.
				this.mMessageDispatcherFeature.cancel(true);
				this.mMessageDispatcherFeature = null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		try {
			if (this.mExecutorService != null) {
				this.mExecutorService.shutdown();
				this.mExecutorService = null;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

		this.unRegisterContentObservers();
	}

	/**
	 * Intents carry only app state and network state; other requests arrive as Messages through
	 * handleMsg.
	 */
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (h.a()) {
			h.b("WsChannelService", "onStartCommand");
		}

		if (this.mWsChannelClient == null) {
			this.stopSelf();
		}

		this.handleIntent(intent);
		// Returns Service.START_STICKY, so the system may recreate the service after killing it,
		// calling onStartCommand with a null intent, which handleIntent ignores.
		return 1;
	}

	/**
	 * Turns the two broadcast-style actions into messages 2 and 3 so they share handleMsg's lock
	 * and dispatch. A missing extra becomes -1 and is passed on unchanged.
	 */
	private void handleIntent(Intent intent) {
		if (intent == null) {
			return;
		}

		String action = intent.getAction();
		if ("com.bytedance.article.wschannel.appstate".equals(action)) {
			int appState = intent.getIntExtra("app_state", -1);
			Message message = new Message();
			message.what = 2;
			message.arg1 = appState;
			this.handleMsg(message);
		} else if ("com.bytedance.article.wschannel.networkstate".equals(action)) {
			int networkState = intent.getIntExtra("network_state", -1);
			Message message = new Message();
			message.what = 3;
			message.arg1 = networkState;
			this.handleMsg(message);
		}

	}

	/**
	 * Synchronized on this service, and so is tryOpenConnection; the inner blocks lock the class,
	 * which saveWsApps also takes while it reads the map.
	 */
	public synchronized void handleMsg(Message message) {
		super.handleMsg(message);
		if (message == null) {
			return;
		}

		if (h.a()) {
			h.b("WsChannelService", "handleMsg msg.what = " + message.what);
		}

		try {
			switch (message.what) {
				case 0:
					// The Bundle must be given the loader of SsWsApp before unparcelling, or the
					// concrete app class cannot be found.
					message.getData().setClassLoader(SsWsApp.class.getClassLoader());
					Object object = message.getData().getParcelable("ws_app");
					if (object instanceof IWsApp) {
						IWsApp wsApp = (IWsApp) object;
						String clientKey = this.getClientKey(wsApp);
						synchronized (WsChannelService.class) {
							this.mWsAppMap.put(clientKey, wsApp);
							this.saveWsApps();
						}
					}

					// Open is attempted even when the payload was not an app; doOpenConnection
					// itself returns early when disabled or already opening.
					this.doOpenConnection();
					break;
				case 1:
					message.getData().setClassLoader(SsWsApp.class.getClassLoader());
					Object object1 = message.getData().getParcelable("ws_app");
					if (object1 instanceof IWsApp) {
						IWsApp wsApp = (IWsApp) object1;
						String clientKey = this.getClientKey(wsApp);
						synchronized (WsChannelService.class) {
							this.mWsAppMap.remove(clientKey);
							this.saveWsApps();
						}
					}

					// Stops only when the map is empty, so removing one of several apps keeps the
					// connection up.
					this.tryStopConnection();
					break;
				case 2:
					int appState = message.arg1;
					if (h.a()) {
						h.b("WsChannelService", "appState = " + appState);
					}

					// State changes are dropped while disabled; nothing stores them for later.
					if (this.mPushSdkEnabled && this.mWsChannelClient != null) {
						this.mWsChannelClient.onAppStateChanged(appState);
					}
					break;
				case 3:
					int networkState = message.arg1;
					if (h.a()) {
						h.b("WsChannelService", "networkState = " + networkState);
					}

					if (this.mPushSdkEnabled && this.mWsChannelClient != null) {
						this.mWsChannelClient.onNetworkStateChanged(networkState);
					}
					break;
				case 4:
					// Message 4 replaces a registered app and pushes its fields to the client as
					// new parameters.
					message.getData().setClassLoader(SsWsApp.class.getClassLoader());
					Object object3 = message.getData().getParcelable("ws_app");
					if (object3 instanceof IWsApp) {
						IWsApp wsApp = (IWsApp) object3;
						String clientKey = this.getClientKey(wsApp);
						synchronized (WsChannelService.class) {
							IWsApp oldWsApp = this.mWsAppMap.get(clientKey);
							// When the new app equals the stored one, the method returns at once,
							// so there is no save and no parameter change. This return happens
							// inside handleMsg, which still releases both locks.
							if (wsApp.equals(oldWsApp)) {
								return;
							}

							this.mWsAppMap.put(clientKey, wsApp);
							this.saveWsApps();
						}

						// When disabled, the new app is stored but the client is not told; the
						// next open reads it from the map.
						if (this.mPushSdkEnabled) {
							try {
								Map<String, Object> configMap = WsChannelService.getConfigMap(wsApp);
								if (configMap == null) {
									throw new IllegalArgumentException("configMap is empty !!!");
								}

								this.mWsChannelClient.onParameterChange(configMap, this.mUrls);
							} catch (Throwable e) {
								e.printStackTrace();
							}
						}
					}
					break;
				case 5:
					message.getData().setClassLoader(WsChannelMsg.class.getClassLoader());
					Object object2 = message.getData().getParcelable("payload");
					if (object2 instanceof WsChannelMsg) {
						WsChannelMsg payload = (WsChannelMsg) object2;
						// A payload with seq id 0 or below gets the next counter value: with the
						// counter at 5, it is sent with 6.
						if (payload.getSeqId() <= 0L) {
							payload.setSeqId(this.mCounter.incrementAndGet());
						}

						if (this.mWsChannelClient != null) {
							// The payload is encoded with the same converter that handleMessage
							// uses to decode incoming frames.
							boolean ret = this.mWsChannelClient.sendMessage(MsgConverterFactory.getConverter().encode(payload));
							if (h.a()) {
								h.b("WsChannelService", "send payload success = " + ret);
							}

							// The sender is told the result only when it set a reply-to component,
							// and only when a client existed to attempt the send.
							ComponentName componentName = payload.getReplayToComponentName();
							if (componentName != null) {
								try {
									Intent receiver = new Intent();
									receiver.setAction("com.bytedance.article.wschannel.send.payload");
									receiver.setComponent(componentName);
									receiver.putExtra("send_result", ret);
									receiver.putExtra("payload_md5", d_2.b(payload.getPayload()));
									if (h.a()) {
										h.b("WsChannelService", "send result = " + ret + " payloadMd5 = " + receiver.getStringExtra("payload_md5"));
									}

									this.startService(receiver);
								} catch (Throwable e) {
									e.printStackTrace();
								}
							}
						}
					}
					break;
				case 7:
					// Retries client creation before opening, so a failed first init in onCreate
					// gets a second chance.
					this.tryInitWsChannel();
					this.doOpenConnection();
					break;
				default:
					break;
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Opening happens off the caller's thread, so handleMsg does not wait on network setup while
	 * it holds its lock.
	 */
	private void doOpenConnection() {
		if (h.a()) {
			h.b("WsChannelService", "doOpenConnection");
		}

		if (!this.mPushSdkEnabled) {
			return;
		}

		if (!this.isOpening.get()) {
			// Set before the task starts and reset at its end, so a second call while a task runs
			// is dropped rather than queued.
			this.isOpening.getAndSet(true);
			(new e("wschannel-openconnection") {
				public void run() {
					// On the first run the stored URLs are loaded before tryOpenConnection, so
					// openConnection receives a filled mUrls.
					if (WsChannelService.this.mIsFirstStart) {
						WsChannelService.this.mIsFirstStart = false;
						WsChannelService.this.tryGetServerUrls();
					}

					try {
						WsChannelService.this.tryOpenConnection();
					} catch (Throwable e) {
						e.printStackTrace();
					}

					// Reset after the catch, so a throwing open still lets a later call start a
					// new task.
					WsChannelService.this.isOpening.getAndSet(false);
				}
			}).start();
		} else {
			return;
		}
	}

	/**
	 * The return value is ignored; the first open proceeds whether or not the URLs changed.
	 */
	private void tryGetServerUrls() {
		this.handleFrontierUrls();
	}

	/**
	 * When already connected, no reconnect is made; the cached state is replayed to components so
	 * a newly registered app still learns it. Nothing is replayed before the first onConnection,
	 * while the state is still -1. It runs on the opening thread under the lock that handleMsg
	 * holds, so an update of the app (4) comes wholly before or after its read and open.
	 */
	private synchronized void tryOpenConnection() {
		if (h.a()) {
			h.b("WsChannelService", "tryOpenConnection");
		}

		if (this.mWsAppMap != null && this.mWsAppMap.size() > 0) {
			if (this.mWsChannelClient != null && this.mWsChannelClient.isConnected()) {
				h.b("WsChannelService", "state = " + this.mConnectionState + " url = " + this.mConnectionUrl);

				// Already connected: replay the last known connection state to the components
				try {
					if (this.mConnectionState != -1) {
						JSONObject object = new JSONObject();
						object.put("type", this.mConnectionType);
						object.put("state", this.mConnectionState);
						object.put("url", this.mConnectionUrl);
						this.onConnection(object);
					}
				} catch (Throwable e) {
					;
				}
			} else {
				// Only the first app the iterator returns supplies the config; the other apps
				// share the connection it opens.
				Iterator iterator = this.mWsAppMap.entrySet().iterator();
				if (iterator.hasNext()) {
					Entry<String, IWsApp> entry = (Entry) iterator.next();
					IWsApp wsApp = entry.getValue();
					if (wsApp != null) {
						if (this.mWsChannelClient != null) {
							if (h.a()) {
								h.b("WsChannelService", "mWsChannelClient.openConnection");
							}

							try {
								Map<String, Object> configMap = getConfigMap(wsApp);
								if (configMap == null) {
									throw new IllegalArgumentException("configMap is empty !!!");
								}

								this.mWsChannelClient.openConnection(configMap, this.mUrls);
							} catch (Throwable e) {
								e.printStackTrace();
							}

						}
					}
				}
			}
		}
	}

	/**
	 * Called after an app is removed; with apps still registered it does nothing.
	 */
	private void tryStopConnection() {
		if (this.mWsAppMap == null || this.mWsAppMap.size() <= 0) {
			if (this.mWsChannelClient != null) {
				if (h.a()) {
					h.b("WsChannelService", "mWsChannelClient.stopConnection");
				}

				this.mWsChannelClient.stopConnection();
			}
		}
	}

	/**
	 * Called on the client's thread; each frame is queued, and a dispatcher task is submitted only
	 * when no earlier loop is still pending or running, so one loop delivers every frame.
	 */
	public void onMessage(byte[] bytes) {
		// Null frames are dropped before they reach the queue, since handleMessage would ignore
		// them anyway.
		if (bytes == null) {
			return;
		}

		try {

			this.mMessageQueue.offer(bytes);
			mDispatcherAlive.getAndSet(true);
			this.startMessageDispatcher();
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Recreates the Runnable if it is missing and submits it only when no earlier loop is pending
	 * or running.
	 */
	private void startMessageDispatcher() {
		if (this.mMessageDispatcher == null) {
			this.mMessageDispatcher = this.createMessageDispatcher();
		}

		// A loop that is still running keeps taking from the queue, so the frame just offered will
		// be delivered without a second task.
		if (this.mMessageDispatcherFeature != null && !this.mMessageDispatcherFeature.isDone()) {
			return;
		}

		try {
			this.mMessageDispatcherFeature = this.mExecutorService.submit(this.mMessageDispatcher);
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * The loop only ends on interrupt or on an exception thrown outside the inner catch, so a
	 * single submission serves every frame until cancellation.
	 */
	private Runnable createMessageDispatcher() {
		return new Runnable() {
			public void run() {
				try {
					Thread.currentThread().setName("MessageDispatcher");

					while (true) {
						Thread.currentThread();
						// Thread.interrupted also clears the flag. An interrupt that arrives while
						// the loop waits in take is raised as an exception instead.
						if (Thread.interrupted()) {
							break;
						}

						mDispatcherAlive.getAndSet(true);
						// Blocks until a frame arrives, so an idle dispatcher uses no CPU.
						byte[] data = (byte[]) WsChannelService.this.mMessageQueue.take();

						try {
							// Errors in one frame are caught here, so a bad frame does not stop
							// delivery of the frames after it.
							WsChannelService.this.handleMessage(data);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				} catch (Throwable e) {
					e.printStackTrace();
				}

				mDispatcherAlive.getAndSet(false);
			}
		};
	}

	private void handleMessage(byte[] data) {
		if (data == null) {
			return;
		}

		try {
			if (h.a()) {
				h.b("WsChannelService", "data = " + Utils.byte2HexStr(data) + " data.length = " + data.length);
			}

			WsChannelMsg wsChannelMsg = MsgConverterFactory.getConverter().decode(data);
			// The converter returns WsChannelMsg.EMPTY for a frame it cannot use, and such frames
			// are not delivered.
			if (wsChannelMsg == WsChannelMsg.EMPTY) {
				return;
			}

			// Each delivered message carries this service as its reply-to component, which case 5
			// of handleMsg reads when a payload comes back.
			wsChannelMsg.setReplayToComponentName(new ComponentName(this, WsChannelService.class));
			if (h.a()) {
				h.b("WsChannelService", "version =  seqId = " + wsChannelMsg.getSeqId() + " logId = " + wsChannelMsg.getLogId() + " wsChannelMsg = " + wsChannelMsg.toString());
			}

			// Frames that arrive with no registered apps are decoded and then dropped; they are
			// not kept for later.
			if (this.mWsAppMap == null || this.mWsAppMap.size() <= 0) {
				return;
			}

			Iterator wsAppIter = this.mWsAppMap.entrySet().iterator();

			while (wsAppIter.hasNext()) {
				Entry<String, IWsApp> entry = (Entry) wsAppIter.next();
				IWsApp wsApp = entry.getValue();
				if (wsApp == null) {
					continue;
				}

				List<WsComponent> componentList = wsApp.getComponentList();
				if (componentList != null && componentList.size() > 0) {
					Iterator componentIter = componentList.iterator();

					while (componentIter.hasNext()) {
						WsComponent component = (WsComponent) componentIter.next();
						if (component.getAcceptApis() != null && component.getAcceptApis().size() > 0) {
							ComponentName componentName = component.getComponentName();
							Iterator wsApiIter = component.getAcceptApis().iterator();

							while (wsApiIter.hasNext()) {
								WsApi wsApi = (WsApi) wsApiIter.next();
								// A component receives the message when any of its accepted APIs
								// has the same service and method as the message. One app's list
								// may hold several components that each match.
								if (wsChannelMsg.getService() == wsApi.getService() && wsChannelMsg.getMethod() == wsApi.getMethod()) {
									try {
										Intent intent = new Intent();
										intent.setAction("com.bytedance.article.wschannel.receive.payload");
										intent.setComponent(componentName);
										// The message is sent as a Parcelable extra, so each
										// component gets its own copy through startService.
										intent.putExtra("payload", wsChannelMsg);
										this.startService(intent);
									} catch (Throwable e) {
										e.printStackTrace();
									}
								}
							}
						}
					}
				}
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * Called on the client's side with a JSON report. The values are cached first, so
	 * tryOpenConnection can replay them later to apps that register after the connection is up.
	 */
	public void onConnection(JSONObject connection) {
		if (connection == null) {
			return;
		}

		try {
			// Missing fields fall back to -1 and "", which tryOpenConnection treats as nothing to
			// replay when the state is -1.
			this.mConnectionType = connection.optInt("type", -1);
			this.mConnectionState = connection.optInt("state", -1);
			this.mConnectionUrl = connection.optString("url", "");
		} catch (Throwable e) {
			e.printStackTrace();
		}

		// Unlike frames, connection reports go to every component of every app, with no API
		// filter.
		if (this.mWsAppMap != null && this.mWsAppMap.size() > 0) {
			Iterator wsAppIter = this.mWsAppMap.entrySet().iterator();

			while (wsAppIter.hasNext()) {
				Entry<String, IWsApp> entry = (Entry) wsAppIter.next();
				IWsApp wsApp = entry.getValue();
				if (wsApp == null) {
					continue;
				}

				List<WsComponent> componentList = wsApp.getComponentList();
				if (componentList != null && componentList.size() > 0) {
					Iterator componentIter = componentList.iterator();

					while (componentIter.hasNext()) {
						WsComponent component = (WsComponent) componentIter.next();
						ComponentName componentName = component.getComponentName();

						try {
							Intent intent = new Intent();
							intent.setAction("com.bytedance.article.wschannel.receive.connection");
							intent.setComponent(componentName);
							// Passed as a JSON string rather than an object, so receivers must
							// parse it again.
							intent.putExtra("connection", connection.toString());
							this.startService(intent);
						} catch (Throwable e) {
							e.printStackTrace();
						}
					}
				}
			}
		}

	}

	/**
	 * The key is only the app id as text. For an app id of 1128 the key is "1128", so two apps
	 * with the same id replace each other in the map.
	 */
	private String getClientKey(IWsApp wsApp) {
		if (wsApp == null) {
			return "";
		} else {
			StringBuilder stringBuilder = new StringBuilder();
			stringBuilder.append(wsApp.getAppId());
			return stringBuilder.toString();
		}
	}

	/**
	 * Saves the whole map as a JSON array of app objects. An empty map is saved as an empty array,
	 * so after the last app is removed loadWsApps brings nothing back.
	 */
	private void saveWsApps() {
		// The array is built under the class lock, so it is a consistent view of the map, and
		// written after the lock is released.
		if (this.mWsAppMap != null) {
			JSONArray jsonArray = new JSONArray();
			synchronized (WsChannelService.class) {
				Iterator iterator = this.mWsAppMap.entrySet().iterator();

				while (true) {
					if (!iterator.hasNext()) {
						break;
					}

					Entry<String, IWsApp> entry = (Entry) iterator.next();

					try {
						// An app whose toJson throws is left out of the saved array; the others
						// are still saved.
						jsonArray.put(entry.getValue().toJson());
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			try {
				WsChannelSettings.inst(this).setWsApp(jsonArray.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Runs once in onCreate before message 7, so saved apps can open the connection without any
	 * app registering again.
	 */
	private void loadWsApps() {
		if (this.mWsAppMap == null) {
			this.mWsAppMap = new LinkedHashMap();
		}

		try {
			String wsApps = WsChannelSettings.inst(this).getWsApp();
			// An empty setting means no apps have been saved yet, and the map stays as it is.
			if (TextUtils.isEmpty(wsApps)) {
				return;
			}

			JSONArray jsonArray = new JSONArray(wsApps);
			if (jsonArray != null) {
				int length = jsonArray.length();
				if (jsonArray != null && length > 0) {
					for (int i = 0; i < length; ++i) {
						JSONObject object = jsonArray.optJSONObject(i);
						// Entries are rebuilt as SsWsApp whatever IWsApp type was saved. Each is
						// keyed like a new registration, so a later message 0 for the same id
						// replaces it.
						SsWsApp app = (new SsWsApp.SsWsAppBuilder()).buildFromJson(object);
						String key = this.getClientKey(app);
						this.mWsAppMap.put(key, app);
					}
				}

				return;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Returns true only when a new non-empty value was parsed. The raw string is recorded before
	 * parsing, so a value that fails to parse is not retried until it changes.
	 */
	private boolean handleFrontierUrls() {
		try {
			String frontierUrls = WsChannelSettings.inst(this).getFroutierUrls();
			if (TextUtils.isEmpty(frontierUrls) || frontierUrls.equals(this.mFrontierUrls)) {
				return false;
			}

			this.mFrontierUrls = frontierUrls;
			JSONArray jsonArray = new JSONArray(frontierUrls);

			for (int i = 0; i < jsonArray.length(); ++i) {
				String host = jsonArray.optString(i);
				// optString returns "" for an entry that is not a string, so such entries are
				// added as empty strings.
				this.mUrls.add(host);
			}

			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Read failures keep the previous flag, which starts as false, so the service stays disabled
	 * until a read succeeds.
	 */
	private void loadPushSdkEnabled() {
		try {
			boolean pushSdkEnabled = WsChannelSettings.inst(this).isEnable();
			if (h.a()) {
				h.b("WsChannelService", "pushSdkEnabled = " + pushSdkEnabled);
			}

			if (pushSdkEnabled != this.mPushSdkEnabled) {
				this.mPushSdkEnabled = pushSdkEnabled;
			}
		} catch (Throwable e) {
			;
		}
	}

	/**
	 * Disabling stops any connection; enabling opens only when a client exists and is not already
	 * connected.
	 */
	private void handlePushSdkEnabled() {
		try {
			this.loadPushSdkEnabled();
			if (!this.mPushSdkEnabled) {
				if (this.mWsChannelClient != null) {
					this.mWsChannelClient.stopConnection();
				}
			} else if (this.mWsChannelClient != null && !this.mWsChannelClient.isConnected()) {
				this.doOpenConnection();
			}
		} catch (Exception e) {
			;
		}

	}

	/**
	 * Both are registered with notifyForDescendants set to true, so changes under these URIs also
	 * trigger the observers.
	 */
	private void registerContentObservers() {
		try {
			this.getContentResolver().registerContentObserver(WsChannelMultiProcessSharedProvider.getContentUri(this, "frontier_urls", "string"), true, this.mPushSdkUrlsObserver);
			this.getContentResolver().registerContentObserver(WsChannelMultiProcessSharedProvider.getContentUri(this, "frontier_enabled", "boolean"), true, this.mPushSdkEnabledObserver);
		} catch (Throwable e) {
			;
		}

	}

	/**
	 * Errors are ignored, so onDestroy continues when an observer was never registered.
	 */
	private void unRegisterContentObservers() {
		try {
			this.getContentResolver().unregisterContentObserver(this.mPushSdkUrlsObserver);
			this.getContentResolver().unregisterContentObserver(this.mPushSdkEnabledObserver);
		} catch (Throwable e) {
			;
		}

	}

	/**
	 * Builds a fresh map on each call from the app's fields plus two fixed integer entries; the
	 * caller hands it to openConnection or onParameterChange.
	 */
	public static Map<String, Object> getConfigMap(IWsApp wsApp) {
		Map<String, Object> config = new HashMap();
		config.put("app_key", wsApp.getAppKey());
		config.put("f_pid", wsApp.getFPID());
		config.put("sdk_version", 2);
		config.put("platform", 0);
		config.put("app_version", wsApp.getAppVersion());
		config.put("app_id", wsApp.getAppId());
		config.put("device_id", wsApp.getDeviceId());
		config.put("install_id", wsApp.getInstallId());
		config.put("session_id", wsApp.getSessionId());
		return config;
	}
}
