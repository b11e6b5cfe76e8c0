/*
 * Holds app-wide constants: index values for brush state, colour and width, room type codes,
 * string keys for stored values and extras, client type codes, numeric RPC message ids and server
 * endpoint strings. Nothing here is computed. Several groups reuse the same numbers
 * (BRUSH_UNSELECT, BRUSH_COLOR_SELECT_RED, BRUSH_LINE_SELECT_3 and ROOM_TYPE_LIVE_MY are all 0),
 * so a bare value does not reveal which group it came from.
 */
package tv.buka.android.util;

public class ConstantUtil {

    public static final int BRUSH_UNSELECT = 0;    //资源未被选中状态
    public static final int BRUSH_SELECT = 1;      //资源被选中状态

    /**
     * Colour values run contiguously from 0 to 2.
     */
    public static final int BRUSH_COLOR_SELECT_RED = 0;     //红色笔的加载对应的drawable
    public static final int BRUSH_COLOR_SELECT_YELLOW = 1;  //黄色笔的加载对应的drawable
    public static final int BRUSH_COLOR_SELECT_BLUE = 2;    //蓝色笔的加载对应的drawable

    /**
     * These values are indices 0 to 2, not the widths in their names; BRUSH_LINE_SELECT_7 is 2.
     */
    public static final int BRUSH_LINE_SELECT_3 = 0;    //3号画笔
    public static final int BRUSH_LINE_SELECT_5 = 1;    //5号画笔
    public static final int BRUSH_LINE_SELECT_7 = 2;    //7号画笔

    /**
     * Room types run from 0 to 3.
     */
    public static final int ROOM_TYPE_LIVE_MY = 0;          //主播直播
    public static final int ROOM_TYPE_LIVE_OTHER = 1;       //其他人直播
    public static final int ROOM_TYPE_INRERACTION_MY = 2;   //主持人互动
    public static final int ROOM_TYPE_INRERACTION_OTHER = 3;   //其他人互动

    /**
     * FileUtil uses ROOT_NAME as the directory name under external storage.
     */
    public static final String ROOT_NAME = "LiveClassTv";
    /**
     * The string values below are the keys themselves, so changing a value leaves any data saved
     * under the old text unreachable.
     */
    public static final String IS_OUT = "isOut";    //是否超时
    public static final String IS_FIRST = "isFirst";    //是否是第一次登陆
    public static final String IS_SON = "isSon";    //是否应用宝登陆
    public static final String IS_LOGIN = "isLogin";    //是否登陆
    public static final String USER_ID = "userId";
    public static final String USER_NAME = "userName";
    public static final String PHONE_NUMBER = "phone_num";
    public static final String USER_AVATAR = "user_avatar";
    public static final String USER_SEX = "sex";
    public static final String USER_ROOM_MAX_USER = "user_room_max_user_num";
    public static final String VERSION_CODE = "version_code";
    public static final String INIT_BUKA_MEDIA = "init_buka_media";
    public static final String MEDIA_SERVER_MAP = "media_server_map";
    public static final String ROOM_LOGIN_INFO = "room_login_info";


    /**
     * PWD and PASSWORD are separate keys; ModifyPasswordActivity reads PASSWORD and compares it
     * with a hash of the typed password.
     */
    public static final String PWD = "pwd";
    public static final String PASSWORD = "password";

    /**
     * These type codes are strings ("1" and "2"), not ints, so compare them with equals.
     */
    public static final String TYPE_REGISTER = "1"; //注册
    public static final String TYPE_FIND_PWD = "2"; //找回密码
    /**
     * ModifyPasswordActivity reads TOKEN with an empty-string default and sends it with the
     * password change.
     */
    public static final String TOKEN = "token";  //用户验证token
    public static final String CODE = "code";  //用户验证code
    public static final String ROOM_INFO = "roomInfo";
    public static final String UPDATE_INFO = "updateInfo";
    public static final String TYPE = "type";
    public static final String CONTENT = "content";
    /**
     * The room action types are ints, while ROOM_ID and AVATAR_ID below are String values.
     */
    public static final int TYPE_ROOM_CREATE = 1;
    public static final int TYPE_ROOM_CHANGE_INFO = 2;
    public static final String ROOM_ID = "4";
    public static final String AVATAR = "avatar";
    public static final String NAME = "name";
    public static final String NICKNAME = "nickname";
    public static final String AVATAR_ID = "3";
    public static final String ACTION_ROOM_CREATE = "action_room_create";
    public static final String ACTION_ROOM_CHANGE_INFO = "action_room_change_info";
    //rc 返回的 请求登陆返回的id
    public static final int UID = 0;
    /**
     * FILE_APK alone includes the leading dot; the other extensions are bare.
     */
    public static final String FILE_PPT = "ppt";
    public static final String FILE_XLS = "xls";
    public static final String FILE_DOC = "doc";
    public static final String FILE_PDF = "pdf";
    public static final String FILE_PNG = "png";
    public static final String FILE_APK = ".apk";
    public static final String WHITE_BOARD = "http://live.liveclass.example/amals_cdn/hb/Whiteboard.v4.html?single_page=20&bg=3B3D4F&ptv=4"; //白板的url

