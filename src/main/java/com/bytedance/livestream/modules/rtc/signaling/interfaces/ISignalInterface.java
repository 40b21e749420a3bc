/*
 * Declares the contract for a signaling module. It holds integer message-type and result-code
 * constants, a nested ICallBack listener, and commands for logging in, reading attributes, sending
 * messages, managing channels and issuing invites. A caller installs its listener with callbackSet
 * and reads it back with callbackGet. Most commands return void, and ICallBack declares methods
 * named for their outcomes, such as onLoginSuccess and onLoginFailed beside login. Message types
 * all lie between 100000 and 101003, while result codes lie between 0 and 1004, so the two sets
 * never overlap.
 */
package com.bytedance.livestream.modules.rtc.signaling.interfaces;

import android.content.Context;

public interface ISignalInterface {

    /**
     * As an interface field this is implicitly public static final. It sits apart from every named
     * message-type block below, so it matches none of them.
     */
    int TYPE_UNKNOWN         = 100000;
    /**
     * In-channel messages
     */
    int TYPE_MASTERLEFT = 100201;
    /**
     * With TYPE_MASTERLEFT these fill the consecutive block 100201 to 100203.
     */
    int TYPE_MASTERKICK = 100202;
    int TYPE_USERMUTED = 100203;

    /**
     * Channel membership messages
     */
    int TYPE_CHANNEL_DISBANDED = 101000;
    /**
     * Membership types form their own block from 101000 to 101003: disbanded takes the 00 slot,
     * then join, leave and list follow in order.
     */
    int TYPE_USER_JOIN_CHANNEL = 101001;
    int TYPE_USER_LEAVE_CHANNEL = 101002;
    int TYPE_USER_CHANNEL_LIST = 101003;
    /**
     * Media state and foreground/background messages
     */
    int TYPE_STARTAUDIO = 100303;
    /**
     * Declaration order differs from numeric order here. Start and stop video are 100301 and
     * 100302, start and stop audio are 100303 and 100304, and the background/foreground pair forms
     * the 1001xx block (100101, 100102).
     */
    int TYPE_STARTVIDEO = 100301;
    int TYPE_ENTERBACKGROUND = 100101;
    int TYPE_ENTERFORGROUND = 100102;
    int TYPE_STOPAUDIO = 100304;
    int TYPE_STOPVIDEO = 100302;

    /**
     * Interaction invite messages
     */
    int TYPE_INVITEINTERACT = 100401;
    /**
     * Invite-flow types run consecutively from 100401 to 100405: invite, reject, video confirm,
     * audio confirm and stop.
     */
    int TYPE_REJECTINTERACT = 100402;
    int TYPE_VIDEOCONFIRM = 100403;
    int TYPE_AUDIOCONFIRM = 100404;
    int TYPE_STOPINTERACT = 100405;

    /**
     * 响应callback
     */
    int ECODE_SUCCESS = 0; // 成功

    /**
     * 1xx logout
     */
    int ECODE_LOGOUT_E_OTHER = 100; // 其他类型错误
    /**
     * Logout codes are split across two blocks of this interface: 100, 101 and 103 to 107 here,
     * and 102 and 108 further down. A table of all logout codes needs both blocks.
     */
    int ECODE_LOGOUT_E_USER = 101; // client参数出错
    int ECODE_LOGOUT_E_KICKED = 103; // 用户被踢
    int ECODE_LOGOUT_E_PACKET = 104; // 包错误
    int ECODE_LOGOUT_E_TOKENEXPIRED = 105; // Token过期
    int ECODE_LOGOUT_E_OLDVERSION = 106; // SDK版本太低
    int ECODE_LOGOUT_E_TOKENWRONG = 107; // Token错误


    /**
     * 2xx login
     */
    int ECODE_LOGIN_E_OTHER = 200; // 其他类型错误
    /**
     * Login codes fill 200 to 208 without gaps. Token expired, old version and token wrong appear
     * here as 204 to 206 but as 105 to 107 for logout, an offset of 99. No fixed offset of 100
     * maps one family onto the other.
     */
    int ECODE_LOGIN_E_NET = 201; // 网络连接错误,请检查网络
    int ECODE_LOGIN_E_FAILED = 202; // 登陆失败,请检查参数正确性,或者网络问题
    int ECODE_LOGIN_E_CANCEL = 203; // 登陆被取消
    int ECODE_LOGIN_E_TOKENEXPIRED = 204; // Token过期
    int ECODE_LOGIN_E_OLDVERSION = 205; // SDK版本太低
    int ECODE_LOGIN_E_TOKENWRONG = 206; // Token错误
    int ECODE_LOGIN_E_TOKEN_KICKED = 207; // 被踢
    int ECODE_LOGIN_E_ALREADY_LOGIN = 208; //已登录


    /**
     * 1xx logout
     */
    int ECODE_LOGOUT_E_NET = 102; // 网络出错
    /**
     * Completes the logout family begun above; with these two, every value from 100 to 108 is
     * assigned.
     */
    int ECODE_LOGOUT_E_ALREADY_LOGOUT = 108; // 已登出


