package backend;

import static backend.Backend.ok;

import com.dordevik.model.NullResult;

/** Orders and payment. */
class OrderApi {
	static void register(Backend b) {
		final Store s = b.store;
		// The payment provider's notice (sent by the billing stand-ins) that an order was paid.
		b.on("/Pay/Notify", r -> {
			String id = r.str("orderID");
			if (id.isEmpty()) return Backend.fail("缺少订单号");
			s.order(id).paid = true;
			return ok(new NullResult());
		});
	}
}
