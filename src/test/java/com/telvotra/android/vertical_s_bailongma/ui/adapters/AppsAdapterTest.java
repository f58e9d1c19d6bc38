/*
 * Checks that AppsAdapter shows one row per AppInfo, with the label in tv_name and the exact icon
 * drawable in img_icon. Two packages are installed into Robolectric's package manager and read
 * back through getApplicationInfo, getApplicationLabel and getApplicationIcon, then shown in a
 * ListView on a plain activity.
 */
package com.telvotra.android.vertical_s_bailongma.ui.adapters;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telvotra.android.vertical_s_bailongma.R;
import com.waqu.android.framework.store.model.AppInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppsAdapterTest {

    @Test
    public void rowsShowEachInstalledAppsIconAndLabel() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PackageManager pm = activity.getPackageManager();
        String[][] apps = {{"com.example.notes", "Notes"}, {"com.example.maps", "Maps"}};
        for (String[] app : apps) {
            PackageInfo info = new PackageInfo();
            info.packageName = app[0];
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = app[0];
            // nonLocalizedLabel is what getApplicationLabel returns for these packages, so each
            // row should show the second string of its pair.
            info.applicationInfo.nonLocalizedLabel = app[1];
            shadowOf(pm).installPackage(info);
            // A ColorDrawable built from the label's hash gives each app its own drawable
            // instance.
            shadowOf(pm).setApplicationIcon(app[0], new ColorDrawable(app[1].hashCode()));
        }
        List<AppInfo> infos = new ArrayList<>();
        for (String[] app : apps) {
            AppInfo appInfo = new AppInfo();
            ApplicationInfo ai = pm.getApplicationInfo(app[0], 0);
            appInfo.label = pm.getApplicationLabel(ai);
            appInfo.icon = pm.getApplicationIcon(ai);
            infos.add(appInfo);
        }
        AppsAdapter adapter = new AppsAdapter(activity);
        adapter.setList(infos);
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        activity.setContentView(list);
        // The ListView builds its rows in a layout pass on the looper, so idling makes both rows
        // exist before they are counted.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, list.getChildCount());
        for (int i = 0; i < 2; i++) {
            assertEquals(apps[i][1], ((TextView) list.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
            // assertSame requires the very drawable object taken from the package manager, not an
            // equal copy or a reload.
            assertSame(infos.get(i).icon, ((ImageView) list.getChildAt(i).findViewById(R.id.img_icon)).getDrawable());
        }
    }
}