    /**
     * 6xx Channel leave
     */
    int ECODE_LEAVECHANNEL_E_OTHER = 600; // 其他类型错误
    /**
     * Leave-channel reasons run from 600 to 604. Throughout these codes the hundreds digit picks
     * the operation: 2xx login, 3xx join, 4xx send, 5xx user-count query, 6xx leave, 7xx invite.
     */
    int ECODE_LEAVECHANNEL_E_KICKED = 601; // 被其他terminal踢出
    int ECODE_LEAVECHANNEL_E_BYUSER = 602; // 用户主动离开
    int ECODE_LEAVECHANNEL_E_LOGOUT = 603; // 主动登出导致离开
    int ECODE_LEAVECHANNEL_E_DISCONN = 604; // 网络中断

    /**
     * 5xx query user num
     */
    int ECODE_QUERYUSERNUM_E_OTHER = 500; // 其他类型错误
    int ECODE_QUERYUSERNUM_E_TIMEOUT = 501; // 查询超时
    int ECODE_QUERYUSERNUM_E_BYUSER = 502; // 用户取消

    /**
     * 4xx send
     */
    int ECODE_SENDMESSAGE_E_OTHER = 400; // 其他类型错误
    /**
     * Only two send codes exist: 400 for any other error and 401 for a timeout.
     */
    int ECODE_SENDMESSAGE_E_TIMEOUT = 401; // 发送超时

    /**
     * 3xx channel join
     */
    int ECODE_JOINCHANNEL_E_OTHER = 300; // 其他类型错误


    /**
     * 1xxx 通用
     */
    int ECODE_GENERAL_E = 1000; // 公共参数出错
    /**
     * General codes use four digits (1000 to 1004), so they sit above every per-operation family,
     * the highest of which ends at 705.
     */
    int ECODE_GENERAL_E_FAILED = 1001; // 失败
    int ECODE_GENERAL_E_UNKNOWN = 1002; // 未知异常
    int ECODE_GENERAL_E_NOT_LOGIN = 1003; // 未登录
    int ECODE_GENERAL_E_WRONG_PARAM = 1004; // 参数错误

    /**
     * 7xx invite
     */
    int ECODE_INVITE_E_OTHER = 700; // 其他类型错误
    /**
     * Invite failures fill 700 to 705 without gaps.
     */
    int ECODE_INVITE_E_REINVITE = 701; // 重复邀请
    int ECODE_INVITE_E_NET = 702; // 网络出错
    int ECODE_INVITE_E_PEEROFFLINE = 703; // 对方离线
    int ECODE_INVITE_E_TIMEOUT = 704; // 超时
    int ECODE_INVITE_E_CANTRECV = 705; // 没法接听

    /**
     * Call Back
     */
    public interface ICallBack {


        /**
         * CallBack Login
         */
        void onLoginSuccess(int uid, int peers);
        /**
         * Success reports a uid and a peer count. Failure carries only the int code, with no
         * account or channel to tell attempts apart.
         */
        void onLoginFailed(int errorCode);

        /**
         * CallBack logout
         */
        void onLogout(int errorCode);
        /**
         * Unlike the login and logout callbacks, onError carries the account and an op string
         * along with the code.
         */
        void onError(String account, int errorCode, String op);
        void onLog(String log);
        void onQueryUserStatusResult(String CallId, String status);
        void onBCCall_result(String CallId, String error, String response);


        /**
         * ChannelMessage CallBack
         */
        void onMessageChannelReceive(String channel, String service, int uid, String msg);
        /**
         * Send outcomes are tied to a message only through the msgId string; success, error and
         * progress all key on it.
         */
        void onMessageSendSuccess(String msgId);
        void onMessageSendError(String msgId, int errorCode);
        void onMessageSendProgress(String msgId, String account, String op, String state);
        void OnRTCChannelMessageSend(String rawmsg);
        void OnRTCInstantMessageSend(String account, String message);


        /**
         * ClientAttribute CallBack
         */
        void onUserAttrResult(String callId, String attributeKey, String attributeValue);
        void onUserAttrAllResult(String callId, String attributes);


        /**
         * ChannelAttribute CallBack
         */
        void onChannelQueryUserNumResult(String channel, int userNums, int errorCode);
        void onChannelJoined(String channel);
        void onChannelJoinFailed(String channel, int errorCode);
        void onChannelLeaved(String channel, int errorCode);
        void onChannelAttrUpdated(String channelId, String attributeKey, String attributeValue, String operation);
        void onChannelUserList(String[] users, int[] roles);
        void onChannelUserJoined(String account, int uid);
        void onChannelUserLeaved(String channelId, int reason);
        void onInvokeRet(String callId, int channelName, String event, String message);
        void onReconnected(int fd);
        void onReconnecting(int nretry);
        void onChannelDisbanded(String channel, String owner);


        /**
         * InviteChannel CallBack
         */
        void onInviteMsg(String channelId, String account, int uid, String extra, String action, String status);


