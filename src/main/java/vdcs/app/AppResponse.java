package vdcs.app;

import android.app.Activity;

import vdcs.app.lib.AppAssistUI;

/**
 * The listener types of a request.
 */
public class AppResponse {

	/** Full listener: success, failure answer, transport error. */
	public interface Listener {
		void onSucceed(AppDataI dataObj);

		void onFailed(AppDataI dataObj);

		void onError();
	}

	public interface ListenerJ extends Listener {
	}

	/** Success only; failures are handled by the wrapper of newListeneri. */
	public interface Listeneri {
		void onSucceed(AppDataI dataObj);
	}

	public static abstract class ListenerSucceed implements Listeneri {
	}

	/** Wraps a success listener: a failure shows the server's message on the activity. */
	public static Listener newListeneri(final Activity activity, final Listeneri listeneri) {
		return new Listener() {
			public void onSucceed(AppDataI dataObj) {
				listeneri.onSucceed(dataObj);
			}

			public void onFailed(AppDataI dataObj) {
				String message = dataObj.getHead("message");
				if (!message.equals("")) AppAssistUI.tips(activity, message);
			}

			public void onError() {
			}
		};
	}
}
