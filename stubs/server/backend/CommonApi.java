// Part of the stand-in for the app's HTTP backend (stubs/server, see Backend.java); tests and the start run it on 127.0.0.1.
package backend;

import static backend.Backend.GSON;
import static backend.Backend.ok;

import com.dordevik.model.CacheWrapper;
import com.dordevik.model.ImageAd;
import com.dordevik.model.Live;
import com.dordevik.model.NullResult;
import com.dordevik.model.PrizeQuiz;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

/** Base data, heartbeat, messages, version and feedback. */
class CommonApi {
	static void register(Backend b) {
		final Store s = b.store;
		// Base data the app caches: one entry per type, with a hash of the current list.
		b.on("/V1/Common/HashCode", r -> {
			List<CacheWrapper> list = new ArrayList<CacheWrapper>();
			list.add(cache("Easy.CMS.LawSpec", "法务专长", s.lawSpecs));
			list.add(cache("Easy.CMS.AreaView", "地区", s.areas));
			list.add(cache("Easy.CMS.ImageAd", "图片广告", s.imageAds));
			return ok(list);
		});
		// The seed's ad pictures (plain 640x240 images), served where the ads point.
		for (ImageAd ad : s.imageAds) s.files.put(ad.Image.substring(1), picture(ad.Image, 640, 240));
		b.on("/V1/Common/Area", r -> ok(s.areas));
		b.on("/V2/Common/LawSpec", r -> ok(s.lawSpecs));
		b.on("/V2/Common/ImageAd", r -> ok(s.imageAds));
		b.on("/V1/VersionName/Android", r -> ok(s.version));
		// The update package the version points to (a stand-in file).
		s.files.put(s.version.UpdateUrl, "myLawyers.apk".getBytes());
		b.on("/V1/Common/GetDate", r -> ok(new Date()));

		// Heartbeat: version info and the caller's unconfirmed messages; updateLive also records
		// a lawyer's position.
		b.on("/V1/Common/Live", r -> {
			Store.Account a = r.userOrNull();
			Live live = new Live();
			live.Version = s.version;
			if (a != null) {
				a.lastLive = System.currentTimeMillis();
				live.MessageCount = a.pending.size();
				if (r.bool("updateLive") && a.lawyer != null) {
					a.lawyer.Latitude = r.dbl("latitude");
					a.lawyer.Longitude = r.dbl("longitude");
				}
			}
			return ok(live);
		});
		b.on("/V1/Message/List", r -> {
			Store.Account a = r.user();
			a.listed.clear();
			a.listed.addAll(a.pending);
			return ok(a.listed);
		});
		b.on("/V1/Message/Confirm", r -> {
			Store.Account a = r.user();
			a.pending.removeAll(a.listed);
			a.listed.clear();
			return ok(new NullResult());
		});

		b.on("/V1/Common/Feedback", r -> {
			Store.Account a = r.userOrNull();
			String phone = r.str("PhoneNum"), content = r.str("Content");
			if (content.isEmpty()) return Backend.fail("请留下您宝贵的意见");
			if (!phone.isEmpty() && !Store.isPhone(phone)) return Backend.fail("您输入的手机号不正确");
			if (phone.isEmpty() && a != null) phone = a.phone;
			s.feedbacks.add(new String[]{phone, content});
			return ok(new NullResult());
		});

		// The latest prize quiz already started.
		b.on("/Site/PrizeQuiz/Top", r -> {
			PrizeQuiz top = null;
			for (PrizeQuiz q : s.prizeQuizzes)
				if (!q.StartDate.after(new Date()) && (top == null || q.StartDate.after(top.StartDate))) top = q;
			return top == null ? Backend.fail("暂无有奖竞答") : ok(top);
		});
	}

	/** A plain placeholder picture, one solid colour per path so that pictures tell apart. */
	static byte[] picture(String path, int width, int height) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = image.getGraphics();
		g.setColor(java.awt.Color.getHSBColor((path.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
		g.fillRect(0, 0, width, height);
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	static CacheWrapper cache(String typeName, String name, Object data) {
		CacheWrapper c = new CacheWrapper();
		c.TypeName = typeName;
		c.Name = name;
		c.HashCode = GSON.toJson(data).hashCode();
		return c;
	}
}
