/*
 * Holds the server base address and every endpoint URL the app calls. Each URL is built once, when
 * the class is first loaded, by joining API with a fixed path. The qyzx.api system property must
 * therefore be set before anything touches this class. Reassigning API later leaves every derived
 * URL pointing at the old base, because they are plain static strings.
 */
package com.tormelin.qianyizaixian.api;

public class Api {
	
	// The system property qyzx.api points the app at another server (the stand-in on this machine).
	public static String API=System.getProperty("qyzx.api","http://203.0.113.5");
	public static String DB_NAME="QYZX.db";//数据库名称
	
	//0.版本更新接口
	public static String GETVERSION=API+"/api/AppVersion/GetVersion?isIOS=0";
	
	//1.获取百科列表信息

	public static String BK_CHANNEL=API+"/api/BK/Channel";// 获取百科类别
    public static String KS_LIST=API+"/api/KS/List";//获取科室列表
	public static String HOSPITAL_LIST=API+"/api/Hospital/List";// 获取医院列表

	// 2.获取轮播图
	public static String BANNER_INDEX=API+"/api/Banner/index";// 获取首页轮播图
	public static String BANNER_BK=API+"/api/Banner/bk";//百科首页轮播图
	
	// 3.获取疾病列表
	public static String DIS_ALL=API+"/api/Dis/all";//获取所有疾病信息
	public static String DOCTOR_KS=API+"/api/Doctor/Ks";// 获取医院科室名醫
	public static String DOCTOR_UNIFYKS=API+"/api/Doctor/UnifyKs";// 根据标准科室获取名医列表
	public static String DOCTOR_FIND=API+"/api/Doctor/Find";// 查找名医
	public static String DOCTOR_DIS=API+"/api/Doctor/Dis";// 根据疾病获取名医

	
	//4.百科列表页
	public static String BK_LIST=API+"/api/BK/List";// 百科列表页
	//5.百科详情页
	public static String BK_DETAIL=API+"/api/BK/Detail";// 百科详情页
	
	//11.获取药品信息
    public static String MEDICINE_INFO=API+"/api/Medicine/info";//获取药品信息

	//12.用户相关
	public static String APPUSER_PUSHREGCODE=API+"/api/AppUser/pushRegCode";//注册推送标签
	public static String APPUSER_REGISTERORLOGIN=API+"/api/AppUser/registerorlogin";//注册或登录

	//13.首页科室列表
   public static String KS_LISTANDCOMDIS=API+"/api/KS/ListAndComdis";//首页科室列表
	
	//14.获取对应IM ID的信息和评分
    public static String DOCTOR_IMINFOANDESTIMATE=API+"/api/Doctor/IMinfoAndEstimate";//获取对应IM ID的信息和评分
	
	//17.我的收藏接口
    public static String USERATTENTION_ATTENTION=API+"/api/UserAttention/attention";//关注医生
    public static String USERATTENTION_LIST=API+"/api/UserAttention/list";//获取关注列表

	//29.搜索
   public static String DOCTOR_FINDBYKEYWORD=API+"/api/Doctor/findByKeyWord";//查找名医
	
	//30.完善个人资料
   public static String APPUSER_MODIFYHEALTHINFO=API+"/api/AppUser/modifyHealthInfo";//完善个人资料

	// 药品超市
	public static String MEDICINE_INDEX=API+"/api/Medicine/index";//药品超市首页
	public static String MEDICINE_LISTBYKS=API+"/api/Medicine/listByKs";//药品分类维度
	public static String MEDICINE_BIDLIST=API+"/api/Medicine/BidList";//药品中标库维度
	public static String  MEDICINE_INSURANCELIST=API+"/api/Medicine/InsuranceList";//药品目录库维度
	public static String  MEDICINE_CFDALIST=API+"/api/Medicine/CFDAlist";//药品CFDA库维度


}
