/*
 * Holds one video record received from a SOAP service and exposes it to ksoap2 through
 * KvmSerializable. The SoapObject constructor reads each field by name, passes every string
 * through StringUtil.deleteString and parses the numeric ones, but takes the status from the
 * caller instead of the response. getPropertyCount, getProperty, getPropertyInfo and setProperty
 * share one index order, 0 to 13, so ksoap2 can read and write fields by position. Implementing
 * Serializable also lets instances go through Java serialization, which covers all sixteen fields.
 */
package com.calrinix.beans;

import com.calrinix.utils.StringUtil;

import java.io.Serializable;
import java.util.Hashtable;

import org.ksoap2.serialization.KvmSerializable;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;

/**
 * 视频信息实体类
 * 
 */
@SuppressWarnings("serial")
public class VDCVideoInfo implements KvmSerializable, Serializable {
	/**
	 * Fields are package-private, so classes in com.calrinix.beans can change them without the
	 * setters. The fields from nVideoID to nVideoStatus hold KvmSerializable indices 0 to 13 in
	 * declaration order, while nVideoShare and szSignature have no index.
	 */
	int nVideoID;
	String szVideoName;
	int nOwnerID;
	String szOwnerName;
	String szAcatar;
	String szVideoLabel;
	String szCreateTime;
	String szThumbnail;
	String szReference;
	int nPraise;
	int nShareNum;
	int nFavoritesNum;
	int nCommentsNum;
	/**
	 * When the object is built from a SoapObject, this is filled from the constructor argument and
	 * not from the response; setProperty index 13 can overwrite it.
	 */
	int nVideoStatus;
	int nVideoShare;
	String szSignature;

	

