/*
 * Base fragment that inflates the layout returned by getLayoutID() into oview when its view is
 * created. It also gives subclasses shortcuts for an API request and a tip, both bound to the host
 * activity.
 */
package vdcs.app;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import vdcs.app.lib.AppAssistUI;

/**
 * Base of the app's fragments: inflates getLayoutID() into oview.
 */
public class AppPageFragment extends Fragment {

	public View oview;

	public AppPageFragment() {
	}

	/**
	 * Subclasses override this with their layout resource, and onCreateView inflates whatever it
	 * returns.
	 */
	public int getLayoutID() {
		return 0;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		oview = inflater.inflate(getLayoutID(), container, false);
		return oview;
	}

	public AppRequest requestAPI(String apiname) {
		return AppRequest.newInstance(getActivity(), apiname);
	}

	public void tips(String message) {
		AppAssistUI.tips(getActivity(), message);
	}
}
