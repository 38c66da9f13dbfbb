/*
 * Event kinds that key DataUpdateEventHelper's listener map.
 */
package com.dordevik.helper;

public enum EDataEvent {
	热点, 基本信息更新, 地区更新, 法务专长更新, 账户信息, 用户, 用户头像, 订单状态, 知识堂, 问答, 问答关闭, 调试模式, 谈话消息, 购买推荐, 地区选择, 广告
}
