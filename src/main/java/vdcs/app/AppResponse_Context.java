package vdcs.app;

/**
 * The listener of a context-bound request (AppRequest_Context).
 */
public class AppResponse_Context {

	public interface ListenerJ {
		void onSucceed(AppDataI dataObj);

		void onFailed(AppDataI dataObj);

		void onError();
	}
}
