/*
 * Checks that BaseApplication.onCreate, when it reads a config whose JSON has no apiGateway,
 * leaves EnvBuildConfig.LOAD_HOME_BASE_URL as it was. The application is built by hand and
 * attached to Robolectric's base context through reflection, because the constructor alone gives
 * it no context.
 */
package com.zalreria.fpaas.common.base;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;
import com.zalreria.fpaas.common.constant.EnvBuildConfig;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
public class BaseApplicationTest {

  // assets/themeconfig holds a JSON without apiGateway
  @Test
  public void aConfigWithoutGatewayKeepsTheBaseUrl() {
    // The value is captured before onCreate, so the assertion compares against what was in place
    // before the config was read.
    String base = EnvBuildConfig.LOAD_HOME_BASE_URL;
    BaseApplication app = new BaseApplication();
    ReflectionHelpers.callInstanceMethod(ContextWrapper.class, app, "attachBaseContext",
        ClassParameter.from(Context.class, RuntimeEnvironment.getApplication().getBaseContext()));
    // CONFIG_LOCATION is a static. The finally block puts "config" back even if onCreate throws,
    // so later tests still read the usual file.
    EnvBuildConfig.CONFIG_LOCATION = "themeconfig";
    try {
      app.onCreate();
    } finally {
      EnvBuildConfig.CONFIG_LOCATION = "config";
    }
    assertEquals(base, EnvBuildConfig.LOAD_HOME_BASE_URL);
  }
}
