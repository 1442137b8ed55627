/*
 * Supplies an id for the current user and a list of key-value parameters.
 */
package cmsp.arvixe.api;

import cmsp.sdk.util.Pair;

import java.util.List;

public interface RequestSpec {

	String getFacebookId();

	List<Pair<String, String>> getParams();
}
