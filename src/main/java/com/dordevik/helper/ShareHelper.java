/*
 * Opens the ShareSDK one-key share dialog for a title, text and link. Fixed site details and a
 * fixed description are added around them.
 */
package com.dordevik.helper;

import android.content.Context;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.dordevik.myLawyers.R;

public class ShareHelper {
    public static void show(Context ctx, String title, String text, String url) {
        // text1 is appended to the share comment and reused as the venue description.
        String text1 = "您的私人法律顾问。要要灵律师帮提供审判案例、公益服务、免费问答、在线咨询…";

        ShareSDK.initSDK(ctx);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();

// title标题
        oks.setTitle(title);
// titleUrl是标题的网络链接
        oks.setTitleUrl(url);
// text是分享文本
        oks.setText(text);
// comment是对这条分享的评论
        oks.setComment(title + text1 + url);
        // The same url is also used as the title link above.
        oks.setUrl(url);
// imageUrl是图片的网络路径
        oks.setImageUrl("http://www.lawyer-app.example/res/logo/256.png");
// site是分享此内容的网站名称
        oks.setSite(ctx.getString(R.string.app_name));
// siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://www.lawyer-app.example");
// venueName是分享社区名称
        oks.setVenueName(ctx.getString(R.string.app_name));
// venueDescription是分享社区描述
        oks.setVenueDescription(text1);
// 执行图文分享
        oks.show(ctx);
    }
}
