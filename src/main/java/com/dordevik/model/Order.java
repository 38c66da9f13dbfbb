/*
 * Order model for Gson, with enums that turn JSON codes into constants and an int bit mask for
 * state flags. EOrderStatus, EType and EEvaluateType map JSON strings to constants through
 * @SerializedName. EState supplies the single-bit constants that the State field combines. Prices
 * are doubles and times are java.util.Date. Every field is public with no accessors, so nothing
 * here keeps Status, State and the status strings consistent with each other.
 */
package com.dordevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Order implements Serializable {
	public static enum EOrderStatus {
		/**
		 * 律师接受
		 */
		@SerializedName("0")
		等待律师接受(0),
		/**
		 * 用户付款
		 */
		@SerializedName("1")
		等待付款(1),
		/**
		 * 用户付款，咨询中
		 */
		@SerializedName("2")
		订单进行中(2),
		/**
		 * 咨询完成
		 * 
		 */
		@SerializedName("3")
		交易完成(3),
		/**
		 * 申请退款中
		 */
		@SerializedName("4")
		申请退款中(4),
		/**
		 * 客服退款成功
		 */
		@SerializedName("5")
		退款成功(5),
		/**
		 * 拒绝退款
		 */
		@SerializedName("6")
		拒绝退款(6),
		/**
		 * 退款客服审核中
		 */
		@SerializedName("7")
		客服审核中(7),
		/**
		 * 关闭交易
		 */
		@SerializedName("8")
		交易关闭(8),
		/**
		 * 律师未接单
		 */
		@SerializedName("9")
		律师未确认(9),
		/**
		 * 客服同意退款
		 */
		@SerializedName("10")
		客服同意退款(10),
		/**
		 * 客服拒绝退款
		 */
		@SerializedName("11")
		客服拒绝退款(11),
		/**
		 * 超过时间未付款
		 */
		@SerializedName("12")
		付款超时(12),
		/**
		 * 等待用户开始
		 */
		@SerializedName("13")
		等待开始(13),
		/**
		 * 客服处理了
		 */
		@SerializedName("14")
		客服已处理(14),
		/**
		 * 律师提现失败
		 */
		@SerializedName("15")
		提现失败(15),
		/**
		 * 律师未接单
		 */
		@SerializedName("16")
		律师接受超时(16),
		/**
		 * 咨询已结束但未评价
		 */
		@SerializedName("17")
		已结束待评价(17),
		/**
		 * 律师已接单
		 */
		@SerializedName("18")
		律师已接受(18),
		/**
		 * 用户已付款
		 */
		@SerializedName("19")
		客户已付款(19),
		/**
		 * 用户拨打电话
		 */
		@SerializedName("20")
		客户拨打律师电话(20),
		/**
		 * 律师拨打用户电话
		 */
		@SerializedName("21")
		律师拨打客户电话(21),
		/**
		 * 律师已付款
		 */
		@SerializedName("22")
		律师已付款(22),
		/**
		 * 客户已付款信息费
		 */
		@SerializedName("23")
		客户已付信息费(23),
		/**
		 * 律师已付信息费
		 */
		@SerializedName("24")
		律师已付信息费(24),
		/**
		 * 律师支付接单费(电话)
		 */
		@SerializedName("25")
		律师已付接单费(25),
		/**
		 * 托管服务，支付托管费
		 */
		@SerializedName("26")
		已支付托管费用(26),
		/**
		 * 聘请律师，等待律师接收
		 * 
		 */
		@SerializedName("60")
		等待律师接单(60),
		/**
		 * 聘请律师，停止聘请
		 */
		@SerializedName("61")
		停止聘请(61),
		/**
		 * 聘请，超时未接单导致停止聘请
		 */
		@SerializedName("62")
		已到期(62),
		/**
		 * 律师接受聘请
		 */
		@SerializedName("63")
		已聘请(63),
		@SerializedName("64")
		申请托管费用(64),
		@SerializedName("65")
		已托管费用(65),
		@SerializedName("66")
		全都不聘请(66),
		@SerializedName("67")
		咨询进行中(67),
		@SerializedName("68")
		咨询结束(68);
		private final int value;

		public int getValue() {
			return value;
		}

		private EOrderStatus(int value) {
			this.value = value;
		}
	}

	/**
	 * This enum has no int field. Its codes "0"–"22" equal the ordinals today, but JSON uses only
	 * the annotation strings. Inserting a constant mid-list would shift ordinal() and leave the
	 * wire codes unchanged.
	 */
	public static enum EType {
		@SerializedName("0")
		在线咨询,
		@SerializedName("1")
		电话预约,
		@SerializedName("2")
		购买普通推荐,
		@SerializedName("3")
		购买首页推荐,
		@SerializedName("4")
		客户账户充值,
		@SerializedName("5")
		律师提现,
		@SerializedName("6")
		律师账户充值,
		@SerializedName("7")
		客户提现,
		@SerializedName("8")
		发布需求,
		@SerializedName("9")
		紧急求助,
		@SerializedName("10")
		委托案件,
		@SerializedName("11")
		欠款追索,
		@SerializedName("12")
		债权执行,
		@SerializedName("13")
		法律顾问,
		@SerializedName("14")
		专利申请,
		@SerializedName("15")
		代写诉状,
		@SerializedName("16")
		代写合同,
		@SerializedName("17")
		调查取证,
		@SerializedName("18")
		工商查档,
		@SerializedName("19")
		律师函,
		@SerializedName("20")
		法律意见书,
		@SerializedName("21")
		律师见证,
		@SerializedName("22")
		代办公证
	}

	/**
	 * Codes "0"–"3"; 无 is what JSON code 0 maps to.
	 */
	public static enum EEvaluateType {
		@SerializedName("0")
		无,
		@SerializedName("1")
		好评,
		@SerializedName("2")
		中评,
		@SerializedName("3")
		差评
	}

	public static enum EPayType {
		余额
	}

	/**
	 * 申请退款金额
	 */
	public double ApplyRefundPrice;
	/**
	 * 购买时间
	 */
	public Date BuyTime;
	public int ConsultCount;
	/**
	 * 创建用户的名字
	 */
	public String CreateUserName;
	public String CreateUserPhone;
	public String CreateUserPhoto;
	public EEvaluateType Evaluate;
	public String ID;
	public boolean IsCW;
	public int LawyerID;
	public String LawyerName;
	public String LawyerPhone;
	public String LawyerPhoto;
	/**
	 * 预约的日期
	 */
	public Date OrderDate;
	/**
	 * 订单结束时间
	 */
	public Date OrderEndTime;

	/**
	 * 订单开始时间
	 */
	public Date OrderStartTime;
	/**
	 * 金额，RMB
	 */
	public double Price;
	public String RefundReason;

	/**
	 * 状态标志位，见 EState
	 */
	public int State;
	/**
	 * A single enum code, unlike State's combination of EState bits. Setting one leaves the other
	 * unchanged.
	 */
	public EOrderStatus Status;

	/**
	 * Plain ints with no conversion to or from the Date fields OrderStartTime and OrderEndTime.
	 */
	public int StartTime;

	public int EndTime;

	/**
	 * 状态字
	 */
	public String StateStr;

	/**
	 * 状态字
	 */
	public String StatusStr;

	/**
	 * 头部的说明
	 */

	public String TopStateStr;

	public EType Type;

	/**
	 * Each of the 24 constants is a distinct single bit from 0x000001 to 0x800000, so flags
	 * combine with | and are tested with &. For example, 在线咨询 | 进行中 = 0x020000 | 0x0800 =
	 * 0x020800, and (State & 进行中) != 0 checks one flag. Because the members are compile-time
	 * constants, they are reached as Order.EState.X even though the class is not static.
	 */
	public class EState {
		/**
		 * 进行中
		 */
		public static final int 进行中 = 0x0800;
		/**
		 * 等待开始
		 */
		public static final int 等待开始 = 0x0400;
		/**
		 * 已结束
		 */
		public static final int 已结束 = 0x1000;
		/**
		 * 已完成
		 */
		public static final int 已完成 = 0x2000;
		/**
		 * 已关闭
		 */
		public static final int 已关闭 = 0x4000;
		/**
		 * 申请退款
		 */
		public static final int 申请退款 = 0x8000;
		/**
		 * 电话预约
		 */
		public static final int 电话预约 = 0x010000;
		/**
		 * 在线咨询
		 */
		public static final int 在线咨询 = 0x020000;
		/**
		 * 客服处理中
		 */
		public static final int 客服处理中 = 0x040000;
		/**
		 * 用户充值
		 */
		public static final int 用户充值 = 0x100000;
		/**
		 * 已托管
		 */
		public static final int 已托管 = 0x080000;
		/**
		 * 找律师的服务
		 */
		public static final int 请律师 = 0x200000;
		/**
		 * 聘请律师服务
		 */
		public static final int 聘请律师中 = 0x02;
		/**
		 * 托管服务中
		 */
		public static final int 托管服务中 = 0x08;
		/**
		 * 律师接受了的
		 */
		public static final int 律师同意 = 0x0100;
		/**
		 * 律师拒绝了的
		 */
		public static final int 律师拒绝 = 0x0200;
		/**
		 * 等待付款
		 */
		public static final int 等待付款 = 0x0020;
		/**
		 * 等待接受
		 */
		public static final int 等待接受 = 0x0080;
		/**
		 * 等待接单
		 */
		public static final int 等待接单 = 0x0040;
		/**
		 * 交易开始
		 */
		public static final int 交易开始 = 0x0001;
		/**
		 * 交易结束
		 */
		public static final int 交易结束 = 0x0010;
		/**
		 * 交易进行中
		 */
		public static final int 交易进行中 = 0x0004;
		/**
		 * 咨询服务
		 */
		public static final int 咨询服务 = 0x400000;
		/**
		 * 找律师的服务
		 */
		public static final int 找律师 = 0x800000;

	}
}