	/**
	 * Setters store values as given; none of them validate or convert.
	 */
	public String getSzSignature() {
		return szSignature;
	}
	public void setSzSignature(String szSignature) {
		this.szSignature = szSignature;
	}
	public int getnVideoShare() {
		return nVideoShare;
	}
	public void setnVideoShare(int nVideoShare) {
		this.nVideoShare = nVideoShare;
	}
	public int getnVideoID() {
		return nVideoID;
	}
	public void setnVideoID(int nVideoID) {
		this.nVideoID = nVideoID;
	}
	public String getSzVideoName() {
		return szVideoName;
	}
	public void setSzVideoName(String szVideoName) {
		this.szVideoName = szVideoName;
	}
	public int getnOwnerID() {
		return nOwnerID;
	}
	public void setnOwnerID(int nOwnerID) {
		this.nOwnerID = nOwnerID;
	}
	public String getSzOwnerName() {
		return szOwnerName;
	}
	public void setSzOwnerName(String szOwnerName) {
		this.szOwnerName = szOwnerName;
	}
	public String getSzAcatar() {
		return szAcatar;
	}
	public void setSzAcatar(String szAcatar) {
		this.szAcatar = szAcatar;
	}
	public String getSzVideoLabel() {
		return szVideoLabel;
	}
	public void setSzVideoLabel(String szVideoLabel) {
		this.szVideoLabel = szVideoLabel;
	}
	public String getSzCreateTime() {
		return szCreateTime;
	}
	public void setSzCreateTime(String szCreateTime) {
		this.szCreateTime = szCreateTime;
	}
	public String getSzThumbnail() {
		return szThumbnail;
	}
	public void setSzThumbnail(String szThumbnail) {
		this.szThumbnail = szThumbnail;
	}
	public String getSzReference() {
		return szReference;
	}
	public void setSzReference(String szReference) {
		this.szReference = szReference;
	}
	public int getnPraise() {
		return nPraise;
	}
	public void setnPraise(int nPraise) {
		this.nPraise = nPraise;
	}
	public int getnShareNum() {
		return nShareNum;
	}
	public void setnShareNum(int nShareNum) {
		this.nShareNum = nShareNum;
	}
	public int getnFavoritesNum() {
		return nFavoritesNum;
	}
	public void setnFavoritesNum(int nFavoritesNum) {
		this.nFavoritesNum = nFavoritesNum;
	}
	public int getnCommentsNum() {
		return nCommentsNum;
	}
	public void setnCommentsNum(int nCommentsNum) {
		this.nCommentsNum = nCommentsNum;
	}
	public int getnVideoStatus() {
		return nVideoStatus;
	}
	public void setnVideoStatus(int nVideoStatus) {
		this.nVideoStatus = nVideoStatus;
	}
	/**
	 * Assigns all sixteen fields as given, with no parsing or checks, so null strings are kept as
	 * null.
	 */
	public VDCVideoInfo(int nVideoID, String szVideoName, int nOwnerID,
			String szOwnerName, String szAcatar, String szVideoLabel,
			String szCreateTime, String szThumbnail, String szReference,
			int nPraise, int nShareNum, int nFavoritesNum, int nCommentsNum,
			int nVideoStatus, int nVideoShare, String szSignature) {
		super();
		this.nVideoID = nVideoID;
		this.szVideoName = szVideoName;
		this.nOwnerID = nOwnerID;
		this.szOwnerName = szOwnerName;
		this.szAcatar = szAcatar;
		this.szVideoLabel = szVideoLabel;
		this.szCreateTime = szCreateTime;
		this.szThumbnail = szThumbnail;
		this.szReference = szReference;
		this.nPraise = nPraise;
		this.nShareNum = nShareNum;
		this.nFavoritesNum = nFavoritesNum;
		this.nCommentsNum = nCommentsNum;
		this.nVideoStatus = nVideoStatus;
		this.nVideoShare = nVideoShare;
		this.szSignature = szSignature;
	}
	/**
	 * Builds the record from a service response. Each numeric property is read as text, passed
	 * through StringUtil.deleteString and parsed by Integer.valueOf. If the text left is not a
	 * decimal integer, NumberFormatException is thrown and no object is made. For example, a
	 * response with nPraise "7" and a videoStatus argument of 2 gives nPraise 7 and nVideoStatus
	 * 2.
	 */
	public VDCVideoInfo(SoapObject mObject, int videoStatus){
		nVideoID = Integer.valueOf(StringUtil.deleteString(mObject.getPropertyAsString("nVideoID")));
		szVideoName = StringUtil.deleteString(mObject.getPropertyAsString("szVideoName"));
		nOwnerID = Integer.valueOf(StringUtil.deleteString(mObject.getPropertyAsString("nOwnerID")));
		szOwnerName = StringUtil.deleteString(mObject.getPropertyAsString("szOwnerName"));
		szAcatar = StringUtil.deleteString(mObject.getPropertyAsString("szAcatar"));
		szVideoLabel = StringUtil.deleteString(mObject.getPropertyAsString("szVideoLabel"));
		szCreateTime = StringUtil.deleteString(mObject.getPropertyAsString("szCreateTime"));
		szThumbnail = StringUtil.deleteString(mObject.getPropertyAsString("szThumbnail"));
		szReference = StringUtil.deleteString(mObject.getPropertyAsString("szReference"));
		nPraise =Integer.valueOf( StringUtil.deleteString(mObject.getPropertyAsString("nPraise")));
		nShareNum =Integer.valueOf( StringUtil.deleteString(mObject.getPropertyAsString("nShareNum")));
		nFavoritesNum =Integer.valueOf( StringUtil.deleteString(mObject.getPropertyAsString("nFavoritesNum")));
		nCommentsNum =Integer.valueOf( StringUtil.deleteString(mObject.getPropertyAsString("nCommentsNum")));
		// The status comes only from the videoStatus argument; the response is never read for it.
		nVideoStatus = videoStatus;
		nVideoShare =Integer.valueOf( StringUtil.deleteString(mObject.getPropertyAsString("nVideoShare")));
		szSignature = StringUtil.deleteString(mObject.getPropertyAsString("szSignature"));
	}
	@Override
	public Object getProperty(int index) {
		// Index order must match getPropertyInfo and setProperty. Int fields come back as boxed
		// Integer values; for example, index 9 returns nPraise.
		switch (index) {
		case 0:
			return nVideoID;
		case 1:
			return szVideoName;
		case 2:
			return nOwnerID;
		case 3:
			return szOwnerName;
		case 4:
			return szAcatar;
		case 5:
			return szVideoLabel;
		case 6:
			return szCreateTime;
		case 7:
			return szThumbnail;
		case 8:
			return szReference;
		case 9:
			return nPraise;
		case 10:
			return nShareNum;
		case 11:
			return nFavoritesNum;
		case 12:
			return nCommentsNum;
		case 13:
			return nVideoStatus;
		}
		// Any index outside 0 to 13, including 14 and 15, returns null, so nVideoShare and
		// szSignature are never returned here.
		return null;

	}
	@Override
	public int getPropertyCount() {
		// The count limits the indices ksoap2 walks to 0 through 13. Adding a property here needs
		// matching cases in getProperty, getPropertyInfo and setProperty.
		return 14;
	}
	/**
	 * For an index with no case, info is left as the caller passed it.
	 */
	@Override
	public void getPropertyInfo(int index, Hashtable properties, PropertyInfo info) {
		// Each case gives ksoap2 the element name and type for the field at that index.
		// INTEGER_CLASS cases pair with int fields and STRING_CLASS cases pair with String fields.
		switch (index) {
		case 0:
			info.type=PropertyInfo.INTEGER_CLASS;
			info.name="nVideoID";
			break;
		case 1:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "szVideoName";
			break;
		case 2:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "nOwnerID";
			break;
		case 3:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "szOwnerName";
			break;
		case 4:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "szAcatar";
			break;
		case 5:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "szVideoLabel";
			break;
		case 6:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "szCreateTime";
			break;
		case 7:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "szThumbnail";
			break;
		case 8:
			info.type = PropertyInfo.STRING_CLASS;
			info.name = "szReference";
			break;
		case 9:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "nPraise";
			break;
		case 10:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "nShareNum";
			break;
		case 11:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "nFavoritesNum";
			break;
		case 12:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "nCommentsNum";
			break;
		case 13:
			info.type = PropertyInfo.INTEGER_CLASS;
			info.name = "nVideoStatus";
			break;
		}
	}
	@Override
	public void setProperty(int index, Object value) {
		// String cases store value.toString(), and int cases parse that text with
		// Integer.parseInt. A null value therefore throws NullPointerException, and non-numeric
		// text throws NumberFormatException. For example, the value "15" at index 12 sets
		// nCommentsNum to 15.
		switch (index) {
		case 0:
			nVideoID = Integer.parseInt(value.toString());
			break;
		case 1:
			szVideoName = value.toString();
			break;
		case 2:
			nOwnerID = Integer.parseInt(value.toString());
			break;
		case 3:
			szOwnerName = value.toString();
			break;
		case 4:
			szAcatar = value.toString();
			break;
		case 5:
			szVideoLabel = value.toString();
			break;
		case 6:
			szCreateTime = value.toString();
			break;
		case 7:
			szThumbnail = value.toString();
			break;
		case 8:
			szReference = value.toString();
			break;
		case 9:
			nPraise = Integer.parseInt(value.toString());
			break;
		case 10:
			nShareNum =Integer.parseInt(value.toString());
			break;
		case 11:
			nFavoritesNum = Integer.parseInt(value.toString());
			break;
		case 12:
			nCommentsNum = Integer.parseInt(value.toString());
			break;
		case 13:
			nVideoStatus = Integer.parseInt(value.toString());
			break;
		// Indices outside 0 to 13 are ignored without error.
		default:
			break;
		}
	}
	//视频或电影id
	public int getId(){
		// Returns the same field as getnVideoID. Each short-named getter below mirrors one of the
		// generated getters and adds no conversion.
		return nVideoID;
	}
	//视频或电影名
	public String getName(){
		return szVideoName;
	}
	//上传者名
	public String getOwnerName(){
		return szOwnerName;
	}
	//获取用户图像
	public String getUserAvatar(){
		return szAcatar;
	}
	//获取视频或电影标签
	public String getLabel(){
		return szVideoLabel;
	}
	//获取创建时间
	public String getCreateTime(){
		return szCreateTime;
	}
	//获取电影缩略图
	public String getThumbNail(){
		return szThumbnail;
	}
	//获取电影引用地址
	public String getReference(){
		return szReference;
	}
	//获取赞的数量
	public int getPraise(){
		return nPraise;
	}
	//获取分享数量
	public int getShareNum(){
		return nShareNum;
	}
	//获取收藏数量
	public int getFavoriteNum(){
		return nFavoritesNum;
	}
	//获取评论数量
	public int getCommentNum(){
		return nCommentsNum;
	}
	//获取视频或者电影状态
	public int getStatus(){
		// Reflects the status passed to the SoapObject constructor or set through setnVideoStatus
		// or setProperty index 13, not a value parsed from the response.
		return nVideoStatus;
	}
	
}
