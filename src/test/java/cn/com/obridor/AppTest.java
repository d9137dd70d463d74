/*
 * Robolectric test that the manifest's application class is BaseApplication. It also checks that
 * each service's fully qualified class name, used as an intent action, resolves to that service in
 * this package.
 */
package cn.com.obridor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.com.obridor.service.LocationHelperService;
import cn.com.obridor.service.LocationService;
import cn.com.obridor.utils.Utils;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void appStartsAndEachServiceResolvesByItsAction() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof BaseApplication);
        Context context = BaseApplication.getContext();
        assertEquals("cn.com.obridor", context.getPackageName());
        for (Class<?> service : new Class<?>[]{LocationService.class, LocationHelperService.class}) {
            // This resolves only if the manifest declares the class name as an action of that
            // service; otherwise the intent returns with no component and the assertion fails.
            Intent intent = Utils.resolveServiceIntent(context, new Intent(service.getName()));
            assertEquals(new ComponentName(context, service), intent.getComponent());
        }
    }
}
