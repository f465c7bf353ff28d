// Stand-in for the Sina Weibo SDK's WeiboException (package zendetec as the app imports it),
// which no registry serves: the failure of a Weibo call.
package zendetec;

public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	public WeiboException(String msg) {
		super(msg);
	}
}
