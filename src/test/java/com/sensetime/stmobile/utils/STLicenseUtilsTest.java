package com.sensetime.stmobile.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class STLicenseUtilsTest {

    @Test
    public void withoutAnAcceptedLicenceTheEffectsStayLocked() {
        assertFalse(STLicenseUtils.checkLicense(RuntimeEnvironment.getApplication()));
    }
}
