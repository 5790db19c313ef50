package com.dalnovex.ehome.util;

import static org.junit.Assert.assertEquals;

import com.blankj.utilcode.util.Utils;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppUtilTest {

    /** A package other than the SRCB one gets the other channel's type, id and bank id. */
    @Test
    public void otherPackageGetsTheOtherChannelsValues() {
        Utils.init(RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList(AppUtil.APP_TYPE_HAIFENG, AppUtil.APP_ID_HAIFENG, AppUtil.BANK_ID_HAIFENG),
                Arrays.asList(AppUtil.getAppType(), AppUtil.getAppId(), AppUtil.getBankId()));
    }
}
