/*
 * Answers feature checks by numeric id; some ids depend on whether the current context reports a
 * desktop server.
 */
package DalroTro;

public class ServerCapabilities
{
	/**
	 * False when there is no current context. A missing SERVER_SOFTWARE setting becomes the text
	 * "null" through String.valueOf, so it fails the prefix test instead of throwing.
	 */
	static boolean isDesktopServer()
    {
        ConnectionContext ctx = ContextHolder.current();
        if (ctx != null && String.valueOf(ctx.getSettings().get("SERVER_SOFTWARE")).startsWith("RSSBus Desktop Server")) {
            return true;
        }
        return false;
    }    
	
	/**
	 * Ids 1 and 9 are opposites: 1 is on except on a desktop server, and 9 is on only there. Ids
	 * 2, 3, 4, 5, 7, 8, 10 and 12 are always on, and any other id, such as 6 or 11, is off.
	 */
	static boolean isFeatureEnabled(int featureId)
    {
        boolean featureEnabled = false;
        switch (featureId) {
            case 1:
                if (!isDesktopServer()) {
                    featureEnabled = true;
                }
                break;
            case 2:
                featureEnabled = true;
                break;
            case 3:
                featureEnabled = true;
                break;
            case 4:
                featureEnabled = true;
                break;
            case 5:
                featureEnabled = true;
                break;
            case 7:
                featureEnabled = true;
                break;
            case 8:
                featureEnabled = true;
                break;
            case 9:
                if (isDesktopServer()) {
                    featureEnabled = true;
                }
                break;
            case 10:
                featureEnabled = true;
                break;
            case 12:
                featureEnabled = true;
                break;
        }
        return featureEnabled;
    }
}
