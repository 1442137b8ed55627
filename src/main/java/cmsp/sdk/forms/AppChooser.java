/*
 * Offers the user a single-choice list of store entries and opens the one picked. getApps builds
 * the list once from AppConfig's search stores, keeps only the packages DeviceInfo finds
 * installed, trims it by this app's package name, and caches the result in apps. show turns each
 * entry into its name for ChoiceDialogBuilder. On a pick it looks the index back up through
 * getApps, so the dialog positions and the cached list stay aligned. Failures while opening the
 * link go to CrashReporter.
 */
package cmsp.sdk.forms;

import android.content.Context;

import cmsp.arvixe.api.AppConfig;
import cmsp.arvixe.report.CrashReporter;
import cmsp.sdk.util.Action;
import cmsp.sdk.util.AndroidUtils;
import cmsp.sdk.util.AppStoreInfo;
import cmsp.sdk.util.Callback;
import cmsp.sdk.util2.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class AppChooser {

    /**
     * Null means the list has not been built yet. After the first getApps call it holds the
     * result, even an empty list, so later calls reuse it and never query installed packages
     * again.
     */
    private List<AppStoreInfo> apps = null;

    public List<AppStoreInfo> getApps() {
        if (apps == null) {
            apps = DeviceInfo.filterInstalledPackages(AppConfig.getInstance().getSearchStores());
            if (apps.size() != 0) {
                // Package names containing "cmsp.obmevo" are filtered. The exact name keeps only
                // entries whose isSamsungStore() is true, and any longer name drops those entries.
                // Other packages keep the full list.
                if (AndroidUtils.getPackageInfo().packageName.contains("cmsp.obmevo")) {
                    if(AndroidUtils.getPackageInfo().packageName.equals("cmsp.obmevo")) {
                        // Walking from the end keeps removal by index from shifting entries not
                        // yet checked. With three entries, removing index 2 leaves indices 0 and 1
                        // where they were.
                        for (int i = apps.size() - 1; i >= 0; i--) {
                            if (!apps.get(i).isSamsungStore()) {
                                apps.remove(i);
                            }
                        }
                    }
                    else {
                        for (int i = apps.size() - 1; i >= 0; i--) {
                            if (apps.get(i).isSamsungStore()) {
                                apps.remove(i);
                            }
                        }
                    }
                }
            }
        }
        return apps;
    }

    public void show(Context context, int title, final Action callback) {
        List<String> names = new ArrayList<String>();
        for (AppStoreInfo app : getApps()) {
            names.add(app.getName());
        }
        ChoiceDialogBuilder.create(context)
                .setTitle(title)
                .setItems(names.toArray(new String[0]))
                .setOnSelectListener(new Callback<Integer>() {
                    @Override
                    public void onResult(Integer selected) {
                        try {
                            // selected is the dialog position, and it matches the index here
                            // because names were added in list order from the same cached list.
                            // The callback runs only if openStoreLink returns without throwing.
                            AndroidUtils.openStoreLink(getApps().get(selected.intValue()));
                            if (callback != null) {
                                callback.run();
                            }
                        } catch (Exception e) {
                            CrashReporter.getInstance().report(e);
                        }

                    }
                }).setNegativeButton(null)
                .show();
    }


}
