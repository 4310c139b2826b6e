package stub;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Stand-in for the push server DeviceRegistrar talks to (http://relay.example/PushServer/c2dm.php,
 * task=register / task=unregister with the device's data as query parameters). It keeps the set of
 * registered device tokens and a log of every call, in order.
 */
public final class PushService {

	/** One call to the push server. */
	public static final class Call {
		public final String task;
		public final String devicetoken;
		public final String deviceuid;
		public final String lynkeeid;

		Call(WebService.Request r) {
			task = r.param("task");
			devicetoken = r.param("devicetoken");
			deviceuid = r.param("deviceuid");
			lynkeeid = r.param("lynkeeid");
		}
	}

	/** Every register/unregister call received. */
	public final List<Call> calls = new CopyOnWriteArrayList<Call>();
	/** Tokens registered and not since unregistered. */
	public final Set<String> devices = new CopyOnWriteArraySet<String>();

	void register(WebService ws) {
		ws.route("relay.example", "/PushServer/c2dm.php", this::handle);
	}

	void reset() {
		calls.clear();
		devices.clear();
	}

	private Object handle(WebService.Request r) {
		Call call = new Call(r);
		if ("register".equals(call.task)) {
			devices.add(call.devicetoken);
		} else if ("unregister".equals(call.task)) {
			devices.remove(call.devicetoken);
		} else {
			return null;
		}
		calls.add(call);
		return "{\"status\":\"ok\",\"task\":\"" + call.task + "\"}";
	}
}