    //公司固定的客户端类别
    public static final int BKClient_Type_UNKNOW = 0;    //未知
    /**
     * Client type codes run from 0, for unknown, up to 6 without gaps.
     */
    public static final int BKClient_Type_PCWEB = 1;     //PCWeb
    public static final int BKClient_Type_PCWIN = 2;     //PC客户端
    public static final int BKClient_Type_ANDROID = 3;   //android手机端
    public static final int BKClient_Type_IOS = 4;       //IOS手机端
    public static final int BKClient_Type_PCMAC = 5;     //MAC客户端
    public static final int BKClient_Type_MOBILEWEB = 6; //移动Web端


    //全局请求协议号
    public static final int RPC_Student_Call_RS = 1031;  //学生同意或者拒绝举手邀请
    /**
     * The RPC ids are unique but not listed in numeric order; for example, 1031 appears before
     * 1030.
     */
    public static final int RPC_Teacher_Call_RQ = 1030;  //老师举手
    public static final int RPC_TEACHER_INVITE_STUDENT_SPEAK = 1005;  //邀请学生发言
    public static final int RPC_TEACHER_INVITE_STUDENT_SPEAK_NO = 1006;  //取消邀请学生发言
    public static final int RPC_TEACHER_INVITE_STUDENT_SPEAK_FAIL = 1009;  //取消邀请发言失败
    public static final int RPC_TEACHER_KICK = 1015;  //踢人
    public static final int RPC_TEACHER_AllBAN = 1016;  //全员禁言
    public static final int RPC_TEACHER_ONEBan = 1017;  //单人禁言
    public static final int RPC_USER_OUT = 1020;  //用户退出

    /**
     * The two deprecated ids are still declared, so 1028 and 1029 remain taken.
     */
    @Deprecated
    public static final int RPC_Teacher_Vote_RQ = 1028;  //老师选举
    @Deprecated
    public static final int RPC_Teacher_Vote_RS = 1029;  //老师选举

    public static final int RPC_TEACHER_LOTTER_SHOW = 1035;  //老师抽奖预告
    public static final int RPC_TEACHER_LOTTER_RQ = 1036;  //老师抽奖
    public static final int RPC_TEACHER_LOTTER_CLOSE = 1037;  //关闭抽奖

    public static final int RPC_HTML_PPT_URL = 4003;  //PPT地址更换
    public static final int RPC_HTML_PPT_ACTION = 4010;  //PPT动画更换
    public static final int RPC_VIDEO_OUT = 4014;  //视频出流
    public static final int RPC_REWARD = 4015;  //发放一次奖励
    public static final int RPC_EABLE_PEN = 4016;  //禁用画笔
    public static final int RPC_EABLE_MIC = 4017;  //禁用音频
    public static final int RPC_REPORT_TOOL_STATE = 4018;  //上报工具状态给观察者
    /**
     * The countdown ids 4011 to 4013 sit below the 4014 to 4018 block listed above them.
     */
    public static final int RPC_COUNTDOWN_START = 4011;  //倒计时开始
    public static final int RPC_COUNTDOWN_END = 4012;  //倒计时结束
    public static final int RPC_HTML_GET_INFO = 4013;  //获得倒计时和举手的信息

    public static final int RPC_ANSWER_DATA_H5 = 4026;  //发放答卷H5的数据
    public static final int RPC_ANSWER_CLOSE_H5 = 4027;  //关闭答卷H5
    public static final int RPC_REQUEST_TOOL_STATE = 4023;  //请求刷新老师端工具状态
    public static final int RPC_like_update = 5001;  //点赞量更新


    /**
     * Keys for describing the device; OS is the lowercase key "os".
     */
    public static final String DEVICE = "device";//设备
    public static final String HARDWARE = "hardware";//设备型号
    public static final String OS = "os";//小写字母os操作系统

    public static final int REQUEST_CODE_CHANGE_INFO = 0x01;

    //带端口的服务器分组接口
    public static final String GET_SERVER_IP_URL_3 = "http://203.0.113.3:8081/v1/server/group";
    /**
     * GET_SERVER_IP_URL_1 to _3 point at the same path on fixed hosts, and only _3 names an
     * explicit port; GET_SERVER_IP_URL uses a domain name instead.
     */
    public static final String GET_SERVER_IP_URL_1 = "http://203.0.113.1/v1/server/group";
    public static final String GET_SERVER_IP_URL_2 = "http://203.0.113.2/v1/server/group";
    //这里是http接口的 域名
    public static final String GET_SERVER_IP_URL = "http://schedulers.liveclass.example/v1/server/group";

    //头像接口的请求接口地址
    public static final String AVATAR_URL = "http://manager.liveclass.example/file/load/avatar";
}
