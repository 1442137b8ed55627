/*
 * Holds the app id and the permission lists the login flow asks for, with checks of granted
 * permissions against them.
 */
package cmsp.obmevo.graph;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

public class FacebookConfig {
    public static String appId = "YOUR_APP_ID";
    
    public static class Permissions {
        public static final List<String> readPermissions = new ArrayList<String>(Arrays.asList(
                "user_photos",
                "email"));

        /**
         * Returns true at the first required read permission absent from granted; a granted set of
         * {"email"} gives true because "user_photos" is missing.
         */
        public static boolean hasMissingReadPermission(Collection<String> granted) {
            for(String required : readPermissions) {
                if(!granted.contains(required))
                    return true;
            }
            
            return false;
        }
        
        public static final List<String> publishPermissions = new ArrayList<String>(Arrays.asList(
                "publish_actions"));

        public static boolean hasPublishPermission() {
            // Reads the permissions of the current access token rather than a passed collection,
            // so a token must exist when this runs.
            Collection<String> granted = com.facebook.AccessToken.getCurrentAccessToken().getPermissions();
            for(String permission : granted) {
                if(permission.equals("publish_actions"))
                    return true;
            }
            return false;
        }
    }
}
