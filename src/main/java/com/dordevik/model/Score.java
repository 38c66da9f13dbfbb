/*
 * Points-record model that pairs an EScoreType code, an int Score value, an ID and a time. The
 * static typeToString turns a type into display text. JSON codes "100"–"133" become EScoreType
 * constants through @SerializedName, and typeToString then labels them. The switch there must grow
 * whenever a constant is added.
 */
package com.dordevik.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

public class Score implements Serializable {
	/**
	 * Most cases return the constant's own name. The exceptions are 在线通话 (code 117), which returns
	 * "电话预约", and 积分抽奖 (code 100), which shares "积分抽奖奖品" with code 125. All 34 constants have a
	 * case, so "其他" is reached only by a constant added without one. A null type throws
	 * NullPointerException at the switch.
	 */
	public static String typeToString(EScoreType type) {
		switch (type) {
		case 注册成功:
			return "注册成功";
		case 兑换积分:
			return "兑换积分";
		case 免费提问:
			return "免费提问";
		case 用户充值:
			return "用户充值";
		case 邀请律师加入:
			return "邀请律师加入";
		case 邀请公众加入:
			return "邀请公众加入";
		case 购买自荐:
			return "购买自荐";
		case 在线咨询:
			return "在线咨询";
		case 在线通话:
			return "电话预约";
		case 追问答复审核:
			return "追问答复审核";
		case 删除答复:
			return "删除答复";
		case 提问审核:
			return "提问审核";
		case 提问答复:
			return "提问答复";
		case 提问追问:
			return "提问追问";
		case 发布需求:
			return "发布需求";
		case 发布需求审核:
			return "发布需求审核";
		case 发布知识:
			return "发布知识";
		case 发布的知识审核:
			return "发布的知识审核";
		case 发布的律师圈审核:
			return "发布的律师圈审核";
		case 下载各类文档:
			return "下载各类文档";
		case 积分抽奖:
			return "积分抽奖奖品";
		case 答复置顶:
			return "答复置顶";
		case 答复采纳:
			return "答复采纳";
		case 需求置顶:
			return "需求置顶";
		case 问题置顶:
			return "问题置顶";
		case 积分抽奖奖品:
			return "积分抽奖奖品";
		case 参加平台活动:
			return "参加平台活动";
		case 有奖竞答奖品:
			return "有奖竞答奖品";
		case 投标置顶:
			return "投标置顶";
		case 每天首次登录:
			return "每天首次登录";
		case 司考答题:
			return "司考答题";
		case 兑换积分商品:
			return "兑换积分商品";
		case 意见反馈采纳:
			return "意见反馈采纳";
		case 多次提问:
			return "多次提问";
		default:
			return "其他";
		}
	}

	public static enum EScoreType {
		@SerializedName("100")
		积分抽奖(100),
		@SerializedName("101")
		需求置顶(101),
		@SerializedName("102")
		问题置顶(102),
		@SerializedName("103")
		答复置顶(103),
		@SerializedName("104")
		投标置顶(104),
		@SerializedName("105")
		兑换积分商品(105),
		@SerializedName("106")
		下载各类文档(106),
		@SerializedName("107")
		参加平台活动(107),
		@SerializedName("108")
		每天首次登录(108),
		@SerializedName("109")
		注册成功(109),
		@SerializedName("110")
		免费提问(110),
		@SerializedName("111")
		提问答复(111),
		@SerializedName("112")
		答复采纳(112),
		@SerializedName("113")
		用户充值(113),
		@SerializedName("114")
		购买自荐(114),
		@SerializedName("115")
		发布需求(115),
		@SerializedName("116")
		在线咨询(116),
		@SerializedName("117")
		在线通话(117),
		@SerializedName("118")
		发布知识(118),
		@SerializedName("119")
		邀请公众加入(119),
		@SerializedName("120")
		兑换积分(120),
		@SerializedName("121")
		提问追问(121),
		@SerializedName("122")
		删除答复(122),
		@SerializedName("123")
		邀请律师加入(123),
		@SerializedName("124")
		有奖竞答奖品(124),
		@SerializedName("125")
		积分抽奖奖品(125),
		@SerializedName("126")
		多次提问(126),
		@SerializedName("127")
		提问审核(127),
		@SerializedName("128")
		追问答复审核(128),
		@SerializedName("129")
		发布需求审核(129),
		@SerializedName("130")
		发布的知识审核(130),
		@SerializedName("131")
		发布的律师圈审核(131),
		@SerializedName("132")
		司考答题(132),
		@SerializedName("133")
		意见反馈采纳(133);

		private final int value;

		public int getValue() {
			return value;
		}

		private EScoreType(int value) {
			this.value = value;
		}
	}

	public EScoreType Type;
	public int Score;
	public int ID;
	public Date Time;
}
