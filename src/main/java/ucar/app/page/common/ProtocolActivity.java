/*
 * Web screen showing the relative page "common/contract.html", titled as the service agreement.
 */
package ucar.app.page.common;

import vdcs.app.AppActivityWeb;

public class ProtocolActivity extends AppActivityWeb {
	@Override
	protected String webURL() {
		return "common/contract.html";
	}

	@Override
	protected String webTitle() {
		return "服务协议";
	}
}