        /**
         * InviteChannel CallBack
         */
        void onInviteReceived(String account, String channel, int callid, String type);
        /**
         * These invite callbacks identify the call by an int callid, whereas the attribute and
         * query callbacks above use String call ids.
         */
        void onInviteReceivedByPeer(String account, String channel, int callid);
        void onInviteAcceptedByPeer(String account, String channel, int callid, String extra);
        /**
         * A refusal reports an int reason but no callid; a failure reports both a reason and a
         * callid.
         */
        void onInviteRefusedByPeer(String account, String channelId, int reason, String extra);
        void onInviteFailed(String account, String channelId, int reason, int callid, String extra);
        void onInviteEndByPeer(String account, String channelId, int callid, String extra);
        void onInviteEndByMyself(String account, String channelId, int callid);


        /**
         * RTM CallBack
         */
        void onStartAudio(String account, String channelName);
        /**
         * Each media or presence change has its own method with just an account and a channel name
         * and no further payload.
         */
        void onStartVideo(String account, String channelName);
        void onEnterbackground(String account, String channelName);
        void onEnterforground(String account, String channelName);
        void onStopAudio(String account, String channelName);
        void onStopVideo(String account, String channelName);
        void onMasterLeaved(String account, String channelName);
        void onMasterKick(String account, String channelName);
        void onUserMuted(String account, String channelName);

        /**
         * Instant messages arrive with both an account string and a numeric uid.
         */
        void onMessageInstantReceive(String account, int uid, String message);

        void onInviteInteract(String account, String channelName);
        void onRejectInteract(String account, String channelName);
        void onStopInteract(String account, String channelName);
        void onVideoConfirm(String account, String channelName);
        void onAudioConfirm(String account, String channelName);

        void onDbg(String msg, String callid);
        void onMsg(String msg, String account, String channelName);
        void onUnknownMsg(String msg, String account, String channelname);

        /**
         * Other CallBack
         */
        void onMessageAppReceived(String callid);
    };


    /**
     * Create&Init&Login
     */
    int getSdkVersion();
    /**
     * Returns int here, unlike Engine.getSdkVersion, which returns a String; the two version
     * values are not interchangeable.
     */
    int getStatus();
    int init(Context app, String id);
    void setNetworkStatus(int status);
    void setBackground(int id);
    void dbg(String key, String value);
    void invoke(String account, String service);
    void start();
    void stop();
    /**
     * callbackGet and callbackSet read and write a single ICallBack listener; each signature
     * handles one listener, not a collection.
     */
    ICallBack callbackGet();
    void callbackSet(ICallBack callback);
    void setAttr(String callid, String message);
    int isOnline();
    void login(String account, String appId, String key, int role, String message);
    /**
     * login2 is the channel-scoped variant: on top of an account and appId it takes a channel id,
     * a token, a numeric uid, a dialType and an eventId. login instead takes a key, a role and a
     * message.
     */
    void login2(String channelId, String token, String appId, int uid, String account, int dialType, int eventId);
    void logout();


    /**
     * Client
     */
    void queryUserStatus(String CallId);
    void getUserAttr(String callId, String attributeKey);
    void getUserAttrAll(String key);

    /**
     * ATTRIBUTE
     */
    void getAttr(String callid);
    void messageDTMFSend(int text, String channelName, String callid);
    void getAttrAll();


    /**
     * Message Send
     */
    void messageAppSend(String account, String channel);
    /**
     * The account type varies between these senders: messageInstantSend takes it as an int, while
     * messageChatSend and messagePushSend take a String account plus an int action.
     */
    void messageInstantSend(String callid, int account, String channelName, String propertyAction);
    void messageChatSend(String account, int action, String channelName, String propertyAction);
    void messagePushSend(String account, int action, String channelName, String propertyAction);
    /**
     * Channel messages have a normal and a fast variant with identical parameter lists.
     */
    void messageChannelSendFast(String channelName, String msg, String callid);
    void messageChannelSend(String channelName, String msg, String callId);


    /**
     * Channel
     */
    void channelQueryUserNum(String channelname);
    void channelJoin(String channel);
    void channelLeave(String channelname);
    void OnRTCMessageReceive(String channelname);
    void channelClearAttr(String channel);
    void channelDelAttr(String channel, String attributeKey);
    void channelSetAttr(String channel, String attributeKey, String attributeValue);
    void ping();


    /**
     * Invite
     */
    void channelInvitePhone2(String callid, String channelName, String propertyAction);
    void channelInviteDTMF(String callid, String channelName, String propertyAction);
    /**
     * Invite commands mix parameter types. channelInviteUser and channelInviteAccept take an int
     * action, and channelInviteRefuse takes an int Extra plus a message. The phone and DTMF
     * variants take a String propertyAction.
     */
    void channelInviteUser(String callid, String channelName, int action);
    void channelInviteEnd(String text, String key, int code);
    void channelInviteUser2(String text, String key, String code);
    void channelInvitePhone(String text, String key, int code);
    void channelInviteAccept(String callid, String channelName, int action);
    void channelInviteRefuse(String callid, String channelName, int Extra, String message);
    void channelInvitePhone3(String callid, String channelName, String propertyAction, String state);



}
