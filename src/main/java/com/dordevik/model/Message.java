/*
 * Data model for one message record read from or written to JSON through Gson. The nested EType
 * enum maps a numeric code onto a named constant. Each constant carries an @SerializedName string
 * and an int value holding the same number, so the JSON form and getValue() agree. All remaining
 * fields are public and have no accessors or checks. Any code can set them directly, and a
 * deserializer can fill them by field name.
 */
package com.dordevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Message implements Serializable {
	public static enum EType {
		/**
		 * Code 0 is the only one below 1, and codes 1–3 are the only ones outside the 101xxx
		 * block.
		 */
		@SerializedName("0")
		内部传值(0),
		@SerializedName("1")
		公共消息_文本(1),
		@SerializedName("2")
		公共消息_链接(2),
		@SerializedName("3")
		公共消息_Android跳转(3),
		@SerializedName("101000")
		律师_注册通过101000(101000),
		@SerializedName("101001")
		律师_资料修改通过101001(101001),
		@SerializedName("101002")
		律师_知识堂审核通过101002(101002),
		@SerializedName("101003")
		律师_注册未通过101003(101003),
		@SerializedName("101004")
		律师_知识堂审核未通过101004(101004),
		@SerializedName("101005")
		律师_资料修改未通过101005(101005),
		@SerializedName("101006")
		律师_未设置工作日提醒101006(101006),
		@SerializedName("101007")
		律师_无工作日提醒101007(101007),
		@SerializedName("101100")
		律师_订单待确认101100(101100),
		@SerializedName("101101")
		客户_订单已确认101101(101101),
		@SerializedName("101102")
		客户_订单已拒接101102(101102),
		@SerializedName("101103")
		律师_订单已付款101103(101103),
		@SerializedName("101104")
		律师_订单申请退款101104(101104),
		@SerializedName("101105")
		客户_退款被拒绝101105(101105),
		@SerializedName("101106")
		客户_已退款101106(101106),
		@SerializedName("101107")
		客户_订单即将开始101107(101107),
		@SerializedName("101108")
		律师_订单即将开始101108(101108),
		@SerializedName("101109")
		律师_已评价101109(101109),
		@SerializedName("101110")
		客户_退款被客服拒绝101110(101110),
		@SerializedName("101111")
		客户_客服已退款101111(101111),
		@SerializedName("101112")
		律师_客服已退款101112(101112),
		@SerializedName("101113")
		律师_交易已完成101113(101113),
		@SerializedName("101114")
		律师_退款被客服拒绝101114(101114),
		@SerializedName("101115")
		客户_付款超时101115(101115),
		@SerializedName("101116")
		律师_接受超时101116(101116),
		@SerializedName("101117")
		客户_订单已开始101117(101117),
		@SerializedName("101118")
		律师_订单已开始101118(101118),
		@SerializedName("101119")
		客户_订单已结束待评价101119(101119),
		@SerializedName("101120")
		律师_订单已结束待评价101120(101120),
		@SerializedName("101121")
		律师_客户付款超时101121(101121),
		/**
		 * 律师禁言
		 */
		@SerializedName("101122")
		律师_禁言101122(101122),
		/**
		 * 通知被聘请
		 */
		@SerializedName("101123")
		律师_被聘请101123(101123),
		@SerializedName("101124")
		律师_当事人已托管费用101124(101124),
		@SerializedName("101125")
		律师_当事人支付托管费用101125(101125),
		/**
		 * 客户申请退还托管费用后通知律师
		 */
		@SerializedName("101126")
		律师_当事人申请退还托管费用101126(101126),
		/**
		 * 律师同意聘请
		 */
		@SerializedName("101127")
		当事人_律师确认聘请101127(101127),
		@SerializedName("101128")
		律师_确认聘请101128(101128),
		/**
		 * 律师发送申请托管
		 */
		@SerializedName("101129")
		当事人_律师申请托管101129(101129),
		/**
		 * 在线咨询交易开始
		 */
		@SerializedName("101130")
		客户_订单开始咨询101130(101130),
		/**
		 * 在线咨询交易开始
		 */
		@SerializedName("101131")
		律师_订单开始咨询101131(101131),
		/**
		 * 在线咨询交易结束
		 */
		@SerializedName("101132")
		客户_订单结束咨询101132(101132),
		/**
		 * 在线咨询交易结束
		 */
		@SerializedName("101133")
		律师_订单结束咨询101133(101133),
		/**
		 * Codes jump from 101133 to 101136 and then to 101150, so the values in between have no
		 * constant and arrive as null.
		 */
		@SerializedName("101136")
		律师_待接单101136(101136),
		/**
		 * 问题有回复
		 */
		@SerializedName("101150")
		客户_问题有回复101150(101150),
		/**
		 * 答复被采纳
		 */
		@SerializedName("101151")
		律师_答复被采纳101151(101151),
		
		@SerializedName("101200")
		通用_在线咨询消息101200(101200),
		@SerializedName("101201")
		用户_问题反馈101201(101201);
		
		private final int value;

		public int getValue() {
			return value;
		}

		private EType(int value) {
			this.value = value;
		}
	}

	public int ID;
	public Date SendTime;
	public String SendUserID;
	public String ReceiveUserID;
	/**
	 * Holds null when the incoming code has no EType constant, and a switch on a null enum throws
	 * NullPointerException, so check it first.
	 */
	public EType TypeID;
	public String Content;
	public int TagInt;
	public String TagString;
	public int TagValue1;
	public int TagValue2;
	public String TagValue3;
	public String TagValue4;
	public String Title;
}
