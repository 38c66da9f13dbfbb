// Stand-in for ShareSDK's Yixin message type (no content is used).
package cn.sharesdk.yixin.utils;

public class YXMessage {
}
