/*
 * Checks under Robolectric that the app's own Application class is the one created, that
 * StartupHelper holds it as its context, and that the MoPub SDK reports itself initialized within
 * TestHost.waitFor's wait.
 */
package com.daltabex.earnmoney20;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.mopub.common.MoPub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.StartupHelper;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

    @Test
    public void theApplicationStartsWithItsSdks() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof EMG3_R1_V1_RecreApplication);
        assertSame(RuntimeEnvironment.getApplication(), StartupHelper.context);
        assertTrue(TestHost.waitFor(() -> MoPub.isSdkInitialized()));
    }
}
